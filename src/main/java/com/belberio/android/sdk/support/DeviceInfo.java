/*
 * Builds a plain-text block of package, app version, device, Android release and locale, one
 * "Label: value" line each, to append to a support e-mail.
 */
package com.belberio.android.sdk.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * The device and app lines appended to a support e-mail.
 */
final class DeviceInfo {

    private DeviceInfo() {
    }

    static String getInformation(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("Package: ").append(context.getPackageName()).append("\n");
        try {
            // Flag 0 asks for no extra package data, since only versionName and versionCode are
            // read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            builder.append("Version: ").append(info.versionName)
                    .append(" (").append(info.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find the app's own package, a version line is still
            // written, so the block always has its five lines.
            builder.append("Version: unknown\n");
        }
        builder.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        builder.append("Android: ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        builder.append("Locale: ").append(Locale.getDefault()).append("\n");
        return builder.toString();
    }
}
