/*
 * Generic event of kind "basic" that carries category, action, label and value strings, each under
 * its own Gson key. The constructor without an id checks category and action and leaves label and
 * value optional. The constructor with an id takes the values as given and checks only kind,
 * through Event.
 */
package com.belberio.android.sdk.end.events.model;

import com.belberio.android.sdk.end.NullChecks;
import com.google.gson.annotations.SerializedName;

/**
 * Basic generic event
 */
public final class BasicEvent extends Event {

    @SerializedName(value = "category")
    protected final String category;

    @SerializedName(value = "action")
    protected final String action;

    @SerializedName(value = "label")
    protected final String label;

    @SerializedName(value = "value")
    protected final String value;

    public BasicEvent(long id, String category, String action, String label, String value, String properties, long time) {
        super(id, "basic", properties, time);

        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    /**
     * Builds a new event whose id stays at Event's default of -1.
     */
    public BasicEvent(String category, String action, String label, String value, String properties, long time) {
        super("basic", properties, time);

        NullChecks.requireNonNull(category);
        NullChecks.requireNonNull(action);

        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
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

    public String getValue() {
        return value;
    }
}
