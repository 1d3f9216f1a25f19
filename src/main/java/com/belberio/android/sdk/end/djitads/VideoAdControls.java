package com.belberio.android.sdk.end.djitads;

/**
 * Side effects of playing a video ad, started once the video is prepared and stopped when it ends.
 */
interface VideoAdControls {
    void start();

    void stop();
}
