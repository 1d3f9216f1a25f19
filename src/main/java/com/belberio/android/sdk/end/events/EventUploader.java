/*
 * Uploads recorded events in batches of up to 80 through the Retrofit events API. send first
 * checks that the context, readiness, network, API and both ids are all present, reports the start
 * time to the listener, then loads batches from the recorder and hands each non-empty one to
 * uploadStats. Each batch is copied, marked in the block list and sent asynchronously. A
 * successful response reports the batch as sent, while a failure, or a response without
 * send_events set, resets EndConfig.
 */
package com.belberio.android.sdk.end.events;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.events.model.Event;
import com.belberio.android.sdk.end.networkstatus.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Upload {@link Event}s to server.
 */
class EventUploader extends EventSender {

    private final List<EventDispatcher.DispatcherListener> pendingListeners = new ArrayList<>();

    private final EndConfig config;
    private final Context context;
    private final EventBlockList blockList;
    private int version;
    private String appId;
    private EventsApi apiService;

    /**
     * Without a context or application, apiService stays null, so every later send returns before
     * loading any event.
     */
    EventUploader(EventBlockList blockList) {
        this.blockList = blockList;
        config = EndConfig.getInstance();
        context = config.getContext();
        Application application = config.getApplication();
        if (context == null || application == null) {
            return;
        }
        version = EndConfig.getInstance().getVersionCode();
        appId = EndConfig.getInstance().getAppId();
        // The log flag also selects the dev base URL and, when tracking is on, the HTTP body
        // logger.
        apiService = ApiFactory.createRetrofit(config.isLogEnabled())
                .create(EventsApi.class);
    }

    private void uploadStats(String appId, String installationId, EventsApi apiService, List<Event> events) {
        // A copy is needed because the caller clears and refills its list on the next pass while
        // this request is still pending.
        final List<Event> batch = new ArrayList<>(events);
        if (EndConfig.getInstance().isLogEnabled()) {
            blockList.checkNotBlocked(batch);
        }
        // The batch is blocked before the request is queued; only the success path reports it
        // back, where the dispatcher unblocks and removes it.
        blockList.block(batch);

        apiService.sendEvents(new UploadRequest(version, appId, installationId, batch))
                .enqueue(new Callback<SendEventsResponse>() {
                    @Override
                    public void onFailure(Call<SendEventsResponse> call,
                                          Throwable throwable) {
                        EndConfig.getInstance().reset();
                    }

                    @Override
                    public void onResponse(Call<SendEventsResponse> call,
                                           Response<SendEventsResponse> response) {
                        if (!response.isSuccessful()) {
                            EndConfig.getInstance().reset();
                            return;
                        }
                        if (listener != null) {
                            listener.onEventsSent(batch);
                        }
                        final SendEventsResponse body = response.body();
                        // Gson leaves sendEvents at false when the field is missing, so an empty
                        // body or one without the field also resets.
                        if (body == null || !body.isSendEvents()) {
                            // backend asked to stop sending, reset.
                            EndConfig.getInstance().reset();
                        }
                    }
                });
    }

    private void uploadBatches(EventRecorder recorder, int fetchEvents) {
        String installationId = config.getInstallationId();
        if (context == null
                || !EndConfig.getInstance().isReady() ||
                !NetworkChecker.isNetworkAvailable(context) || apiService == null ||
                appId == null || TextUtils.isEmpty(appId) || installationId == null ||
                TextUtils.isEmpty(installationId)) {
            return;
        }

        if (listener != null) {
            // Called before any load, so the scheduler's stored upload time reflects this attempt.
            listener.onSendStarted(System.currentTimeMillis());
        }
        List<Event> fetched = new ArrayList<>();
        int offset = 0;
        // The loop runs at most fetchEvents + 1 passes: fetchEvents 3 allows four loads, up to 320
        // events, and an empty load ends it early.
        for (int i = 0; i <= fetchEvents; ++i) {
            fetched.clear();
            fetched.addAll(recorder.loadEvents(offset, 80));
            if (!fetched.isEmpty()) {
                uploadStats(appId, installationId, apiService, fetched);
            }
            if (fetched.isEmpty()) {
                // no more data, stop here.
                break;
            }
        }
    }

    @Override
    void send(EventRecorder recorder, int fetchEvents) {
        uploadBatches(recorder, fetchEvents);
    }
}
