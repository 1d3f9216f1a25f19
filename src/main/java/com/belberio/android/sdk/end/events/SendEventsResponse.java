package com.belberio.android.sdk.end.events;

import com.google.gson.annotations.SerializedName;

/**
 * {@link SendEventsResponse} contains response for {@link EventSender#send}.
 * <p/>
 * Received from the api when posting events.
 */
class SendEventsResponse {
    
    /**
     * The default constructor keeps this false when the field is absent, and the uploader then
     * resets the configuration.
     */
    @SerializedName("send_events")
    private boolean sendEvents = false;

    /**
     * Should plugin continue to send events to the
     * api. Otherwise, reset configuration.
     *
     * @return <code>true</code> to keep sending data.
     * Otherwise, reset configuration.
     */
    boolean isSendEvents() {
        return sendEvents;
    }
}
