package com.minelix.tidal.api.artist.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopArtists implements Parcelable {

    public String limit;
    public String offset;
    public String totalNumberOfItems;
    public List<ArtistCount> items;

    /**
     * Reads in the same order writeToParcel writes: limit, offset, totalNumberOfItems, items.
     */
    public TopArtists(Parcel in) {
        limit = in.readString();
        offset = in.readString();
        totalNumberOfItems = in.readString();
        items = in.readArrayList(ArtistCount.class.getClassLoader());
    }

    public static final Creator<TopArtists> CREATOR = new Creator<TopArtists>() {
        @Override
        public TopArtists createFromParcel(Parcel in) {
            return new TopArtists(in);
        }

        @Override
        public TopArtists[] newArray(int size) {
            return new TopArtists[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three paging strings and the items are written, and their order must match the
        // Parcel constructor.
        dest.writeString(limit);
        dest.writeString(offset);
        dest.writeString(totalNumberOfItems);
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
