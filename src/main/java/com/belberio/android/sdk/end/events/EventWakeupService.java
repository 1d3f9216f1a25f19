package com.belberio.android.sdk.end.events;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * EventWakeupService will trigger event dispatch when
 * {@link #requestTimerWakeup(Context)} or {@link #requestWifiWakeup(Context)} is called.
 */
public class EventWakeupService extends IntentService {

    /**
     * Android instantiates the service through this no-argument constructor; the name given to
     * IntentService labels its worker thread.
     */
    public EventWakeupService() {
        super("EventWakeupService");
    }

    public EventWakeupService(String name) {
        super(name);
    }

    /**
     * Request the service to handle a timer wakeup.
     *
     * @param context the context.
     */
    static void requestTimerWakeup(Context context) {
        // The wakeups are scheduled (once per process) before this one is handled.
        EventWakeupManager.getInstance().start();
        Intent intent = new Intent(context, EventWakeupService.class);
        intent.setAction(Actions.ACTION_WAKEUP_FROM_TIMER);
        context.startService(intent);
    }

    /**
     * Request the service to handle a wifi wakeup.
     *
     * @param context the context.
     */
    static void requestWifiWakeup(Context context) {
        EventWakeupManager.getInstance().start();
        Intent intent = new Intent(context, EventWakeupService.class);
        intent.setAction(Actions.ACTION_WAKEUP_FROM_WIFI_RECEIVER);
        context.startService(intent);
    }

    private EventWakeupManager wakeupManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs once per service instance, so all intents queued to this instance share
        // this manager. The dispatcher is the manager's listener, so it is built first.
        EventDispatcher.getInstance();
        wakeupManager = EventWakeupManager.getInstance();
        wakeupManager.start();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing manager makes the call a no-op.
        if (intent == null || wakeupManager == null) {
            return;
        }

        // Intents with any other action are ignored.
        if (Actions.ACTION_WAKEUP_FROM_TIMER.equals(intent.getAction())) {
            wakeupManager.handleTimerWakeup();
        } else if (Actions.ACTION_WAKEUP_FROM_WIFI_RECEIVER.equals(intent.getAction())) {
            wakeupManager.handleWifiWakeup();
        }
    }

    /**
     * These strings are only matched inside this class, so they only need to be distinct.
     */
    private static class Actions {
        static final String ACTION_WAKEUP_FROM_TIMER =
                "EventWakeupService.Actions.ACTION_WAKEUP_FROM_TIMER";
        static final String ACTION_WAKEUP_FROM_WIFI_RECEIVER =
                "EventWakeupService.Actions.ACTION_WAKEUP_FROM_WIFI_RECEIVER";
    }
}
