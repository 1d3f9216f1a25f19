/*
 * Builds a Player from one player's broadcast extras in the same way as the base receiver, but
 * reads the album id under its own key. Each broadcast that reports playing restores the backed-up
 * session and tells every listener that playback is on.
 */
package com.belberio.player.library.logic.receiver.player;

import android.os.Bundle;
import android.util.Log;

import com.belberio.player.library.logic.listener.ListenerRegistry;
import com.belberio.player.library.logic.model.Player;
import com.belberio.player.library.logic.model.Track;
import com.belberio.player.library.logic.session.PlayerPreferences;

import java.util.List;

public class JrtstudioMusicReceiver extends BasePlayerReceiver {
    /**
     * This key uses a capital "ID", unlike the inherited albumIdKey; when it is missing, getLong
     * returns 0.
     */
    public final String albumIdExtra = "albumID";

    public JrtstudioMusicReceiver() {
        super("com.jrtstudio.music", "Player Blue Note");
    }

    @Override
    protected Player readPlayer(String action, Bundle extra) {
        Log.d(displayName, "Will read data from intent");

        // Read extra
        boolean isPlaying = extra.getBoolean(playingKey);
        String artist = extra.getString(artistKey);
        String track = extra.getString(trackKey);
        long albumId = extra.getLong(albumIdExtra);

        // new current track
        if ((artist != null) || (track != null)) {
            // If both title and artist are missing, the track loaded from preferences by onReceive
            // is kept.
            this.track = new Track(track, artist, albumId);
        }

        // Restore session
        if (isPlaying) {
            PlayerPreferences prefs = PlayerPreferences.getInstance(context);
            // This copies the backed-up session id and package back into the active keys, so the
            // listeners below see the restored values.
            prefs.restoreSession();

            List<ListenerRegistry.PlayerListener> listeners = ListenerRegistry.getInstance().getListeners();
            for (ListenerRegistry.PlayerListener listener : listeners) {
                if (listener != null) {
                    listener.onPlayerStateChanged(prefs.getSessionId(), prefs.getSessionPackageName(), true);
                }
            }
        }

        return new Player(this.track, isPlaying, packageName);
    }
}
