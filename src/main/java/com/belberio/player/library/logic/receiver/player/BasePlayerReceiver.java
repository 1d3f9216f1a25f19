package com.belberio.player.library.logic.receiver.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belberio.player.library.logic.listener.ListenerRegistry;
import com.belberio.player.library.logic.model.Player;
import com.belberio.player.library.logic.model.Track;
import com.belberio.player.library.logic.session.PlayerPreferences;

import java.util.List;

/**
 * Base receiver for music player
 * Used in extension classes
 */
public abstract class BasePlayerReceiver extends BroadcastReceiver {
    /**
     * These are the default extra keys. Subclasses reuse some of them and read others under their
     * own names.
     */
    public final String trackKey = "track";
    public final String artistKey = "artist";
    public final String playingKey = "playing";
    public final String albumIdKey = "albumId";

    protected final String packageName;
    protected final String displayName; //Name to use for debugging/logging purposes
    // Current track
    protected Track track;
    /**
     * Set on each broadcast before readPlayer runs. Subclasses rely on it to reach
     * PlayerPreferences and resources.
     */
    protected Context context;

    /**
     * Constructor
     * Parameters:
     *
     * @pPackageName : package name of the expected application
     * @pDisplayName : name of the application used for log display
     */
    public BasePlayerReceiver(String pPackageName, String pDisplayName) {
        packageName = pPackageName;
        displayName = pDisplayName;
    }

    /**
     * Read player data from the intent
     * Should be overridden by derived classes
     */
    protected Player readPlayer(String action, Bundle extra) {
        // Missing keys read as false, null and 0. The track field is replaced only when the intent
        // has an artist or a title; otherwise the track loaded from preferences is kept. A null
        // return makes onReceive skip notifying and saving.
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

        return new Player(this.track, isPlaying, packageName);
    }

    // Method called when a broadcast is received
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("AbstractPlayerReceiver", "------------------------------------------------------");
        Log.d("AbstractPlayerReceiver", "Action received was:" + intent.getAction());

        // Log the keys

        Bundle intentExtra = intent.getExtras();
        // A broadcast without extras is ignored entirely, whatever its action.
        if (intentExtra != null) {
            StringBuilder keyListBuilder = new StringBuilder();
            keyListBuilder.append("The list of keys : ");
            for (String key : intentExtra.keySet()) {
                keyListBuilder.append("[");
                keyListBuilder.append("'" + key + "'='" + intentExtra.get(key) + "'");
                keyListBuilder.append("], ");
            }
            Log.d("AbstractPlayerReceiver", keyListBuilder.toString());

            // Get player data
            this.context = context;
            String action = intent.getAction();
            Bundle extra = intent.getExtras();

            Log.v("AbstractPlayerReceiver", "Action received was: " + action);

            if ((action == null) || (extra == null)) {
                Log.w("AbstractPlayerReceiver", "Got null action or bundle");
            } else {
                // Load the last saved track
                PlayerPreferences prefs = PlayerPreferences.getInstance(this.context);
                // Seeds the track field from the last saved player, so readPlayer can keep it when
                // the intent carries no track data.
                Player player = prefs.load();
                if (player != null) {
                    track = player.getTrack();
                }

                // Read player content from intent
                player = readPlayer(action, extra);

                // All null ?
                if (player == null) {
                    // Do nothing
                } else {
                    // Restore the saved session data
                    player.setSessionId(prefs.getSessionId());
                    // The session id always comes from preferences and overrides whatever
                    // readPlayer set. This runs after readPlayer, so a session a subclass restored
                    // there is picked up. The package name is replaced only when a session package
                    // is stored.
                    String packageName = prefs.getSessionPackageName();
                    if (packageName != null) {
                        player.setPackageName(packageName);
                    }

                    // Notify listeners
                    List<ListenerRegistry.PlayerListener> listeners = ListenerRegistry.getInstance().getListeners();
                    // Listeners see the player before it is saved, so a load inside a listener
                    // still returns the previous player.
                    for (ListenerRegistry.PlayerListener listener : listeners) {
                        if (listener != null) {
                            listener.onPlayerChanged(player);
                        }
                    }

                    // Save player to SharedPreferences
                    prefs.save(player);

                    // Player paused ?
                    if (!player.isPlaying()) {
                        // A paused player has its session moved to the backup keys. Listeners are
                        // then told with session 0 and a fixed package name, not the player's own.
                        PlayerPreferences.getInstance(this.context).backupSession();

                        // Notify listeners
                        for (ListenerRegistry.PlayerListener listener : listeners) {
                            if (listener != null) {
                                listener.onPlayerStateChanged(0, "com.android.music", false);
                            }
                        }
                    }
                }
            }
        }
    }
}
