package com.belberio.android.sdk.end;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class ChannelStorage {

    private final Set<ChannelEntry> channels;
    private final SharedPreferences preferences;
    private final com.google.gson.Gson gson;
    /**
     * This reads a Set, so Gson builds a set of entries. Because ChannelEntry compares by
     * identity, duplicates are not merged.
     */
    private static final Type setType = new com.google.gson.reflect.TypeToken<Set<ChannelEntry>>() {
    }.getType();

    /**
     * Stored channels are loaded here. Migration is left to the other constructor.
     */
    private ChannelStorage(Context context) {
        NullChecks.requireNonNull(context);
        this.gson = new com.google.gson.Gson();
        this.channels = new HashSet<>();
        this.preferences = context.getSharedPreferences("ChannelStorage.SharedPreferences", Context.MODE_PRIVATE);
        load();
    }

    /**
     * Default constructor.
     *
     * @param context context from which we can get the shared preferences
     * @param init    whether to migrate the stored channel names if needed
     **/
    ChannelStorage(Context context, boolean init) {
        this(context);
        // Migration is skipped when nothing is stored.
        if (init && !channels.isEmpty()) {
            migrateIfNeeded(context);
        }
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
     * @param value the channel name, must not be null.
     * @return the normalized value
     **/
    static String normalize(String value) {
        // Replaces before lowercasing. \w is ASCII-only by default, so "Café" becomes "caf-".
        // Locale.US keeps the lowercasing the same whatever the device locale.
        return value.replaceAll("[^\\w]|_", "-").toLowerCase(Locale.US);
    }

    /**
     * Normalizes all stored channel names if the stored version is older than 5, unknown, or "1.0.4".
     *
     * @param context context from which we can get the storeVersion number
     **/
    private void migrateIfNeeded(Context context) {
        int migratedVersion = 5;
        VersionInfo versionInfo = VersionInfo.getInstance(context);
        String previousVersion = versionInfo.getPreviousVersionName();
        // Normalizes when the previous version code is below 5, the previous name is null, or it
        // is "1.0.4". The normalized values are then saved.
        if (versionInfo.getPreviousVersionCode() < migratedVersion || previousVersion == null || previousVersion.equals("1.0.4")) {
            for (ChannelEntry entry : channels) {
                entry.normalizeValue();
            }
            save();
        }
    }

    /**
     * Load channels from the Shared Preferences, clear any in memory content that may exists.
     */
    private void load() {
        // Clears first, so a reload replaces memory rather than merging into it.
        channels.clear();

        String json = preferences.getString("ChannelStorage.Keys.KEY_LIST_CHANNELS", null);
        if (json != null) {
            final Set<ChannelEntry> set = gson.fromJson(json, setType);
            channels.addAll(set);
        }
    }

    /**
     * Save channels to the shared preferences with {@code commit()} call.
     *
     * @return true if everything went well, false in the other case.
     */
    private boolean save() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ChannelStorage.Keys.KEY_LIST_CHANNELS", gson.toJson(channels));
        // commit writes synchronously, and its result is returned.
        return editor.commit();
    }

    /**
     * Gets the list of the stored channels
     *
     * @return a {@link Set} of {@link String} that contains all the stored channels. Cannot be null.
     */
    Set<String> getChannels() {
        final Set<String> values = new HashSet<>();
        for (final ChannelEntry channel : channels) {
            values.add(channel.getValue());
        }
        return values;
    }

    /**
     * Add new Channel to local storage.
     *
     * @return {@code true} if the channel list changed. {@code false} otherwise.
     * @throws NullPointerException if the given list is null
     */
    boolean addChannels(Set<String> channels) {
        NullChecks.requireNonNull(channels);
        // Null elements are skipped. An empty set changes nothing and writes nothing.
        if (channels.isEmpty()) {
            return false;
        }
        boolean channelUpdated = false;
        for (final String channel : channels) {
            if (channel == null) {
                continue;
            }
            final String channelLower = normalize(channel);
            boolean isNotInChannel = true;

            // Only entries without a key can block a new channel. An entry with a key and the same
            // value does not.
            for (final ChannelEntry storedChannel : this.channels) {
                isNotInChannel = !(storedChannel != null &&
                        storedChannel.getKey() == null &&
                        channelLower.equals(storedChannel.getValue()));
                if (!isNotInChannel) {
                    break;
                }
            }

            // channel can be added
            if (isNotInChannel) {
                final ChannelEntry channelEntry = new ChannelEntry(channelLower);
                this.channels.add(channelEntry);
                channelUpdated = true;
            }

        }
        // Writes only when at least one channel was added.
        if (channelUpdated) {
            save();
            return true;
        }
        return false;
    }

    /**
     * Removes all stored channels and saves the empty list.
     */
    void clear() {
        channels.clear();
        save();
    }
}
