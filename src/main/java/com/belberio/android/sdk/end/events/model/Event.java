/*
 * Base for the event types: a kind, a free-form properties string and a timestamp, serialized
 * under "kind", "properties" and "time". It also holds a storage id, which Gson skips because the
 * field is transient. Subclasses pass their fixed kind up. The constructor with an id is used for
 * rows read back from storage, and the other constructor leaves the id at -1.
 */
package com.belberio.android.sdk.end.events.model;

import com.belberio.android.sdk.end.NullChecks;
import com.google.gson.annotations.SerializedName;

/**
 * Common event information.
 */
public class Event {
    /**
     * Storage identifier
     */
    private transient long id = -1;

    @SerializedName(value = "kind")
    protected final String kind;

    @SerializedName(value = "properties")
    protected final String properties;

    /**
     * Not final, unlike kind and properties.
     */
    @SerializedName(value = "time")
    protected long timestamp;

    public Event(long id, String kind, String properties, long time) {
        NullChecks.requireNonNull(kind);
        this.id = id;
        this.kind = kind;
        this.properties = properties;
        this.timestamp = time;
    }

    public Event(String kind, String properties, long time) {
        NullChecks.requireNonNull(kind);
        this.kind = kind;
        this.properties = properties;
        this.timestamp = time;
    }

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "Event{" +
                "mId=" + id +
                ", mKind='" + kind + '\'' +
                ", mProperties='" + properties + '\'' +
                ", mTimestamp=" + timestamp +
                '}';
    }
}
