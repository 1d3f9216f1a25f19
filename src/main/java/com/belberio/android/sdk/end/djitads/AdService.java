package com.belberio.android.sdk.end.djitads;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Ad server API.
 */
interface AdService {

    @GET("interstitials/fill")
    Call<AdListResponse> fillAds(@Query("placement_id") List<String> placementIds);
}
