/*
 * Models one track returned by the API, including its album, main artist and artist list, and is
 * both Parcelable and Serializable. The Parcel form writes fields in a fixed order: booleans as
 * single bytes, album as a nested Parcelable, artist as a serialized object and artists as a list.
 * The Parcel constructor reads them back in exactly that order, so any new field must be added at
 * the same position in both.
 */
package com.minelix.tidal.api.track_play.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.minelix.tidal.api.album.model.Album;
import com.minelix.tidal.api.artist.model.Artist;

import java.util.List;

public class Track implements Parcelable, java.io.Serializable {

    public String id;
    public String title;
    public int duration;
    public boolean allowStreaming;
    public boolean streamReady;
    public String streamStartDate;
    public boolean premiumStreamingOnly;
    public int trackNumber;
    public int volumeNumber;
    public String version;
    public int popularity;
    public String copyright;
    public String url;
    public boolean explicit;
    public Artist artist;
    public Album album;
    public String audioQuality;
    public List<Artist> artists;

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public Track(Parcel in) {
        id = in.readString();
        title = in.readString();
        duration = in.readInt();
        // A byte reads as true when nonzero, matching the 1 or 0 that writeToParcel writes.
        allowStreaming = in.readByte() != 0;
        streamReady = in.readByte() != 0;
        streamStartDate = in.readString();
        premiumStreamingOnly = in.readByte() != 0;
        trackNumber = in.readInt();
        volumeNumber = in.readInt();
        version = in.readString();
        popularity = in.readInt();
        copyright = in.readString();
        url = in.readString();
        explicit = in.readByte() != 0;
        // Album is read before artist even though artist is declared first; the read order has to
        // follow writeToParcel, not the field declarations.
        album = in.readParcelable(Album.class.getClassLoader());
        audioQuality = in.readString();
        // The cast assumes the serialized value is an Artist; an artist written as null comes back
        // null.
        artist = (Artist) in.readSerializable();
        artists = in.readArrayList(Artist.class.getClassLoader());
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeByte((byte) (allowStreaming ? 1 : 0));
        dest.writeByte((byte) (streamReady ? 1 : 0));
        dest.writeString(streamStartDate);
        dest.writeByte((byte) (premiumStreamingOnly ? 1 : 0));
        dest.writeInt(trackNumber);
        dest.writeInt(volumeNumber);
        dest.writeString(version);
        dest.writeInt(popularity);
        dest.writeString(copyright);
        dest.writeString(url);
        dest.writeByte((byte) (explicit ? 1 : 0));
        // flags are forwarded, so the nested album sees the same write flags as this track.
        dest.writeParcelable(album, flags);
        dest.writeString(audioQuality);
        dest.writeSerializable(artist);
        dest.writeList(artists);
    }
}
