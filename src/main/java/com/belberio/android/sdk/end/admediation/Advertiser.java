package com.belberio.android.sdk.end.admediation;

import com.google.gson.annotations.SerializedName;

/**
 * Instances built by Gson skip the constructor: a missing is_portrait stays null (any orientation)
 * and a missing timeout is 0 (no timer). The constructor also leaves is_portrait null.
 */
public final class Advertiser {
    @SerializedName(value = "ad_network")
    private String adNetwork;

    @SerializedName(value = "advertiser_placement")
    private String advertiserPlacement;

    @SerializedName(value = "is_portrait")
    private Boolean isForPortrait;

    @SerializedName(value = "timeout")
    private long timeout;

    /**
     * @param adNetwork           Ad network name
     * @param advertiserPlacement Placement used for ad serving
     * @param timeout             Time while ad serving is available
     */
    public Advertiser(final String adNetwork, final String advertiserPlacement, final long timeout) {
        this.adNetwork = adNetwork;
        this.advertiserPlacement = advertiserPlacement;
        this.timeout = timeout;
    }

    /**
     * Get the advertiser network name
     *
     * @return Advertiser network name
     */
    public String getAdNetwork() {
        return adNetwork;
    }

    /**
     * Get the advertiser network placement identifier
     *
     * @return Placement identifier
     */
    public String getAdvertiserPlacement() {
        return advertiserPlacement;
    }

    /**
     * Time while ad serving is available
     *
     * @return Time in millisecond
     */
    public long getTimeout() {
        // "oguri" always reports -1, so no timeout timer is ever set for it; toString still prints
        // the raw field.
        return adNetwork != null && "oguri".equals(adNetwork) ? -1 : timeout;
    }

    Boolean getIsForPortrait() {
        return isForPortrait;
    }

    @Override
    public String toString() {
        return "Advertiser{" +
                "mAdNetwork='" + adNetwork + '\'' +
                ", mAdvertiserPlacement='" + advertiserPlacement + '\'' +
                ", mIsForPortrait=" + isForPortrait +
                ", mTimeout=" + timeout +
                '}';
    }
}
