/*
 * Builds the Retrofit instance for the mediation API: an OkHttp client with 60-second connect and
 * read timeouts, an interceptor that stamps every request with app, key, installation and agent
 * headers, and optional full request and response logging. The result is combined with a Gson
 * converter, so service responses are parsed straight into the Gson-annotated model classes.
 */
package com.belberio.android.sdk.end.admediation;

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

/**
 * Util class for Retrofit.
 */
final class ApiFactory {

    /**
     * @return an OkHttpClient
     */
    private static OkHttpClient createHttpClient(final boolean debugMode, final String appId, final String appKey,
                                                 final String deviceId, final String secret) {
        final OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        // The interceptor copies each outgoing request with newBuilder. header() replaces any
        // value already set under the same name, so these four values always win.
        okHttpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(final Chain chain) throws IOException {
                final Request originalRequest = chain.request();
                final Request.Builder requestBuilder = originalRequest.newBuilder()
                        .header("X-End-App-Id", appId)
                        .header("X-End-Key", appKey)
                        .header("X-End-Installation-Id", deviceId)
                        .header("User-Agent", secret);

                final Request request = requestBuilder.build();
                // Sends the rebuilt request on down the chain. The original request object is left
                // unchanged.
                return chain.proceed(request);
            }
        });

        // Logging is added only when the debug flag and EndConfig's tracking setting are both on.
        // At BODY level it prints headers and bodies, including the identifying headers above.
        if (debugMode && EndConfig.getInstance().isTrackingEnabled()) {
            final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(interceptor);
        }

        return okHttpBuilder.build();
    }

    /**
     * @return a retrofit instance with for a specific base end-point
     */
    static Retrofit createRetrofit(final String baseUrl, final boolean debugMode, final String appId,
                                   final String appKey, final String deviceId, final String secret) {
        // Retrofit's builder rejects a base URL whose path does not end in '/', so baseUrl must
        // end that way.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ApiFactory.createHttpClient(debugMode, appId, appKey, deviceId, secret))
                .build();
    }
}
