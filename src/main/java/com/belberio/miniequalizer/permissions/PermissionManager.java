/*
 * Holds one shared instance that checks for and requests the RECORD_AUDIO permission. request
 * stores the caller's callback and asks the activity. The activity must pass the result to
 * onRequestPermissionsResult, which answers that callback once.
 */
package com.belberio.miniequalizer.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks for the record audio permission the bass boost visualizer needs. The activity that receives
 * the request's result hands it on to {@link #onRequestPermissionsResult}.
 */
public final class PermissionManager {
    private static final int REQUEST_CODE = 4201;
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    private static PermissionManager instance;

    /**
     * Only one request waits at a time; a second request made before a result replaces the first
     * callback.
     */
    private PermissionRequester.PermissionCallback pendingCallback;

    /**
     * The context is not used; the single instance is created on the first call.
     */
    public static PermissionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request(Activity activity, PermissionRequester.PermissionCallback callback) {
        pendingCallback = callback;
        activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        // A grant needs one result per requested permission, each granted. An empty grantResults,
        // as when the request is interrupted, has length 0 against 1 and gives false.
        boolean granted = grantResults.length == PERMISSIONS.length;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionRequester.PermissionCallback callback = pendingCallback;
        // The callback is cleared before it runs, so a repeated result is ignored and the callback
        // may start a new request.
        pendingCallback = null;
        callback.onPermissionResult(granted);
    }
}
