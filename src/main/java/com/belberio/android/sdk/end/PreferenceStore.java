/*
 * Lazily created singleton over one private SharedPreferences file, offering string and long reads
 * and background writes. The context of the first getInstance call picks the file; later contexts
 * are ignored.
 */
package com.belberio.android.sdk.end;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value store, one SharedPreferences file.
 */
final class PreferenceStore {

    private static PreferenceStore instance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("PreferenceStore", Context.MODE_PRIVATE);
    }

    static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    /**
     * Null when the key is absent.
     */
    String getString(String key) {
        return preferences.getString(key, null);
    }

    void putString(String key, String value) {
        // apply writes to disk in the background, yet a getString right after it already sees the
        // new value in memory.
        preferences.edit().putString(key, value).apply();
    }

    long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
