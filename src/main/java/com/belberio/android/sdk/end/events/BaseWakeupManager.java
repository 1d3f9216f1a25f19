package com.belberio.android.sdk.end.events;

/**
 * Base of {@link EventWakeupManager}: hands timer and wifi wakeups on to its listener.
 */
abstract class BaseWakeupManager {

    interface Listener {

        /**
         * @param intervalIndex the number of batches to send after the first one.
         */
        void onTimerWakeup(int intervalIndex);

        void onWifiWakeup(int intervalIndex);
    }

    protected Listener listener;

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Schedules the periodic wakeups.
     */
    abstract void start();

    abstract void notifyTimerWakeup();

    abstract void notifyWifiWakeup();

    void handleTimerWakeup() {
        notifyTimerWakeup();
    }

    void handleWifiWakeup() {
        notifyWifiWakeup();
    }
}
