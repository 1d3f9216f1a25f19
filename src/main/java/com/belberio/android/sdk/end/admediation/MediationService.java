/*
 * Retrofit call that fetches the mediation config, passing the SDK version as the sdk_version
 * query parameter.
 */
package com.belberio.android.sdk.end.admediation;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Mediation API.
 */
interface MediationService {

    @GET("mediation/config")
    Call<MediationResponse> getConfig(@Query("sdk_version") String sdkVersion);
}
