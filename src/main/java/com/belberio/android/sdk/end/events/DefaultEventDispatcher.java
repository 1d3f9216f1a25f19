/*
 * Records tracked events and uploads them in the background. Each track call wraps an event in
 * message 0 for a dedicated handler thread, which hands it to the record executor to persist.
 * Flush, scheduling, wakeup and installation callbacks send message 1, which the handler turns
 * into a send task with a batch interval on the send executor. Recording, sending and the clean-up
 * of sent events all hold one shared lock. Sender callbacks are moved back to the handler thread,
 * and every listener notification is re-posted to the main thread. Without a context or
 * application at construction, all collaborators stay null and each entry point returns early.
 */
package com.belberio.android.sdk.end.events;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.events.model.AdvertisementEvent;
import com.belberio.android.sdk.end.events.model.BasicEvent;
import com.belberio.android.sdk.end.events.model.Event;
import com.belberio.android.sdk.end.events.model.PushEvent;
import com.belberio.android.sdk.end.networkstatus.NetworkChecker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Implementation of {@link EventDispatcher} that records {@link Event}s
 * and uploads them to the API.
 */
class DefaultEventDispatcher extends EventDispatcher implements EventSender.Listener,
        EventRecorder.Listener, EventWakeupManager.Listener, EndConfig.InstallationListener {

    private final EventRecorder recorder;

    /**
     * Decides, from the pending count, the wifi state and the stored upload time, whether a
     * non-forced upload may start now.
     */
    private final UploadScheduler scheduler;

    /**
     * Holds events that have been handed to an upload; they are unblocked only after the server
     * accepts them.
     */
    private final EventBlockList blockList;

    private final EventSender sender;

    /**
     * The thread behind handler; onEventsSent compares against it to decide whether to re-post
     * itself.
     */
    private final HandlerThread handlerThread;
    private final DispatcherHandler handler;

    /**
     * Guarded by its own monitor in each notify method, and iterated only on the main thread.
     */
    private final List<DispatcherListener> listeners = new ArrayList<>();
    /**
     * Captured once so the notify methods can tell whether they are already running on the main
     * thread.
     */
    private final Thread mainThread = Looper.getMainLooper().getThread();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Background executors for sending and persisting events.
     */
    private final ExecutorService sendExecutor = new ApiFactory.SingleThreadExecutor();
    /**
     * Persists events; its tasks and the send tasks contend for lock, so a record and a send never
     * overlap.
     */
    private final ExecutorService recordExecutor = new ApiFactory.UploadExecutor();

    /**
     * Synchronize the access to the event recorder, block list and sender.
     */
    private final Object lock = new Object();

    private final EventWakeupManager wakeupManager;

    /**
     * A null context marks the dispatcher as unusable; see isUnavailable.
     */
    private Context context;
    private final Gson gson = new Gson();
    private String appId;

    DefaultEventDispatcher() {
        EndConfig sdk = EndConfig.getInstance();
        context = sdk.getContext();
        Application application = sdk.getApplication();
        // Without both a context and an application, every final collaborator is set to null and
        // appId stays null, so isUnavailable reports true and the next EventDispatcher.getInstance
        // builds a fresh dispatcher.
        if (context == null || application == null) {
            sender = null;
            blockList = null;
            recorder = null;
            wakeupManager = null;
            handler = null;
            scheduler = null;
            handlerThread = null;
            return;
        }

        // getLooper only returns a looper once the thread is alive, so the thread is started
        // before the handler is built.
        handlerThread = new HandlerThread("End-EventDispatcherHandler",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new DispatcherHandler(handlerThread.getLooper(), this);
        // track activity lifecycle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Activity lifecycle callbacks exist only from API 14 on, so earlier devices skip
            // registration; UploadScheduler then falls back to its fixed interval.
            ActivityLifecycleTracker.register(application);
        }

        appId = sdk.getAppId();

        // The listener is registered only with a known app id. onInstallation then triggers a
        // flush for each non-null installation id.
        if (appId != null) {
            sdk.addInstallationListener(this);
        }

        // The recorder and the sender receive the same block list instance, so events blocked
        // during an upload are visible to both.
        blockList = EventBlockList.getInstance();
        // register listener to track events.
        recorder = EventRecorder.getInstance(blockList);
        // With this dispatcher as listener, recorded events come back through onEventRecorded and
        // onBatchRecorded and reach the dispatcher listeners on the main thread.
        recorder.setListener(this);
        // sends recorded events.
        sender = EventSender.create(blockList);
        sender.setListener(this);

        wakeupManager = EventWakeupManager.getInstance();
        wakeupManager.start();
        // Timer and wifi wakeups reach this dispatcher through onTimerWakeup and onWifiWakeup once
        // it is the manager's listener.
        wakeupManager.setListener(this);

        scheduler = new UploadScheduler();
    }

    @Override
    protected boolean isUnavailable() {
        // True when construction returned early or the app id was null; the base class then
        // replaces this instance.
        return context == null || appId == null;
    }

    /**
     * Called from the dispatcher handler.
     *
     * @param events the events to be recorded.
     */
    private void persistEventsAsync(final List<Event> events) {
        // Runs on the record executor so that persisting stays off the handler thread; the null
        // check covers a dispatcher built without a context.
        recordExecutor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (recorder != null) {
                        recorder.recordAll(events);
                    }
                }
            }
        });
    }

    @Override
    public void onSendStarted(long lastUploadTime) {
        // Stores the time the sender reports as the start of an upload, which shouldSendData later
        // compares against the current interval.
        if (scheduler != null) {
            scheduler.saveLastUploadTime(lastUploadTime);
        }
    }

    /**
     * Removes sent events from the block list and the recorder, on the handler thread.
     *
     * @param events the sent events.
     */
    @Override
    public void onEventsSent(final List<Event> events) {
        // Upload callbacks arrive on another thread, so the call re-posts itself to the handler
        // thread; when there is no handler, the sent events are not cleaned up.
        if (Thread.currentThread() != handlerThread) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEventsSent(events);
                    }
                });
            }
        } else {
            // Unblocking and removal happen under lock, so no record or send task sees the events
            // half removed.
            synchronized (lock) {
                if (blockList != null) {
                    blockList.unblock(events);
                }
                if (recorder != null) {
                    recorder.removeEvents(events);
                }
            }
        }
    }

    /**
     * interval is passed to the sender as its batch count and is announced to the listeners first.
     */
    private void dispatchSendAsync(final int interval) {
        sendExecutor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // The notification itself is posted to the main thread, so the listeners do
                    // not run while lock is held.
                    notifyIntervalChanged(interval);
                    if (sender != null) {
                        // send receives the recorder itself and the interval; EventUploader treats
                        // the interval as its number of load passes.
                        sender.send(recorder, interval);
                    }
                }
            }
        });
    }

    /**
     * Called from the dispatcher handler.
     *
     * @param event the event to be recorded.
     */
    private void persistEventAsync(final Event event, final boolean immediate) {
        // dispatching events happens on a single background thread.
        recordExecutor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (recorder != null) {
                        recorder.recordEvent(event, immediate);
                    }
                }
            }
        });
    }

    /**
     * A forced request bypasses the scheduler only when the network is up; otherwise the callers
     * fall back to shouldUploadNow.
     */
    private boolean isNetworkAllowed(boolean immediate) {
        return immediate && context != null
                && NetworkChecker.isNetworkAvailable(context);
    }

    /**
     * Notify intervalChanged changed, will notify on MainThread.
     *
     * @param interval the interval.
     */
    private void notifyIntervalChanged(final int interval) {
        // Listener callbacks always run on the main thread: a call from any other thread posts the
        // same call to the main handler and returns.
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyIntervalChanged(interval);
                }
            });
        } else {
            synchronized (listeners) {
                for (DispatcherListener listener : listeners) {
                    listener.onIntervalChanged(interval);
                }
            }
        }
    }

    private void notifyEventTracked(final Event event, final boolean immediate) {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyEventTracked(event, immediate);
                }
            });
        } else {
            synchronized (listeners) {
                for (DispatcherListener listener : listeners) {
                    listener.onEventTracked(event, immediate);
                }
            }
        }
    }

    /**
     * Use this method to determine if we can upload
     * the current queue without consuming too much
     * battery life.
     *
     * @return <code>true</code> if data should be uploaded now.
     * Otherwise, events will be persisted to be uploaded later.
     */
    private boolean shouldUploadNow() {
        // getPendingEventCount returns -1 without a recorder, and shouldSendData refuses any count
        // of zero or less; the scheduler also advances its interval whenever it agrees to send.
        return context != null && scheduler != null && NetworkChecker.isNetworkAvailable(context) &&
                scheduler.shouldSendData(getPendingEventCount(),
                        WifiReceiver.isWifiConnected(context));
    }

    /**
     * Sends recorded events, with an interval depending on wifi.
     */
    private void requestFlush() {
        if (context == null) {
            return;
        }
        int interval;
        // The interval becomes the sender's batch count; with EventUploader, 6 on wifi allows up
        // to seven loads of at most 80 events, and 3 allows up to four.
        if (WifiReceiver.isWifiConnected(context)) {
            interval = 6;
        } else {
            interval = 3;
        }
        dispatchSendAsync(interval);
    }

    private void notifyUploadStarted() {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyUploadStarted();
                }
            });
        } else {
            synchronized (listeners) {
                for (DispatcherListener listener : listeners) {
                    listener.onUploadStarted();
                }
            }
        }
    }

    private void notifyUploadFailed() {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyUploadFailed();
                }
            });
        } else {
            synchronized (listeners) {
                for (DispatcherListener listener : listeners) {
                    listener.onUploadFailed();
                }
            }
        }
    }

    @Override
    public void onTimerWakeup(int intervalIndex) {
        // With no network nothing could be sent, so the wakeup is dropped before any listener
        // hears of it.
        if (context == null || wakeupManager == null || scheduler == null ||
                !NetworkChecker.isNetworkAvailable(context)) {
            return;
        }
        // A timer wakeup on wifi is handled as a wifi wakeup with index 6, and onWifiWakeup hands
        // back to onTimerWakeup with 3 when wifi is gone.
        if (WifiReceiver.isWifiConnected(context)) {
            onWifiWakeup(6);
        } else {
            notifyUploadStarted();
            // forceImmediateSend is false, so the scheduler's timing decides whether the send
            // happens.
            scheduleSend(intervalIndex, false);
        }
    }

    @Override
    void scheduleSend(int interval, boolean forceImmediateSend) {
        if (handler == null) {
            return;
        }
        // The message carries interval in arg1 and 0 in arg2, so the handler sends with that
        // interval directly when it is positive, while a zero interval falls back to requestFlush.
        if (isNetworkAllowed(forceImmediateSend) || shouldUploadNow()) {
            // send data with given interval now.
            final Message message = handler.obtainMessage(1, interval, 0);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onWifiWakeup(int intervalIndex) {
        if (context == null || wakeupManager == null || scheduler == null ||
                !NetworkChecker.isNetworkAvailable(context)) {
            return;
        }
        if (!WifiReceiver.isWifiConnected(context)) {
            onTimerWakeup(3);
        } else {
            notifyUploadStarted();
            scheduleSend(intervalIndex, false);
        }
    }


    @Override
    public void trackEvent(Event ev, boolean immediate) {
        if (handler == null) {
            return;
        }
        // The event and its immediate flag are boxed in a DispatchMessage so that persistence
        // starts only from the handler thread; a dispatcher without a handler drops the event.
        final Message message = handler.obtainMessage(0, new DispatchMessage(ev, immediate));
        handler.sendMessage(message);
    }

    @Override
    public void onBatchRecorded(List<Event> eventsList, boolean immediate) {
        // Batches reported by the recorder reach each listener's onEventListTracked on the main
        // thread.
        dispatchEventsToListeners(eventsList, immediate);
    }

    @Override
    public void trackPushEvent(String push, String action, String properties, long timestamp,
                               boolean immediate) {
        trackEvent(new PushEvent(push, action, properties, timestamp), immediate);
    }

    @Override
    public void trackFullEvent(String adType, String adPartner, String placement, String type,
                               String errorCode, String errorMessage, String percentLoaded,
                               String loadTime, long impressionId, boolean immediate) {
        // All advertisement fields are passed unchanged to the event model.
        trackEvent(new AdvertisementEvent(adType, adPartner, placement, type, errorCode,
                errorMessage, percentLoaded, loadTime, impressionId), immediate);
    }

    @Override
    public void onEventRecorded(Event event, boolean immediate) {
        notifyEventTracked(event, immediate);
    }

    public void trackEventNow(String category, String action, String tag, String value,
                              String properties, boolean immediate) {
        // The timestamp is taken at call time, not when the event is persisted.
        final long timestamp = System.currentTimeMillis();
        trackEvent(new BasicEvent(category, action, tag, value, properties, timestamp), immediate);
    }

    @Override
    public void trackMapEvent(String category, String action, String tag, String value,
                              Map<String, String> properties) {
        // The map is serialized with Gson into a JSON string, so {k=v} becomes {"k":"v"}; these
        // events are never immediate.
        trackEventNow(category, action, tag, value, gson.toJson(properties), false);
    }


    @Override
    public void trackMapPushEvent(String push, String action, Map<String, String> properties,
                                  long timestampMs, boolean immediate) {
        // Uses the same serialization as trackMapEvent, but the caller supplies the timestamp and
        // the immediate flag.
        trackEvent(new PushEvent(push, action, gson.toJson(properties), timestampMs),
                immediate);
    }

    @Override
    void flushEvents(boolean forceImmediateSend) {
        if (handler == null) {
            return;
        }
        if (isNetworkAllowed(forceImmediateSend) || shouldUploadNow()) {
            // A bare message 1 has arg1 set to 0, so the handler picks the interval in
            // requestFlush from the wifi state.
            final Message message = handler.obtainMessage(1);
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean onInstallation(String installationId) {
        // Every non-null installation id is accepted, and each triggers a non-forced flush.
        if (installationId != null) {
            // flush events async.
            flushEvents(false);
            return true;
        }
        return false;
    }

    @Override
    public void onCheckpoint(boolean immediate) {
        // A checkpoint becomes a flush, and its immediate flag may force a send when the network
        // is up.
        flushEvents(immediate);
    }

    /**
     * Get the number of pending events.
     *
     * @return a positive integer, zero otherwise. -1 if no recorder is available.
     */
    public int getPendingEventCount() {
        // Returns the number of pending events, or -1 without a recorder.
        return recorder != null ? recorder.getEventCount() : -1;
    }

    /**
     * Makes the same main-thread hop as the other notify methods, here for batches reported by the
     * recorder.
     */
    private void dispatchEventsToListeners(final List<Event> events, final boolean immediate) {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchEventsToListeners(events, immediate);
                }
            });
        } else {
            synchronized (listeners) {
                for (DispatcherListener listener : listeners) {
                    listener.onEventListTracked(events, immediate);
                }
            }
        }
    }

    /**
     * Carries an event and its immediate flag from trackEvent to the handler thread.
     */
    private class DispatchMessage {

        public final Object payload;
        public final boolean immediate;

        public DispatchMessage(Event payload, boolean immediate) {
            this.payload = payload;
            this.immediate = immediate;
        }
    }

    /**
     * Static, with an explicit dispatcher reference, so the handler is not an inner class
     * implicitly tied to the outer instance.
     */
    private static class DispatcherHandler extends Handler {

        private final DefaultEventDispatcher dispatcher;

        DispatcherHandler(Looper looper, DefaultEventDispatcher dispatcher) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg) {
            // what 0 means persist and what 1 means send; any other code is a programming error
            // and throws.
            switch (msg.what) {
                case 0:
                    // Dispatch event.
                    final DispatchMessage message = (DispatchMessage) msg.obj;
                    if (message.payload instanceof Event) {
                        final Event event = (Event) message.payload;
                        final boolean immediate = message.immediate;
                        dispatcher.persistEventAsync(event, immediate);
                    } else if (message.payload instanceof List) {
                        final List<Event> events = (List<Event>) message.payload;
                        dispatcher.persistEventsAsync(events);
                    }
                    break;
                case 1:
                    // Send data
                    int interval = msg.arg1;
                    int delay = msg.arg2;
                    // For example, scheduleSend(3, false) yields arg1 3 and arg2 0 and reaches
                    // dispatchSendAsync(3), while flushEvents yields arg1 0 and takes
                    // requestFlush.
                    if (interval > 0 && delay == 0) {
                        dispatcher.dispatchSendAsync(interval);
                    } else {
                        dispatcher.requestFlush();
                    }
                    break;
                default:
                    throw new AssertionError("Unknown dispatcher message: " + msg.what);
            }
        }
    }

}
