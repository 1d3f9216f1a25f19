/*
 * Builds a Retrofit client with 60-second connect and read timeouts, Gson conversion, and an
 * interceptor that adds fixed headers to every request.
 */
package com.belberio.android.sdk.end;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the installation API, with the same identifying headers as the
 * other SDK clients. There is no installation id header: none exists before registration.
 */
final class RetrofitFactory {

    static Retrofit build(String baseUrl, boolean log, final String appId, final String clientId, final String appSecret) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // header replaces any value already present, so these three headers override any
                // that a call sets itself.
                Request request = chain.request().newBuilder()
                        .header("X-End-App-Id", appId)
                        .header("X-End-Key", clientId)
                        .header("User-Agent", appSecret)
                        .build();

                return chain.proceed(request);
            }
        });

        // Body logging needs both the caller's flag and isTrackingEnabled; it is added after the
        // header interceptor, so it logs the headers that were added.
        if (log && EndConfig.getInstance().isTrackingEnabled()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }

        // Retrofit's builder rejects a base URL that does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
    }
}
