package com.belberio.android.sdk.end;

/**
 * One item of the event-type set sent with the fingerprint section.
 */
class EventType {

    @com.google.gson.annotations.SerializedName("id")
    private String id;

    @com.google.gson.annotations.SerializedName("name")
    private String name;

    @com.google.gson.annotations.SerializedName("value")
    private String value;

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getValue() {
        return value;
    }
}
