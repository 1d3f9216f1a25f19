/*
 * Sends two Walkman broadcasts, a track start and then a pause, through WalkmanReceiver. It checks
 * that each one reaches a registered PlayerListener as a Player. It also checks that
 * PlayerPreferences keeps the last state together with the track of the first broadcast.
 */
package com.belberio.player.library.logic.receiver.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belberio.player.library.logic.listener.ListenerRegistry;
import com.belberio.player.library.logic.model.Player;
import com.belberio.player.library.logic.session.PlayerPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerReceiverTest {

    @Test
    public void aPlayerBroadcastReachesTheListenersAndIsSaved() {
        Application app = RuntimeEnvironment.getApplication();
        List<Player> seen = new ArrayList<>();
        // The listener keeps every Player it is handed; state-only changes are ignored here.
        ListenerRegistry.getInstance().addListener(new ListenerRegistry.PlayerListener() {
            @Override public void onPlayerChanged(Player player) {
                seen.add(player);
            }

            @Override public void onPlayerStateChanged(int sessionId, String packageName, boolean playing) {
            }
        });

        new WalkmanReceiver().onReceive(app,
                new Intent("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED")
                        .putExtra("ARTIST_NAME", "Artist").putExtra("TRACK_NAME", "Title"));
        // A pause that names no track keeps the saved one.
        new WalkmanReceiver().onReceive(app,
                new Intent("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED").putExtra("ALBUM_ID", 3));

        // One Player per broadcast, and the one from the track-started action is playing.
        assertEquals(2, seen.size());
        assertTrue(seen.get(0).isPlaying());
        Player saved = PlayerPreferences.getInstance(app).load();
        // The pause carries only an album id, yet the saved player keeps the earlier title and
        // artist and now reads as not playing.
        assertFalse(saved.isPlaying());
        assertEquals("Title", saved.getTrack().getTitle());
        assertEquals("Artist", saved.getTrack().getArtist());
        // Neither intent carries a package extra, so this package is expected to be set by the
        // receiver itself.
        assertEquals("com.sonyericsson.music", saved.getPackageName());
    }
}
