/*
 * Plain data holder that Gson fills from a push payload's JSON, mapping each one-letter key to a
 * field through SerializedName; the getters only read. Keys absent from the JSON leave their
 * fields null, except category, which keeps its initial -1.
 */
package com.belberio.android.sdk.end.push;

import com.google.gson.annotations.SerializedName;

/**
 * Model of a push-notification payload, field names match the JSON keys.
 */
/* package */ class PushMessage {
    /**
     * -1 marks a missing category, which DefaultPushHandler rejects with a no_category_set error.
     * It treats 0 to 4 and 7 as known categories.
     */
    @SerializedName("k")
    private int category = -1;

    @SerializedName("id")
    private String id;

    @SerializedName("alert")
    private String alert;

    @SerializedName("title")
    private String title;

    @SerializedName("p")
    private String payload;

    @SerializedName("u")
    private String url;

    @SerializedName("s")
    private String secondaryUrl;

    @SerializedName("d")
    private String extraData;

    @SerializedName("i")
    private String imageUrl;

    public int getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getAlert() {
        return alert;
    }

    public String getTitle() {
        return title;
    }

    public String getPayload() {
        return payload;
    }

    public String getUrl() {
        return url;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
