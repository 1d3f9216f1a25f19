/*
 * Persists the last Player and the active audio session in one private SharedPreferences file
 * through a process-wide singleton. Receivers save the player after each broadcast. On a pause,
 * backupSession moves the session id and package into backup keys and zeroes them, and
 * restoreSession copies them back when playback resumes. load merges the saved player with the
 * current session fields.
 */
package com.belberio.player.library.logic.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberio.player.library.logic.model.Player;
import com.belberio.player.library.logic.model.Track;

public class PlayerPreferences {

    private static PlayerPreferences instance = null;
    private SharedPreferences prefs = null;

    private PlayerPreferences(Context context) {
        prefs = context.getSharedPreferences("djit.player.library.sharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the file; contexts passed on later calls are ignored.
     */
    public static PlayerPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerPreferences(context);
        }
        return instance;
    }

    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        // This also wipes the active session keys and their backup copies.
        editor.clear();
        editor.commit();
    }

    public void save(Player player) {

        if (player == null) {
            clear();
        } else {
            SharedPreferences.Editor editor = prefs.edit();

            // The session keys are never written here; only backupSession, restoreSession and
            // clear change them.
            editor.putString("PlayerPackageName", player.getPackageName());

            editor.putBoolean("StatePlayer", player.isPlaying());

            Track track = player.getTrack();
            // With no track, the track keys from an earlier save stay in place, so load can return
            // that older track.
            if (track != null) {
                editor.putString("TrackTitle", track.getTitle());
                editor.putString("TrackArtist", track.getArtist());
                editor.putLong("TrackAlbumId", track.getAlbumId());
            }

            editor.commit();
        }
    }

    public Player load() {

        Player player = null;

        // A player is rebuilt if either a saved player or a session package exists; otherwise the
        // result is null.
        if (prefs.contains("PlayerPackageName") || prefs.contains("PlayerPackageNameSessionId")) {

            int sessionId = prefs.getInt("PlayerSessionId", 0);

            // The session package name wins over the saved player's own package name, which is
            // used only when no session package is stored.
            String packageName = prefs.getString("PlayerPackageNameSessionId", null);
            if (packageName == null) {
                packageName = prefs.getString("PlayerPackageName", null);
            }

            boolean isPlaying = prefs.getBoolean("StatePlayer", false);

            Track track = null;
            String titleTrack = prefs.getString("TrackTitle", null);
            String artistTrack = prefs.getString("TrackArtist", null);
            // A missing album id reads as 0; the track is rebuilt only if a title or an artist was
            // stored.
            long albumId = prefs.getLong("TrackAlbumId", 0);
            if (titleTrack != null || artistTrack != null) {
                track = new Track(titleTrack, artistTrack, albumId);
            }

            player = new Player(track, isPlaying, packageName, sessionId);
        }

        return player;
    }

    public void backupSession() {
        SharedPreferences.Editor editor = prefs.edit();

        // The reads see the committed values, so the current session is captured before this same
        // edit overwrites it.
        editor.putString("OLD_PlayerPackageNameSessionId", prefs.getString("PlayerPackageNameSessionId", null));
        editor.putInt("OLD_PlayerSessionId", prefs.getInt("PlayerSessionId", 0));

        editor.putString("PlayerPackageNameSessionId", null);
        editor.putInt("PlayerSessionId", 0);

        editor.commit();
    }

    public void restoreSession() {
        SharedPreferences.Editor editor = prefs.edit();

        // The backup keys are left in place, so later restores bring the same session back each
        // time.
        editor.putString("PlayerPackageNameSessionId", prefs.getString("OLD_PlayerPackageNameSessionId", null));
        editor.putInt("PlayerSessionId", prefs.getInt("OLD_PlayerSessionId", 0));

        editor.commit();
    }

    public String getSessionPackageName() {
        return prefs.getString("PlayerPackageNameSessionId", null);
    }

    public int getSessionId() {
        return prefs.getInt("PlayerSessionId", 0);
    }
}
