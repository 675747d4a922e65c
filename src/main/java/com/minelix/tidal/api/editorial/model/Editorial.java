/*
 * Holds one editorial entry (a name, a path, an image string and five flags for which content
 * kinds it has) and lets Android pass it between components as a Parcel. The fields are written
 * and read in one fixed order.
 */
package com.minelix.tidal.api.editorial.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Editorial implements Parcelable {
    public String name;
    public String path;
    public boolean hasPlaylists;
    public boolean hasArtists;
    public boolean hasAlbums;
    public boolean hasTracks;
    public boolean hasVideos;
    public String image;

    public static final Creator<Editorial> CREATOR = new Creator<Editorial>() {
        @Override
        public Editorial createFromParcel(Parcel in) {
            return new Editorial(in);
        }

        @Override
        public Editorial[] newArray(int size) {
            return new Editorial[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Swapping any two would
     * scramble every instance that crosses a Parcel. A flag comes back true for any nonzero byte,
     * not only for 1.
     */
    public Editorial(Parcel in) {
        name = in.readString();
        path = in.readString();
        hasPlaylists = in.readByte() != 0;
        hasArtists = in.readByte() != 0;
        hasAlbums = in.readByte() != 0;
        hasTracks = in.readByte() != 0;
        hasVideos = in.readByte() != 0;
        image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        // Each boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (hasPlaylists ? 1 : 0));
        dest.writeByte((byte) (hasArtists ? 1 : 0));
        dest.writeByte((byte) (hasAlbums ? 1 : 0));
        dest.writeByte((byte) (hasTracks ? 1 : 0));
        dest.writeByte((byte) (hasVideos ? 1 : 0));
        dest.writeString(image);
    }
}
