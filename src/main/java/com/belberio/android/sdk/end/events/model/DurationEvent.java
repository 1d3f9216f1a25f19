/*
 * Event of kind "duration" with category, action, label and a long duration, each under its own
 * Gson key. Its only constructor takes a storage id and checks nothing beyond Event's check of
 * kind, so any of the string fields except kind may be null.
 */
package com.belberio.android.sdk.end.events.model;

import com.google.gson.annotations.SerializedName;

/**
 * Duration event
 */
public final class DurationEvent extends Event {

    @SerializedName(value = "duration")
    protected final long duration;

    @SerializedName(value = "category")
    protected final String category;

    @SerializedName(value = "action")
    protected final String action;

    @SerializedName(value = "label")
    protected final String label;

    public DurationEvent(long id, String category, String action, long duration, String label, String properties, long time) {
        super(id, "duration", properties, time);

        this.duration = duration;
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public long getDuration() {
        return duration;
    }
}
