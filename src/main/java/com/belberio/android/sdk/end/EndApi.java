/*
 * Declares the two Retrofit calls of the installation API. The first registers a new installation
 * and the second updates one by its id; both send an EndRequest and read back an EndResponse.
 */
package com.belberio.android.sdk.end;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The installation API, relative to EndConfig.getBaseUrl().
 */
interface EndApi {

    @POST("apps/{appKey}/installations")
    Call<EndResponse> createInstallation(@Path("appKey") String appKey, @Body EndRequest body);

    @PUT("apps/{appKey}/installations/{installationId}")
    Call<EndResponse> updateInstallation(@Path("appKey") String appKey, @Path("installationId") String installationId, @Body EndRequest body);
}
