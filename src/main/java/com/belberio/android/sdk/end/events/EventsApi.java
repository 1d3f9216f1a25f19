package com.belberio.android.sdk.end.events;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The events API, used through Retrofit.
 */
interface EventsApi {

    @POST("events")
    Call<SendEventsResponse> sendEvents(@Body UploadRequest request);
}
