package com.belberio.android.sdk.end;

/**
 * This class represents a stored channel: an optional "key" and a "value" holding the channel name.
 *
 * In the JSON object, a ChannelEntry would be
 * {
 * "key": 42, //Optional
 * "value": "end-sdk-advanced-story"
 * }
 **/
class ChannelEntry {

    /**
     * The constructor never sets key. Entries created in code keep it null, which is what
     * addChannels matches on.
     */
    @com.google.gson.annotations.SerializedName("key")
    private final Integer key = null;

    /**
     * There is no equals or hashCode, so a HashSet of entries compares by identity and can hold
     * two entries with the same value.
     */
    @com.google.gson.annotations.SerializedName("value")
    private String value;

    /**
     * Constructs a {@link ChannelEntry} from the given parameters.
     *
     * @param value the value of the channel.
     */
    ChannelEntry(String value) {
        this.value = value;
    }

    /**
     * Normalize the channel name to have
     * - Only lower case letters
     * - All non alphanumeric characters and _ are replaced by hyphens
     *
     * e.g  :
     * - "application_name" -> "application-name"
     * - "App Name" -> "app-name"
     * - "SuperApp" -> "superapp"
     * - "choke space" -> "choke-space"
     *
     * @param value the channel name, can be null, result is null if the given value is also null.
     * @return the normalized value
     * @see ChannelStorage#normalize(String)
     **/
    private static String normalize(String value) {
        // A null value passes through, because ChannelStorage.normalize requires non-null input.
        return value == null ? null : ChannelStorage.normalize(value);
    }

    /**
     * See {@link #key}
     */
    Integer getKey() {
        return key;
    }

    /**
     * See {@link #value}
     */
    String getValue() {
        return value;
    }

    /**
     * Normalize and set {@link #value} with itself.
     **/
    void normalizeValue() {
        value = normalize(value);
    }
}
