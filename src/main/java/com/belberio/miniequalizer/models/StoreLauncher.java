package com.belberio.miniequalizer.models;

import android.content.Context;

import com.belberio.miniequalizer.activities.StoreActivity;

/**
 * <b>StoreLauncher</b> helps to launch {@link com.belberio.miniequalizer.activities.StoreActivity} in some specific cases.
 */
public class StoreLauncher {

    /**
     * Open store for a locked effect.
     * @param context context.
     * @param effectName name of locked effect.
     */
    public static void openStoreForLockedEffect(Context context, String effectName) {
        // Opens the store with the fixed tag "openStoreClickLockedEffect"; every locked effect
        // passes the same tag.
        StoreActivity.startFromApp(context, "openStoreClickLockedEffect");
    }
}
