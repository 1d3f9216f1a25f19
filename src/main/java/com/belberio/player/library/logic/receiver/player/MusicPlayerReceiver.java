package com.belberio.player.library.logic.receiver.player;

import android.os.Bundle;
import android.util.Log;

import com.belberio.player.library.AppResources;
import com.belberio.player.library.logic.model.Player;
import com.belberio.player.library.logic.model.Track;

/**
 * Player receiver for the Music Player White Note application
 * It ignores the intent extras and reports an unknown track that is not playing
 */
public class MusicPlayerReceiver extends BasePlayerReceiver {

    public MusicPlayerReceiver() {
        super("media.music.musicplayer", "Music Player White Note");
    }

    @Override
    protected Player readPlayer(String action, Bundle extra) {
        // getString throws for an unknown id rather than returning null. The track is therefore
        // replaced by the unknown title and artist on every broadcast, and the extras are never
        // read.
        Log.d(displayName, "Will read data from intent");

        // Read extra
        String artist = context.getString(AppResources.StringIds.unknown_artist);
        String track = context.getString(AppResources.StringIds.unknown_title);

        // new current track
        if ((artist != null) || (track != null)) {
            this.track = new Track(track, artist, 0);
        }

        // Always reported as not playing, so onReceive backs up the session on every broadcast.
        return new Player(this.track, false, packageName);
    }
}
