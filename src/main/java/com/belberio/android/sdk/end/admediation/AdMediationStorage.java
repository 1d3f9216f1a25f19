/*
 * Abstract store for the last fetched placements; create always returns AdMediationStorageImpl, so
 * callers depend only on this type.
 */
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

    abstract List<PlacementConfig> getPlacements();

    abstract boolean savePlacements(List<PlacementConfig> placements);
}
