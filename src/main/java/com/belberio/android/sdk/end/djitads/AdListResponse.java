/*
 * Gson-mapped holder for the "ads" array; getAds returns the parsed list, or null when the field
 * is absent.
 */
package com.belberio.android.sdk.end.djitads;

import com.google.gson.annotations.SerializedName;

import java.util.List;

final class AdListResponse {

    @SerializedName("ads")
    private List<FillAdResponse> ads;

    public List<FillAdResponse> getAds() {
        return ads;
    }
}
