/*
 * Batches and sends updates for an installation that is already registered. Schedule calls mark
 * one of three pending flags and arm a single delayed flush on the main looper. When the flush
 * fires, the data for every marked flag is merged into one event and sent on a new thread with a
 * blocking update call, while flushAsync sends the full differential straight away. After a
 * successful send, the chunk hashes are saved and the id sender is flushed, and the installation
 * id and tags are read from the manager on each use.
 */
package com.belberio.android.sdk.end;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.belberio.android.sdk.end.networkstatus.NetworkChecker;
import retrofit2.Call;
import retrofit2.Response;

class EndSender {

    /**
     * Ten seconds, that is 10000 ms, from the first scheduling call to the flush that sends it.
     */
    private static final long FLUSH_DELAY_MILLIS =
            TimeUnit.SECONDS.toMillis(10);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single instance, so removeCallbacks in scheduleFlush can cancel an earlier post of it.
     */
    private final Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            flushPending();
        }
    };

    private final com.google.gson.Gson gson;

    // [0] filtered channels, [1] queued sender ids, [2] base info.
    private final boolean[] pending = {
            false, false, false
    };

    /**
     * True while a flush is posted; further scheduling calls then return false, but their pending
     * flag is still set and goes out with that flush.
     */
    private boolean scheduled;

    protected final Context context;

    private final EndApiManager manager;

    private final InstallDifferentialManager differentialManager;

    private final EndApi api;

    private final String appKey;

    private final EndConfig config;

    EndSender(EndApiManager manager, EndApi api, String appKey) {
        this.manager = manager;
        this.api = api;
        this.differentialManager = InstallDifferentialManager.getInstance();
        this.config = EndConfig.getInstance();

        final Context initializedContext = this.config.getContext();
        NullChecks.requireNonNull(initializedContext, "Initialize EndManager first.");

        this.context = initializedContext.getApplicationContext();
        this.appKey = appKey;
        this.gson = new com.google.gson.Gson();
    }

    /**
     * Returns false and leaves the builder unchanged when IdSenderManager has no list of pending
     * ids.
     */
    private boolean addPendingIds(EventData.EventBuilder builder) {
        List<IdSenderManager.SenderEntry> entries = IdSenderManager
                .getInstance(context)
                .getPendingIds();
        if (entries == null) {
            return false;
        }

        builder.setPendingIds(entries);
        return true;
    }

    private boolean addChannels(EventData.EventBuilder builder, Set<String> desiredTags) {
        return differentialManager.putChannelsFrom(builder, context, desiredTags);
    }

    private boolean addBaseInfo(EventData.EventBuilder builder) {
        return differentialManager.putBaseInfo(builder, context);
    }

    private boolean addDifferential(EventData.EventBuilder builder) {
        return differentialManager.updateDifferential(builder, context);
    }

    private void sendInBackground(final EventData.EventBuilder builder) {
        new Thread() {
            @Override
            public void run() {
                sendBatch(builder);
            }
        }.start();
    }

    /**
     * clearSent runs only after sendToServer reports success, so a failed batch records no hashes
     * and does not flush the id sender.
     */
    private void sendBatch(EventData.EventBuilder builder) {
        if (sendToServer(builder)) {
            clearSent(builder);
        }
    }

    // Coalesces requests into one delayed flush on the main thread.
    private boolean scheduleFlush() {
        // Example: scheduleChannels, then scheduleBaseInfo 3 s later, gives one post; the first
        // call returns true, the second false, and both flags are sent together 10 s after the
        // first.
        if (manager.getInstallationId() != null &&
                !scheduled) {
            scheduled = true;
            mainHandler.removeCallbacks(flushRunnable);
            mainHandler.postDelayed(flushRunnable, FLUSH_DELAY_MILLIS);
            return true;
        }

        return false;
    }

    /**
     * Success means a 2xx response only, and the body is not read; being offline, a missing id or
     * an IOException all give false.
     */
    private boolean sendToServer(EventData.EventBuilder builder) {
        if (!NetworkChecker.isConnected(context)) {
            return false;
        }

        final String installationId;
        if (TextUtils.isEmpty(installationId = manager.getInstallationId())) {
            return false;
        }

        final EndRequest endRequest = new EndRequest(builder.build(), gson);
        final Call<EndResponse> call = api.updateInstallation(appKey, installationId, endRequest);
        try {
            Response<EndResponse> response = call.execute();
            if (response == null || !response.isSuccessful()) {
                return false;
            }

            return true;
        } catch (IOException io) {
            return false;
        }
    }

    /**
     * Records the builder's chunk hashes and flushes the id sender, marking this batch as
     * delivered.
     */
    private void clearSent(EventData.EventBuilder builder) {
        differentialManager.saveChunkHashes(builder.getChunkHashes());
        IdSenderManager
                .getInstance(context)
                .flush();
    }

    private boolean flushPending() {
        EventData.EventBuilder builder = new EventData.EventBuilder();
        // Cleared first so any scheduling call made from now on posts a new flush.
        scheduled = false;

        // No short-circuit: every pending flag adds its data to the one request. All flags are
        // cleared afterwards either way.
        if ((pending[1] && addPendingIds(builder)) |
                (pending[0] && addChannels(builder, manager.getTags())) |
                (pending[2] && addBaseInfo(builder))) {
            sendInBackground(builder);
            Arrays.fill(pending, false);
            return true;
        }

        Arrays.fill(pending, false);
        return false;
    }

    /**
     * Sends whatever is pending right away; an already posted runnable is not cancelled and still
     * runs later.
     */
    boolean flush() {
        return flushPending();
    }

    /**
     * Always returns true, with the work done on a new thread; without a differential a fresh
     * empty builder is sent, so a request still goes out when online and registered.
     */
    boolean flushAsync() {
        new Thread() {
            @Override
            public void run() {
                if (config.getInstalledApps() == null ||
                        config.getPermissions() == null) {
                    config.isInitialized();
                }
                EventData.EventBuilder builder = new EventData.EventBuilder();
                if (!addDifferential(builder)) {
                    builder = new EventData.EventBuilder();
                }

                sendBatch(builder);
            }
        }.start();

        return true;
    }

    /**
     * Returns false without setting the flag when no id is stored; otherwise it returns the
     * scheduleFlush result.
     */
    boolean scheduleChannels() {
        if (manager.getInstallationId() != null) {
            pending[0] = true;
            return scheduleFlush();
        }

        return false;
    }

    /**
     * Sets its flag unconditionally, but scheduleFlush still posts nothing without an id, so the
     * flag waits for a later flush.
     */
    boolean scheduleBaseInfo() {
        pending[2] = true;
        return scheduleFlush();
    }

    /**
     * Marks ids only when IdSenderManager has a list; the flag is set before scheduleFlush, so it
     * is kept even when no new post is made.
     */
    boolean schedulePendingIds() {
        List<IdSenderManager.SenderEntry> entries = IdSenderManager
                .getInstance(context)
                .getPendingIds();

        if (entries == null) {
            return false;
        }

        pending[1] = true;
        return scheduleFlush();
    }
}
