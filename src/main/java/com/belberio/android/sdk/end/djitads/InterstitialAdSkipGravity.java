/*
 * Gson-mapped pair of horizontal and vertical strings placing the skip control; each stays null
 * when missing from the JSON.
 */
package com.belberio.android.sdk.end.djitads;

import com.google.gson.annotations.SerializedName;

final class InterstitialAdSkipGravity {

    @SerializedName("horizontal")
    private String horizontal;

    @SerializedName("vertical")
    private String vertical;

    String getHorizontal() {
        return horizontal;
    }

    String getVertical() {
        return vertical;
    }

    @Override
    public String toString() {
        return "InterstitialAdSkipGravity{" +
            "mSkipGravityH='" + horizontal + '\'' +
            ", mSkipGravityV='" + vertical + '\'' +
            '}';
    }
}
