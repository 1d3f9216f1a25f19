/*
 * Holds one ad-related event of kind "advertisement" on top of the shared Event fields, with Gson
 * keys naming each field in JSON. The nine-argument constructor builds a new event, passes
 * network, placement, advertiser placement and action to NullChecks.requireNonNull, and leaves the
 * id at Event's default. The ten-argument constructor takes a stored id and adds no checks beyond
 * Event's check of kind. All fields are final and read only through getters, and toString prints
 * every field except the id.
 */
package com.belberio.android.sdk.end.events.model;

import com.belberio.android.sdk.end.NullChecks;
import com.google.gson.annotations.SerializedName;

/**
 * Ad event
 */
public final class AdvertisementEvent extends Event {

    /**
     * Serialized as "ad_network". The ad id, error code and error message may stay null, because
     * neither constructor checks them.
     */
    @SerializedName(value = "ad_network")
    private final String adNetwork;
    @SerializedName(value = "placement")
    private final String placement;
    @SerializedName(value = "advertiser_placement")
    private final String advertiserPlacement;
    @SerializedName(value = "advertisement_id")
    private final String advertisementId;
    @SerializedName(value = "error_code")
    private final String errorCode;
    @SerializedName(value = "error_message")
    private final String errorMessage;

    /**
     * Rebuilds an event with a known storage id. The int id widens to Event's long id, and Event
     * checks only kind.
     */
    public AdvertisementEvent(int id, String adNetwork, String placement, String advertiserPlacement, String action,
                              String advertisementId, String errorCode, String errorMessage, String properties, long time) {
        super(id, "advertisement", properties, time);
        this.action = action;
        this.adNetwork = adNetwork;
        this.placement = placement;
        this.advertiserPlacement = advertiserPlacement;
        this.advertisementId = advertisementId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public AdvertisementEvent(String adNetwork, String placement, String advertiserPlacement, String action,
                              String advertisementId, String errorCode, String errorMessage, String properties, long time) {
        // Java runs super first, so kind is checked before the four fields below. The optional ad
        // id and error fields are not checked.
        super("advertisement", properties, time);
        NullChecks.requireNonNull(adNetwork);
        NullChecks.requireNonNull(placement);
        NullChecks.requireNonNull(advertiserPlacement);
        NullChecks.requireNonNull(action);
        this.action = action;
        this.adNetwork = adNetwork;
        this.placement = placement;
        this.advertiserPlacement = advertiserPlacement;
        this.advertisementId = advertisementId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdvertiserPlacement() {
        return advertiserPlacement;
    }

    /**
     * Declared after the getters, but both constructors set it like the other final fields. It is
     * serialized as "action".
     */
    @SerializedName(value = "action")
    protected final String action;

    public String getAction() {
        return action;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // The id is left out, and advertisementId is printed under the label mAdvertisementUuid.
        return "Event{" +
                "mKind='" + kind + '\'' +
                ", mProperties='" + properties + '\'' +
                ", mTimestamp='" + timestamp + '\'' +
                ", mAdNetwork='" + adNetwork + '\'' +
                ", mPlacement='" + placement + '\'' +
                ", mAdvertiserPlacement='" + advertiserPlacement + '\'' +
                ", mAction='" + action + '\'' +
                ", mAdvertisementUuid='" + advertisementId + '\'' +
                ", mErrorCode='" + errorCode + '\'' +
                ", mErrorMessage='" + errorMessage + '\'' +
                '}';
    }
}
