/*
 * Reports a rooted device from build tags and the presence of known su-related files. Emulator
 * detection suppresses two of the three checks.
 */
package com.belberio.android.sdk.end;

import android.content.Context;
import android.os.Build;

import java.io.File;

class RootDetector {
    /**
     * Returns true if a non-emulator has "test-keys" tags, if Superuser.apk exists (checked even
     * on an emulator), or if a non-emulator has /system/xbin/su.
     */
    static boolean isRooted(Context context) {
        boolean isEmulator = isEmulator(context);
        String buildTags = Build.TAGS;
        if (!isEmulator && (buildTags != null) && buildTags.contains("test-keys")) {
            return true;
        }
        if (new File("/system/app/Superuser.apk").exists()) {
            return true;
        }
        File file = new File("/system/xbin/su");
        return !isEmulator && file.exists();
    }

    private static boolean isEmulator(Context context) {
        // A null AdIdProvider.getAndroidId result also counts as an emulator.
        return ("sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) || AdIdProvider.getAndroidId(context) == null);
    }
}
