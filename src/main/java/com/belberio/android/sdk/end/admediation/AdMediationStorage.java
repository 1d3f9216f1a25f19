package com.belberio.android.sdk.end.admediation;

import android.content.Context;

import java.util.List;

/**
 * Keeps the last fetched mediation config.
 */
abstract class AdMediationStorage {

    static AdMediationStorage create(Context context) {
        return new AdMediationStorageImpl(context);
    }

    abstract List<PlacementConfig> getAdvertisers();

    abstract boolean saveAdvertisers(List<PlacementConfig> advertisers);
}
