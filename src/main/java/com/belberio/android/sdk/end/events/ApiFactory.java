/*
 * Builds the Retrofit client used for event uploads and the thread pools that run the dispatcher's
 * background work. createRetrofit picks a base URL by the dev flag, passes it through
 * SdkServerUrl.resolve, and attaches Gson conversion plus an OkHttp client whose first interceptor
 * rewrites every POST body as Base64 of the original bytes. In dev mode with tracking enabled, a
 * body-level logging interceptor is added after it. Both executors share a thread factory that
 * names threads End-1, End-2 and so on and runs each one at background priority.
 */
package com.belberio.android.sdk.end.events;

import android.util.Base64;
import android.util.Log;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.SdkServerUrl;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;
import okio.BufferedSink;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Factory pattern of the API.
 *
 */
class ApiFactory {

    /**
     * Get a new {@link Retrofit} instance.
     *
     * @param dev <code>true</code> for dev usage.
     * @return a new {@link Retrofit} instance.
     */
    static Retrofit createRetrofit(boolean dev) {
        // The dev flag selects which of the two base URLs is handed to SdkServerUrl.resolve, and
        // the resolved value becomes the Retrofit base URL.
        final String apiUrl = SdkServerUrl.resolve(dev ? "https://dev.events-api.example/"
                : "https://events-api.example/");
        return new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient(dev))
                .build();
    }

    private static OkHttpClient createHttpClient(boolean dev) {
        // Connecting and reading may each wait up to 60 seconds before the call fails.
        OkHttpClient.Builder builder
                = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS);
        builder.addInterceptor(new Interceptor() {

            // wraps the body so that it is sent Base64 encoded.
            private RequestBody encodeBody(final RequestBody body) {
                // The wrapper keeps the original content type but declares no length, so OkHttp's
                // default of -1 applies and the encoded size never has to be known before writing.
                return new RequestBody() {

                    @Override
                    public MediaType contentType() {
                        return body.contentType();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // The original body is first written into an in-memory buffer so its raw
                        // bytes can be logged and encoded as a whole.
                        Buffer buffer = new Buffer();
                        body.writeTo(buffer);
                        byte[] line = buffer.readByteArray();
                        EndConfig sdk = EndConfig.getInstance();
                        if (sdk.isTrackingEnabled()) {
                            Log.d("EventManagerUtils", new String(line));
                        }
                        // Base64.DEFAULT wraps its output, so the sent bytes contain line breaks;
                        // for example, a 100-byte body becomes 136 encoded characters, split into
                        // lines of 76 and 60.
                        sink.write(Base64.encode(line, Base64.DEFAULT));
                        buffer.close();
                        sink.close();
                    }
                };
            }

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                // Only POST requests get the encoded body; every other method passes through with
                // the request unchanged.
                if (original.method().equalsIgnoreCase("POST")) {
                    requestBuilder = original.newBuilder().method(original.method(), encodeBody(original.body()));
                }
                return chain.proceed(requestBuilder.build());
            }
        });
        if (dev) {
            EndConfig sdk = EndConfig.getInstance();
            if (sdk.isTrackingEnabled()) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Interceptors run in the order they were added, so this logger sees the request
                // after the Base64 rewrite, not the raw body.
                builder.addInterceptor(interceptor);
            }
        }
        return builder.build();
    }

    static class SingleThreadExecutor extends ThreadPoolExecutor {

        public SingleThreadExecutor() {
            // One core thread, one maximum thread and an unbounded queue, so submitted tasks run
            // strictly one after another in submission order.
            super(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory());
        }
    }

    static class UploadExecutor extends ThreadPoolExecutor {

        public UploadExecutor() {
            // Although two threads are allowed, an unbounded queue never counts as full, so the
            // pool stays at its one core thread and tasks also run one at a time.
            super(1, 2, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory());
        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThread(r);
        }
    }

    private static class PriorityThread extends Thread {

        /**
         * Shared by the threads of both executors, so thread names stay unique within the process.
         */
        private static final AtomicInteger counter = new AtomicInteger(1);

        public PriorityThread(Runnable target) {
            super(target, "End-" + counter.getAndIncrement());
        }

        @Override
        public void run() {
            // setThreadPriority applies to the calling thread, so it has to run here on the new
            // thread rather than in the constructor.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }
}
