package com.belberio.android.sdk.end.push;

import android.content.Context;

/**
 * Holds the application context and the callback last given to handleOpen.
 */
final class PushRegistry {

    private static Context context;

    private static PushHandler.PushCallback callback;

    static void initialize(Context context) {
        PushRegistry.context = context.getApplicationContext();
    }

    static void setCallback(PushHandler.PushCallback callback) {
        PushRegistry.callback = callback;
    }
}
