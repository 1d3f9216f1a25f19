package com.belberio.android.sdk.end.admediation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Mediation system response
 */
final class MediationResponse {
    /**
     * Keys absent from the JSON leave fields null. The manager treats null placements as a failed
     * fetch and then keeps its previous user and position.
     */
    @SerializedName(value = "placements")
    private List<PlacementConfig> placements;

    @SerializedName(value = "user")
    private AdRequest user;

    @SerializedName(value = "position")
    private AdSlot position;

    /**
     * List of placements.
     *
     * @return List of placements
     */
    public List<PlacementConfig> getPlacements() {
        return placements;
    }

    /**
     * Information related to any advertiser listed in mediation system.
     *
     * @return Information related to any advertiser listed in mediation system
     */
    public AdRequest getUser() {
        return user;
    }

    /**
     * Information related to each location within an app where an ad placement occurs.
     *
     * @return Information related to each location within an app where an ad placement occurs
     */
    public AdSlot getPosition() {
        return position;
    }
}
