/*
 * Reads one player's broadcast extras into a Player and takes the playing flag from an "isplaying"
 * key instead of the inherited key, defaulting to false. Every broadcast that reports playing
 * first restores the session saved by backupSession. It then tells each registered listener that
 * playback is on, with that session id and package name.
 */
package com.belberio.player.library.logic.receiver.player;

import android.os.Bundle;
import android.util.Log;

import com.belberio.player.library.logic.listener.ListenerRegistry;
import com.belberio.player.library.logic.model.Player;
import com.belberio.player.library.logic.model.Track;
import com.belberio.player.library.logic.session.PlayerPreferences;

import java.util.List;

/**
 * Player receiver for the HTC music application
 */
public class HtcMusicReceiver extends BasePlayerReceiver {

    public HtcMusicReceiver() {
        super("com.htc.music", "HTC Player");
    }

    @Override
    protected Player readPlayer(String action, Bundle extra) {
        Log.d(displayName, "Will read data from intent");

        // Read extra
        boolean isPlaying = extra.getBoolean("isplaying", false);
        String artist = extra.getString(artistKey);
        String track = extra.getString(trackKey);
        long albumId = extra.getLong(albumIdKey);

        // new current track
        if ((artist != null) || (track != null)) {
            // The track is replaced only when a title or an artist is present. Otherwise the track
            // that onReceive loaded from preferences is kept.
            this.track = new Track(track, artist, albumId);
        }

        // Restore session
        if (isPlaying) {
            PlayerPreferences prefs = PlayerPreferences.getInstance(context);
            prefs.restoreSession();

            List<ListenerRegistry.PlayerListener> listeners = ListenerRegistry.getInstance().getListeners();
            for (ListenerRegistry.PlayerListener listener : listeners) {
                if (listener != null) {
                    // If no session was backed up, listeners receive id 0 and a null package name.
                    listener.onPlayerStateChanged(prefs.getSessionId(), prefs.getSessionPackageName(), true);
                }
            }
        }

        return new Player(this.track, isPlaying, packageName);
    }
}
