package com.belberio.android.sdk.end.admediation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ad placement configuration, contains name of placement and a list of advertisers.
 */
final class PlacementConfig {
    /**
     * Filled by Gson from the remote or stored JSON; a missing key leaves the field null.
     */
    @SerializedName(value = "placement")
    private String placement;

    @SerializedName(value = "advertisers")
    private List<Advertiser> advertisers;

    /**
     * Name of the placement.
     *
     * @return Name of the placement
     */
    public String getPlacement() {
        return placement;
    }

    /**
     * Advertisers list of this placement.
     *
     * @return List of advertisers
     */
    public List<Advertiser> getAdvertisers() {
        // Returns the held list itself, not a copy.
        return advertisers;
    }
}
