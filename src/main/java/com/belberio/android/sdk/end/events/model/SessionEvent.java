/*
 * Carries session state as an event of kind "session": the session id, status and view ids, the
 * status and view durations, and the status and view names, each under its own Gson key. Its only
 * constructor takes a storage id and checks nothing beyond Event's check of kind, so the string
 * fields may be null. SessionTable builds these events from rows and writes them back column by
 * column through the getters.
 */
package com.belberio.android.sdk.end.events.model;

import com.google.gson.annotations.SerializedName;

/**
 * Metadata about the session being generated
 */
public final class SessionEvent extends Event {

    @SerializedName(value = "status")
    private final String status;

    @SerializedName(value = "session_id")
    private final String sessionId;

    @SerializedName(value = "status_id")
    private final long statusId;

    @SerializedName(value = "view_id")
    private final long viewId;

    @SerializedName(value = "status_duration")
    private final long statusDuration;

    @SerializedName(value = "view_duration")
    private final long viewDuration;

    @SerializedName(value = "view_name")
    private final String viewName;

    /**
     * The argument order differs from the field order: ids and durations come before status and
     * view name, and properties and time come last.
     */
    public SessionEvent(long id, String sessionId, long statusId,
                        long viewId, long statusDuration, long viewDuration,
                        String status, String viewName, String properties, long time) {
        super(id, "session", properties, time);
        this.status = status;
        this.sessionId = sessionId;
        this.statusId = statusId;
        this.viewId = viewId;
        this.statusDuration = statusDuration;
        this.viewDuration = viewDuration;
        this.viewName = viewName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStatusId() {
        return statusId;
    }

    public long getViewId() {
        return viewId;
    }

    public long getStatusDuration() {
        return statusDuration;
    }

    public long getViewDuration() {
        return viewDuration;
    }

    public String getStatus() {
        return status;
    }

    public String getViewName() {
        return viewName;
    }

    @Override
    public String toString() {
        // The ids and durations are quoted like strings here, and the storage id is left out.
        return "Event{" +
                "mKind='" + kind + '\'' +
                ", mTimestamp=" + timestamp +
                ", mProperties='" + properties + '\'' +
                ", mStatus='" + status + '\'' +
                ", mSessionId='" + sessionId + '\'' +
                ", mStatusId='" + statusId + '\'' +
                ", mViewId='" + viewId + '\'' +
                ", mStatusDuration='" + statusDuration + '\'' +
                ", mViewDuration='" + viewDuration + '\'' +
                ", mViewName='" + viewName + '\'' +
                '}';
    }
}
