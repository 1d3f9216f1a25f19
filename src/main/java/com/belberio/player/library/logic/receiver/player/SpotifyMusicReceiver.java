/*
 * Handles two kinds of broadcast. Metadata changes update the track, and playback-state changes
 * update a static playing flag. Every broadcast returns a Player built from both. While the flag
 * is true, each broadcast restores the backed-up session and notifies listeners, whichever action
 * triggered it.
 */
package com.belberio.player.library.logic.receiver.player;

import android.os.Bundle;
import android.util.Log;

import com.belberio.player.library.logic.listener.ListenerRegistry;
import com.belberio.player.library.logic.model.Player;
import com.belberio.player.library.logic.model.Track;
import com.belberio.player.library.logic.session.PlayerPreferences;

import java.util.List;

public class SpotifyMusicReceiver extends BasePlayerReceiver {

    /**
     * Static, so the last playback state outlives this receiver instance and is still known when a
     * metadata broadcast arrives without a playing extra.
     */
    private static boolean playingState = false;

    public SpotifyMusicReceiver() {
        super("com.spotify.music", "Spotify Player");
    }

    @Override
    protected Player readPlayer(String action, Bundle extra) {
        Log.d(displayName, "Will read data from intent");

        // Any other action leaves both the track and the playing flag unchanged.
        if ("com.spotify.music.metadatachanged".equals(action)) {
            // Read extra
            String artist = extra.getString(artistKey);
            String track = extra.getString(trackKey);

            // new current track
            if ((artist != null) || (track != null)) {
                // No album extra is read, so the album id is always 0.
                this.track = new Track(track, artist, 0);
            }
        } else if ("com.spotify.music.playbackstatechanged".equals(action)) {
            // Read extra
            playingState = extra.getBoolean(playingKey);
        }

        // Restore session
        if (playingState) {
            PlayerPreferences prefs = PlayerPreferences.getInstance(context);
            prefs.restoreSession();

            List<ListenerRegistry.PlayerListener> listeners = ListenerRegistry.getInstance().getListeners();
            for (ListenerRegistry.PlayerListener listener : listeners) {
                if (listener != null) {
                    listener.onPlayerStateChanged(prefs.getSessionId(), prefs.getSessionPackageName(), true);
                }
            }
        }

        return new Player(this.track, playingState, packageName);
    }


}
