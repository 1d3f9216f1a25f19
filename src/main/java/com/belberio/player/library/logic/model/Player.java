/*
 * Holds a snapshot of one music player: its current track, whether it is playing, its package name
 * and its audio session id. It flattens that snapshot into a Parcel and rebuilds it from one.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: package name,
 * track, playing byte, then session id.
 */
package com.belberio.player.library.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Player implements Parcelable {

    public static final Creator CREATOR = new Creator() {
        @Override
        public Player createFromParcel(Parcel source) {
            return createPlayer(source);
        }

        @Override
        public Player[] newArray(int size) {
            return createPlayerArray(size);
        }

        public Player createPlayer(Parcel parcel) {
            return new Player(parcel);
        }

        public Player[] createPlayerArray(int size) {
            return new Player[size];
        }
    };

    /**
     * Current Track
     */
    private final Track track;

    /**
     * Player is playing or not
     */
    private final boolean playing;

    private String packageName;
    private int sessionId;

    public Player(Parcel parcel) {
        packageName = parcel.readString();
        track = parcel.readParcelable(Track.class.getClassLoader());
        // writeToParcel only ever writes 0 or 1, and any byte other than 1 reads as not playing.
        playing = parcel.readByte() == 1;
        sessionId = parcel.readInt();
    }

    /**
     * Constructor
     *
     * @param track       : Current Track
     * @param playing     : Player is playing or not
     * @param packageName : Player's ID (the package name of the active app)
     */
    public Player(Track track, boolean playing, String packageName) {
        // sessionId is not set here, so it stays 0 until setSessionId is called, as onReceive
        // does.
        this.track = track;
        this.playing = playing;
        this.packageName = packageName;
    }

    /**
     * PlayerPreferences.load uses this constructor because the stored session id is already known
     * there.
     */
    public Player(Track track, boolean playing, String packageName, int sessionId) {
        this.track = track;
        this.playing = playing;
        this.packageName = packageName;
        this.sessionId = sessionId;
    }

    public Track getTrack() {
        return track;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        // Track is written as a nested Parcelable and read back with Track's class loader in the
        // Parcel constructor.
        dest.writeParcelable(track, flags);
        dest.writeByte((byte) (playing ? 1 : 0)); //if myBoolean == true, byte == 1
        dest.writeInt(sessionId);
    }
}
