/*
 * Immutable track value that can be passed between components as a Parcelable: writeToParcel
 * writes title, artist and album id in that order, and CREATOR reads them back in the same order
 * to rebuild the track.
 */
package com.belberio.player.library.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The track a player reports: title and artist may each be null.
 */
public class Track implements Parcelable {

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads follow the write order;
            // reordering either side would swap title and artist.
            return new Track(source.readString(), source.readString(), source.readLong());
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    private final String title;
    private final String artist;
    private final long albumId;

    public Track(String title, String artist, long albumId) {
        this.title = title;
        this.artist = artist;
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeLong(albumId);
    }
}
