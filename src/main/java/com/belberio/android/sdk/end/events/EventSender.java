package com.belberio.android.sdk.end.events;

import com.belberio.android.sdk.end.events.model.Event;

import java.util.List;

/**
 * Sends recorded {@link Event}s; {@link EventUploader} is the implementation in use.
 */
abstract class EventSender {

    interface Listener {

        /**
         * Called when a send starts, with the time to keep as the last upload time.
         */
        void onSendStarted(long lastUploadTime);

        /**
         * Called with the events the API accepted.
         */
        void onEventsSent(List<Event> events);
    }

    protected Listener listener;

    static EventSender create(EventBlockList blockList) {
        return new EventUploader(blockList);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sends up to fetchEvents + 1 batches of the events recorded by recorder.
     */
    abstract void send(EventRecorder recorder, int fetchEvents);
}
