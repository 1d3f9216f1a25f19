/*
 * Builds a Retrofit client that converts JSON with Gson and sends requests through an OkHttp
 * client with 60-second connect and read timeouts. An interceptor stamps each request with the app
 * id, key, installation id and user agent headers. Body logging is added only when debug is set
 * and EndConfig reports tracking enabled.
 */
package com.belberio.android.sdk.end.djitads;

import com.belberio.android.sdk.end.EndConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

final class ApiClientFactory {

    static Retrofit createRetrofit(String baseUrl, boolean debug, String appId, String apiKey, String installId, String userAgent) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient(debug, appId, apiKey, installId, userAgent))
                .build();
    }

    private static OkHttpClient createHttpClient(boolean debug, final String appId, final String apiKey, final String installId, final String userAgent) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() replaces rather than appends, so a request that already carries one of
                // these names ends up with the value given here.
                Request request = chain.request().newBuilder()
                    .header("X-End-App-Id", appId)
                    .header("X-End-Key", apiKey)
                    .header("X-End-Installation-Id", installId)
                    .header("User-Agent", userAgent)
                    .build();

                return chain.proceed(request);
            }
        });

        // The logging interceptor is added after the header interceptor, so the requests it logs
        // already include the added headers.
        if (debug && EndConfig.getInstance().isTrackingEnabled()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }

        return builder.build();
    }
}
