package com.belberio.android.sdk.end.push;

import android.content.Context;

/**
 * Icon and default title of push notifications: the app's own.
 */
final class PushResources {

    /**
     * The app icon, or the system's default app icon when the app has none.
     */
    static int getLargeIconResource(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    /**
     * The app's label.
     */
    static String getDefaultTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
