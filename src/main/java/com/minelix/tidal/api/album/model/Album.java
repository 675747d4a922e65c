/*
 * Carries an album's metadata, its main artist and its artist list, and lets it travel between
 * Android components as a Parcelable or be stored as a Java Serializable. The Parcel constructor
 * and writeToParcel must list the fields in the same order and with the same types, since a Parcel
 * holds no field names; CREATOR calls that constructor when a Parcel is read back.
 */
package com.minelix.tidal.api.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.minelix.tidal.api.artist.model.Artist;

import java.util.List;

public class Album implements Parcelable, java.io.Serializable {
    public String id;

    public String title;

    public int duration;

    public boolean allowStreaming;

    public boolean streamReady;

    public String streamStartDate;

    public boolean premiumStreamingOnly;

    public int numberOfTracks;

    public int numberOfVolumes;

    public String releaseDate;

    public String copyright;

    public String type;

    public String url;

    public String version;

    public String cover;

    public boolean explicit;

    public Artist artist;

    public List<Artist> artists;

    /**
     * Reads each field in the exact order writeToParcel writes it; a boolean comes back from one
     * byte, where any nonzero byte means true.
     */
    public Album(Parcel in) {
        id = in.readString();
        title = in.readString();
        duration = in.readInt();
        allowStreaming = in.readByte() != 0;
        streamReady = in.readByte() != 0;
        streamStartDate = in.readString();
        premiumStreamingOnly = in.readByte() != 0;
        numberOfTracks = in.readInt();
        numberOfVolumes = in.readInt();
        releaseDate = in.readString();
        copyright = in.readString();
        type = in.readString();
        url = in.readString();
        version = in.readString();
        cover = in.readString();
        explicit = in.readByte() != 0;
        // Must stay in step with writeSerializable below; the cast assumes the stored object is an
        // Artist.
        artist = (Artist) in.readSerializable();
        artists = in.readArrayList(Artist.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(duration);
        // Each boolean is stored as one byte, 1 or 0, matching the != 0 checks in the constructor.
        dest.writeByte((byte) (allowStreaming ? 1 : 0));
        dest.writeByte((byte) (streamReady ? 1 : 0));
        dest.writeString(streamStartDate);
        dest.writeByte((byte) (premiumStreamingOnly ? 1 : 0));
        dest.writeInt(numberOfTracks);
        dest.writeInt(numberOfVolumes);
        dest.writeString(releaseDate);
        dest.writeString(copyright);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(version);
        dest.writeString(cover);
        dest.writeByte((byte) (explicit ? 1 : 0));
        dest.writeSerializable(artist);
        dest.writeList(artists);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild Album instances from a Parcel.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
