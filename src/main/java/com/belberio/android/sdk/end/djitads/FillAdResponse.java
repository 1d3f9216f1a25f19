package com.belberio.android.sdk.end.djitads;

import com.google.gson.annotations.SerializedName;

/**
 * Container for response to interstitial ad request
 */
final class FillAdResponse {

    // Placement Id
    @SerializedName("placement_id")
    private String placementId;

    // Click action data
    @SerializedName("kind")
    private int clickKind;

    /**
     * These click target fields go unchanged to InterstitialAd.setClickData together with kind.
     */
    @SerializedName("package")
    private String packageName;

    @SerializedName("url")
    private String url;

    @SerializedName("data")
    private String data;

    @SerializedName("service")
    private String service;

    @SerializedName("item_id")
    private String itemId;

    // Portrait InterstitialAdMetaData
    @SerializedName("portrait")
    private InterstitialAdMetaData portraitAd;

    // Landscape InterstitialAdMetaData
    @SerializedName("landscape")
    private InterstitialAdMetaData landscapeAd;

    /**
     * Getter for the placement Id for which the response has ads or not
     *
     * @return the placement id
     */
    public String getPlacementId() {
        return placementId;
    }

    /**
     * Injects this response's ad data into the given interstitial if it matches
     *
     * @param interstitialAd the ad to inject
     *
     * @return true if the injection succeeded, false otherwise.
     */
    boolean injectInto(InterstitialAd interstitialAd) {
        boolean injectedCorrectly = false;
        // Requires ad data, an interstitial in the filling state and the same placement id. The
        // interstitial's placement id must not be null. markFilled runs last, after click and meta
        // data are set.
        if (this.hasAd() && interstitialAd.isFilling()
                && interstitialAd.getPlacementId().equals(this.placementId)) {
            // Set click data
            interstitialAd.setClickData(clickKind, packageName, url, data, service, itemId);

            // Set ad data
            interstitialAd.setMetaData(portraitAd, landscapeAd);

            // Mark the interstitial as filled
            interstitialAd.markFilled();

            injectedCorrectly = true;
        }
        return injectedCorrectly;
    }

    /**
     * Getter: checks if this object contains ad data (a valid placement id and ad data)
     *
     * @return true if it has some ad data
     */
    boolean hasAd() {
        // One orientation is enough. A placement id with neither layout counts as empty.
        return placementId != null && (portraitAd != null || landscapeAd != null);
    }

    @Override
    public String toString() {
        return "FillAdResponse{" +
                "mPlacementId='" + placementId + '\'' +
                ", mClickKind=" + clickKind +
                ", mPortraitInterstitialAdMetaData=" + portraitAd +
                ", mLandscapeInterstitialAdMetaData=" + landscapeAd +
                '}';
    }
}
