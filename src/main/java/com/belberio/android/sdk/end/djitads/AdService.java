/*
 * Declares the one ad server call, which posts placement ids and returns the filled ads.
 */
package com.belberio.android.sdk.end.djitads;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Ad server API.
 */
interface AdService {

    @POST("interstitials/fill")
    Call<AdListResponse> fillAds(@Body List<String> placementIds);
}
