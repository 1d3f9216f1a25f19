package com.belberio.android.sdk.end;

/**
 * A key/value pair the app hands to EndConfig.initialize; it is hashed into and sent with the
 * fingerprint section.
 */
public class EndPayload {

    @com.google.gson.annotations.SerializedName("key")
    private final String key;

    @com.google.gson.annotations.SerializedName("value")
    private final String value;

    public EndPayload(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
