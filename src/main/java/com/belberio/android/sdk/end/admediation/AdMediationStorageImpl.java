/*
 * Keeps the list of placement configurations as one JSON string in private SharedPreferences, with
 * an in-memory copy that serves reads. The constructor loads the stored list once. getPlacements
 * hands out a copy of the in-memory list. savePlacements replaces the list's contents and then
 * rewrites the whole JSON entry. Both work under the list's own monitor, so a read never sees a
 * half-replaced list.
 */
package com.belberio.android.sdk.end.admediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberio.android.sdk.end.NullChecks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Hidden implementation for {@code AdMediationStorage}
 */
class AdMediationStorageImpl extends AdMediationStorage {
    private final List<PlacementConfig> placements;

    /**
     * A TypeToken subclass keeps the generic element type, which erasure would otherwise lose, so
     * Gson builds PlacementConfig objects instead of generic maps.
     */
    private final static Type LIST_TYPE = new TypeToken<List<PlacementConfig>>() {
    }.getType();

    private final static String SHARED_PREFERENCES = "AdMediationStorageImpl.SharedPreferences";

    private final static class SpKeys {
        private final static String KEY_LIST_AD_MEDIATION = "AdMediationStorageImpl.Keys.KEY_LIST_AD_MEDIATION";
    }

    private final SharedPreferences preferences;

    private final Gson gson = new Gson();

    AdMediationStorageImpl(final Context applicationContext) {
        NullChecks.requireNonNull(applicationContext);

        preferences = applicationContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Loading runs once, here; later changes reach the preferences only through
        // savePlacements.
        placements = loadPlacements();
    }

    /**
     * Load persisted placements.
     *
     * @return persisted placements
     */
    private List<PlacementConfig> loadPlacements() {
        final String jsonList = preferences.getString(SpKeys.KEY_LIST_AD_MEDIATION, null);

        if (jsonList == null) {
            // When nothing has been saved yet, the result is an empty, mutable list, so
            // savePlacements can clear and refill it.
            return new ArrayList<>();
        }

        return gson.fromJson(jsonList, LIST_TYPE);
    }

    /**
     * Persist the current cached list of placements.
     *
     * @return {@code true} if cached list has been persisted
     */
    private boolean persistPlacements() {
        final SharedPreferences.Editor editor = preferences.edit();
        final String jsonList = gson.toJson(placements);

        editor.putString(SpKeys.KEY_LIST_AD_MEDIATION, jsonList);

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    @Override
    List<PlacementConfig> getPlacements() {
        synchronized (placements) {
            // A copy is returned so callers can't change the cached list outside the lock.
            return new ArrayList<>(placements);
        }
    }

    @Override
    boolean savePlacements(final List<PlacementConfig> placements) {
        synchronized (this.placements) {
            // The null check runs before clear, so a null argument throws and leaves the cached
            // list unchanged.
            NullChecks.requireNonNull(placements);
            this.placements.clear();
            this.placements.addAll(placements);

            // The in-memory list is already replaced when this runs, so a false result means
            // memory and storage differ until the next successful save.
            return persistPlacements();
        }
    }
}
