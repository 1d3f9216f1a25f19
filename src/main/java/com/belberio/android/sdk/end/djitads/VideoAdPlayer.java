package com.belberio.android.sdk.end.djitads;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus while a video ad plays, so other sound pauses for it.
 */
class VideoAdPlayer implements VideoAdControls {

    private final AudioManager audioManager;

    VideoAdPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void start() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    @Override
    public void stop() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }
}
