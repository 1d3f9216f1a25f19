/*
 * Keeps one map from placement id to InterstitialAd, reached through a shared instance created on
 * first use. getOrCreateAd is the only method that adds entries; the other methods only read the
 * map. Lookups go through findAdById, which returns null for unknown ids. The list methods return
 * new lists, so callers can change them without touching the map.
 */
package com.belberio.android.sdk.end.djitads;

import com.belberio.android.sdk.end.NullChecks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AdRegistry {

    private final Map<String, InterstitialAd> ads = new HashMap<String, InterstitialAd>();

    private AdRegistry() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    static AdRegistry getInstance() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    InterstitialAd getAd(Ad ad) {
        NullChecks.requireNonNull(ad);
        return findAdById(ad.getId());
    }

    /**
     * On a miss the new ad is stored, so a second call with the same id returns the same object:
     * two calls with "p1" leave one entry.
     */
    InterstitialAd getOrCreateAd(String placementId) {
        NullChecks.requireNonNull(placementId);

        InterstitialAd ad = findAdById(placementId);

        if (ad == null) {
            ad = new InterstitialAd(placementId);
            ads.put(placementId, ad);
        }

        return ad;
    }

    /**
     * Results follow the map's iteration order, not the order of placements. The break stops an ad
     * from being added twice when its id appears twice, and null entries in the list are skipped.
     */
    List<InterstitialAd> getAdsByPlacements(List<String> placements) {
        NullChecks.requireNonNull(placements);
        List<InterstitialAd> ads = new ArrayList<InterstitialAd>();
        Collection<InterstitialAd> registryAds = this.ads.values();
        for (InterstitialAd ad : registryAds) {
            for (String placement : placements) {
                if (placement != null && placement.equals(ad.getId())) {
                    ads.add(ad);
                    break;
                }
            }
        }
        return ads;
    }

    /**
     * Returns null both for an unknown id and for an id mapped to null.
     */
    InterstitialAd findAdById(String id) {
        NullChecks.requireNonNull(id);
        if (this.ads.containsKey(id)) {
            InterstitialAd ad = this.ads.get(id);
            if (null != ad) {
                return ad;
            }
        }
        return null;
    }

    List<InterstitialAd> getAllAds() {
        List<InterstitialAd> ads = new ArrayList<InterstitialAd>();
        Collection<InterstitialAd> registryAds = this.ads.values();
        for (InterstitialAd ad : registryAds) {
            ads.add(ad);
        }
        return ads;
    }

    private static AdRegistry instance;
}
