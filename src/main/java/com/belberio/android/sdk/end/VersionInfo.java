package com.belberio.android.sdk.end;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app version seen on the previous start, before an upgrade. The first read of a process
 * records the current version for the next one.
 */
final class VersionInfo {

    private static VersionInfo instance;

    private final String previousVersionName;

    private final int previousVersionCode;

    @SuppressWarnings("deprecation")
    private VersionInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("VersionInfo", Context.MODE_PRIVATE);
        previousVersionName = preferences.getString("versionName", null);
        previousVersionCode = preferences.getInt("versionCode", 0);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            preferences.edit().putString("versionName", info.versionName).putInt("versionCode", info.versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing recorded.
        }
    }

    static VersionInfo getInstance(Context context) {
        if (instance == null) {
            instance = new VersionInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when unknown.
     */
    String getPreviousVersionName() {
        return previousVersionName;
    }

    int getPreviousVersionCode() {
        return previousVersionCode;
    }
}
