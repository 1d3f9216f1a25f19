/*
 * Declares the fill service and supplies one shared instance, created on first use. Callers
 * initialize it with init, register listeners, and then load placements. Results come back through
 * the listener callbacks.
 */
package com.belberio.android.sdk.end.djitads;

import java.util.List;

/**
 * Fills placements with ads from the ad server.
 */
abstract class FillManager {

    private static FillManager instance;

    static FillManager getInstance() {
        if (instance == null) {
            instance = new FillManagerImpl();
        }
        return instance;
    }

    interface AdLoadListener {
        /**
         * The tag given to load, or the one from setSessionTag, or null.
         */
        void onFillSucceeded(List<InterstitialAd> filledAds, String forSessionTag);

        void onFillFailed(List<String> requests, List<FillAdResponse> response);
    }

    abstract void init(String installationId);

    abstract boolean addListener(AdLoadListener listener);

    /**
     * With forceAd, the placement id also serves as the session tag.
     */
    abstract boolean load(String placementId, boolean forceAd);

    abstract boolean load(List<String> placementIds);

    abstract boolean load(List<String> placementIds, String sessionTag);

    abstract void setSessionTag(String sessionTag);
}
