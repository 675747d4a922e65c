/*
 * Holds a stream or offline URL for one track together with its sound quality, key, remaining play
 * time and track id, and crosses component boundaries as a Parcel.
 */
package com.minelix.tidal.api.track_play.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackStream implements Parcelable {

    public int playTimeLeftInMinutes;
    public String url;
    public String soundQuality;
    public String encryptionKey;
    public int trackId;

    /**
     * Reads int, string, string, string, int, the exact order that writeToParcel writes them.
     */
    public TrackStream(Parcel in) {
        playTimeLeftInMinutes = in.readInt();
        url = in.readString();
        soundQuality = in.readString();
        encryptionKey = in.readString();
        trackId = in.readInt();
    }

    public static final Creator<TrackStream> CREATOR = new Creator<TrackStream>() {
        @Override
        public TrackStream createFromParcel(Parcel source) {
            return new TrackStream(source);
        }

        @Override
        public TrackStream[] newArray(int size) {
            return new TrackStream[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playTimeLeftInMinutes);
        dest.writeString(url);
        dest.writeString(soundQuality);
        dest.writeString(encryptionKey);
        dest.writeInt(trackId);
    }
}
