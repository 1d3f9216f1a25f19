package com.belberio.android.sdk.end.events;

import com.belberio.android.sdk.end.events.model.Event;

import java.util.List;
import java.util.Map;

/**
 * EventDispatcher dispatches {@link Event}s to the API.
 * <p>
 * Use singleton instance of this class to record and send {@link Event}s through the API.
 */
public abstract class EventDispatcher {

    /**
     * One shared instance. It is replaced whenever it reports itself unavailable.
     */
    private static EventDispatcher instance;

    /**
     * Get the singleton instance of the event dispatcher.
     *
     * @return the current instance, a new {@link DefaultEventDispatcher} when none is usable.
     */
    public static EventDispatcher getInstance() {
        // Until the SDK has a context and app id, every call builds a new dispatcher. Each one
        // with a context starts its own handler thread.
        if ((instance == null) || instance.isUnavailable()) {
            instance = new DefaultEventDispatcher();
        }
        return instance;
    }

    /**
     * DefaultEventDispatcher always delivers these callbacks on the main thread.
     */
    public interface DispatcherListener {

        void onUploadFailed();

        void onUploadStarted();

        /**
         * index is the batch count passed to the sender. requestFlush uses 6 on wifi and 3
         * otherwise.
         */
        void onIntervalChanged(int index);

        /**
         * Called when an event has been recorded.
         *
         * @param event the event.
         */
        void onEventTracked(Event event, boolean immediate);

        /**
         * Called when a list of events has been recorded.
         *
         * @param events the events.
         */
        void onEventListTracked(List<Event> events, boolean immediate);
    }

    /**
     * Returning true makes getInstance discard this instance.
     */
    protected abstract boolean isUnavailable();

    /**
     * Track a new event to the default application.
     *
     * @param event the new event to track.
     */
    public abstract void trackEvent(Event event, boolean immediate);

    /**
     * Track a push event.
     *
     * @param push       the push payload.
     * @param action     the action.
     * @param properties the properties.
     * @param timestamp  the timestamp.
     */
    public abstract void trackPushEvent(
            String push, String action, String properties, long timestamp, boolean immediate);

    /**
     * Track an advertisement event.
     */
    public abstract void trackFullEvent(String adType, String adPartner, String placement,
                                        String type, String errorCode, String errorMessage, String percentLoaded,
                                        String loadTime, long impressionId, boolean immediate);

    /**
     * Track new event to the default application.
     *
     * @param category    the event category.
     * @param action      the action.
     * @param tag         the tag.
     * @param value       the value.
     * @param properties the map of properties for this event.
     */
    public abstract void trackMapEvent(String category, String action, String tag, String value,
                                       Map<String, String> properties);

    /**
     * Track a push event with a map of properties.
     *
     * @param push        the push payload.
     * @param action      the event action.
     * @param properties the event properties.
     * @param timestampMs the timestamp (milliseconds since the Epoch) when the event was triggered
     */
    public abstract void trackMapPushEvent(final String push,
                                           final String action,
                                           final Map<String, String> properties,
                                           final long timestampMs, boolean immediate);

    /**
     * Requests an upload of the recorded events.
     */
    abstract void flushEvents(boolean immediate);

    /**
     * Schedule an event send.
     */
    abstract void scheduleSend(int interval, boolean forceImmediateSend);
}
