/*
 * Simulates a press of a media button (next, play/pause or previous) by sending a key-down and
 * then a key-up event to the audio service. It also reports whether any music is currently active.
 * From KitKat on, it uses the public AudioManager call. On older releases it reaches the hidden
 * audio service through reflection.
 */
package com.belberio.player.library.logic.session;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.lang.reflect.Method;

public final class MediaKeys {

    public static void sendMediaKey(Context context, MediaKeyAction action) {

        // The down and up events share one uptime value as both down time and event time.
        long now = SystemClock.uptimeMillis();

        KeyEvent down = null;
        KeyEvent up = null;
        // Each case builds a down/up pair with the same key code; the down must be dispatched
        // before the up to form a complete press.
        switch (action) {
            case NEXT:
                down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                up = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                break;
            case PLAY_PAUSE:
                down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                up = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                break;
            case PREVIOUS:
                down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                up = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                break;
        }

        try {
            // AudioManager.dispatchMediaKeyEvent exists only from API level 19, KITKAT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.dispatchMediaKeyEvent(down);
                audioManager.dispatchMediaKeyEvent(up);
            } else {
                // Gets the audio service binder from ServiceManager.checkService, wraps it with
                // the generated stub's asInterface, and then calls dispatchMediaKeyEvent on the
                // resulting interface.
                Class<?> c = Class.forName("android.os.ServiceManager");
                // get the checkService method
                Method getService = c.getDeclaredMethod("checkService", String.class);
                // checkService is static, so the call uses a null receiver.
                IBinder retbinder = (IBinder) getService.invoke(null, Context.AUDIO_SERVICE);

                c = Class.forName("android.media.IAudioService$Stub");
                Method asInterface = c.getDeclaredMethod("asInterface", IBinder.class);
                // get the interface
                Object obj = asInterface.invoke(null, retbinder);
                c = Class.forName("android.media.IAudioService");
                // dispatchMediaKeyEvent
                Method method = c.getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class);
                // send the key events
                method.invoke(obj, down);
                method = c.getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class);
                method.invoke(obj, up);
            }
        } catch (Exception e) {
            // Any failure during lookup or dispatch is only printed, so callers get no signal that
            // the key was not sent.
            e.printStackTrace();
        }
    }

    public static boolean isMusicActive(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // True when any app is playing music, not only the player the receivers are tracking.
        return audioManager.isMusicActive();
    }

    public enum MediaKeyAction {
        NEXT,
        PLAY_PAUSE,
        PREVIOUS
    }
}
