/*
 * Converts broadcasts into a Player only when the "source" extra names the same package this
 * receiver is built for. Any other broadcast yields null, which makes onReceive skip notifying
 * listeners and saving. When playing, the backed-up session is restored and listeners are told
 * only if no session is currently active.
 */
package com.belberio.player.library.logic.receiver.player;

import android.os.Bundle;
import android.util.Log;

import com.belberio.player.library.logic.listener.ListenerRegistry;
import com.belberio.player.library.logic.model.Player;
import com.belberio.player.library.logic.model.Track;
import com.belberio.player.library.logic.session.PlayerPreferences;

import java.util.List;

public class PowerAmpReceiver extends BasePlayerReceiver {

    public PowerAmpReceiver() {
        super("com.maxmpz.audioplayer", "PowerAmp Player");
    }

    @Override
    protected Player readPlayer(String action, Bundle extra) {

        Player player = null;

        String source = extra.getString("com.maxmpz.audioplayer.source");

        // A missing source extra gives null and is rejected here, just as a different source is.
        if (source != null && source.equals("com.maxmpz.audioplayer")) {

            Log.d(displayName, "Will read data from intent");

            // Read extra
            boolean isPlaying = extra.getBoolean(playingKey);
            String artist = extra.getString(artistKey);
            String track = extra.getString(trackKey);
            long albumId = extra.getLong(albumIdKey);

            // new current track
            if ((artist != null) || (track != null)) {
                this.track = new Track(track, artist, albumId);
            }

            // Restore session
            if (isPlaying && PlayerPreferences.getInstance(context).getSessionId() == 0) {
                PlayerPreferences prefs = PlayerPreferences.getInstance(context);
                prefs.restoreSession();

                List<ListenerRegistry.PlayerListener> listeners = ListenerRegistry.getInstance().getListeners();
                for (ListenerRegistry.PlayerListener listener : listeners) {
                    if (listener != null) {
                        listener.onPlayerStateChanged(prefs.getSessionId(), prefs.getSessionPackageName(), true);
                    }
                }
            }

            // packageName is the fixed one from the constructor; onReceive later overwrites it
            // with the stored session package name when one exists.
            player = new Player(this.track, isPlaying, packageName);
        }

        return player;
    }
}
