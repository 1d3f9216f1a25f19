/*
 * Derives the playing flag from which action arrived rather than from an extra, and reads the
 * track fields from upper-case keys. The backed-up session is restored and listeners are told only
 * when the result is playing and no session id is active.
 */
package com.belberio.player.library.logic.receiver.player;

import android.os.Bundle;
import android.util.Log;

import com.belberio.player.library.logic.listener.ListenerRegistry;
import com.belberio.player.library.logic.model.Player;
import com.belberio.player.library.logic.model.Track;
import com.belberio.player.library.logic.session.PlayerPreferences;

import java.util.List;

public class WalkmanReceiver extends BasePlayerReceiver {

    public WalkmanReceiver() {
        super("com.sonyericsson.music", "Walkman Sony Player");
    }

    @Override
    protected Player readPlayer(String action, Bundle extra) {
        Log.d(displayName, "Will read data from intent");

        // Read extra

        boolean isPlaying;
        // action is never null here, because onReceive calls readPlayer only after checking both
        // the action and the extras.
        switch (action) {
            case "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED":
                isPlaying = true;
                break;
            case "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED":
            // A pause and a finished track both count as stopped.
            case "com.sonyericsson.music.TRACK_COMPLETED":
                isPlaying = false;
                break;
            // A skip does not change the state, so the last saved playing flag is reused; if
            // nothing has been saved, it counts as not playing.
            case "com.sonyericsson.music.playbackcontrol.ACTION_SKIPPED":
                Player player = PlayerPreferences.getInstance(context).load();
                isPlaying = (player != null) && player.isPlaying();
                break;
            default:
                isPlaying = false;
                break;
        }

        String artist = extra.getString("ARTIST_NAME");
        String track = extra.getString("TRACK_NAME");
        // The album id is read as an int here, unlike the long used by other receivers; a missing
        // key gives 0.
        int albumId = extra.getInt("ALBUM_ID");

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

        return new Player(this.track, isPlaying, packageName);
    }
}
