package com.belberio.miniequalizer.permissions;

/**
 * Holds the callback through which a permission request reports its result.
 */
public final class PermissionRequester {

    public interface PermissionCallback {
        void onPermissionResult(boolean permissionsGranted);
    }

    private PermissionRequester() {
    }
}
