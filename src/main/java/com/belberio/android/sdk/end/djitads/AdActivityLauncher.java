package com.belberio.android.sdk.end.djitads;

/**
 * Starts the ad screen and presents the ad shown there.
 */
abstract class AdActivityLauncher implements AdPlayer {

    private static AdActivityLauncher instance;

    static AdActivityLauncher getInstance() {
        if (instance == null) {
            instance = new InterstitialVideoPlayer();
        }
        return instance;
    }

    /**
     * @param orientation a {@link android.content.res.Configuration} orientation.
     * @return true if the ad screen was started.
     */
    abstract boolean show(String placementId, int orientation);
}
