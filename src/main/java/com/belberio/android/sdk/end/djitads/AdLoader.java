package com.belberio.android.sdk.end.djitads;

import java.util.Set;

/**
 * Fills and caches the ads of the placements asked for.
 */
abstract class AdLoader {

    private static AdLoader instance;

    static AdLoader getInstance() {
        if (instance == null) {
            instance = new DefaultAdLoader();
        }
        return instance;
    }

    abstract void initialize(Set<String> placementIds);

    abstract void load(String placementId);
}
