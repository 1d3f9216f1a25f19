package com.belberio.android.sdk.end.events.model;

import com.belberio.android.sdk.end.NullChecks;
import com.google.gson.annotations.SerializedName;

/**
 * Push event.
 */
public class PushEvent extends Event {

    @SerializedName(value = "push")
    private final String push;

    @SerializedName(value = "action")
    private final String action;

    /**
     * This constructor takes a stored id. The json argument is kept as push and serialized under
     * "push", and nothing is checked.
     */
    public PushEvent(long id, String json, String action, String properties, long timestamp) {
        super(id, "push", properties, timestamp);
        this.push = json;
        this.action = action;
    }

    /**
     * This constructor creates a new event with id -1. Only action is checked; json and properties
     * are stored as given.
     */
    public PushEvent(String json, String action, String properties, long timestamp) {
        super("push", properties, timestamp);
        NullChecks.requireNonNull(action);
        this.push = json;
        this.action = action;
    }

    /**
     * Return the json of this push event.
     *
     * @return the push JSON
     */
    public String getPush() {
        return push;
    }

    /**
     * Return the action of this push event.
     *
     * @return the action
     */
    public String getAction() {
        return action;
    }
}
