/*
 * Persists the referrer map as JSON in a private SharedPreferences file and serves later reads
 * from an in-memory copy once that copy is filled.
 */
package com.belberio.android.sdk.end;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

class InstallReferrerStorage {

    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>(){}.getType();
    private final Gson gson = new Gson();
    private final SharedPreferences prefs;
    private final Map<String, String> cache = new HashMap<String, String>();

    InstallReferrerStorage(Context context){
        NullChecks.requireNonNull(context);
        prefs = context.getSharedPreferences("InstallReferrerStorage.SharedPreferences", Context.MODE_PRIVATE);
    }

    Map<String, String> loadReferrers(){
        // Preferences are read only while the cache is empty, so an empty stored map is reread on
        // every call and reported as null.
        if(cache.isEmpty()) {
            Map<String, String> referrers = null;
            String json = prefs.getString("InstallReferrerStorage.Keys.KEY_MAP_INSTALL_REFERRER", null);
            if (json == null) {
                return null;
            }
            referrers = gson.fromJson(json, MAP_TYPE);
            cache.clear();
            cache.putAll(referrers);
        }
        // Returns a new map, so callers cannot change the cache through it.
        return cache.isEmpty() ? null : new HashMap<String, String>(cache);
    }

    boolean storeReferrers(Map<String, String> referrers){
        cache.clear();
        cache.putAll(referrers);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("InstallReferrerStorage.Keys.KEY_MAP_INSTALL_REFERRER", gson.toJson(cache));

        // commit writes synchronously and returns whether it succeeded; the cache has already been
        // replaced even if the write fails.
        return edit.commit();
    }
}
