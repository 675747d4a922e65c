package com.minelix.tidal.api.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.minelix.tidal.api.artist.model.Artist;

import java.util.List;

/**
 * Unlike SearchAlbums, limit and offset are strings here, so they go through readString and
 * writeString; only the total is an int.
 */
public class SearchArtists implements Parcelable{
    public String limit;
    public String offset;
    public int totalNumberOfItems;
    public List<Artist> items;


    /**
     * The order must mirror writeToParcel: two strings, an int, then the items. Reading a string where an int
     * was written misaligns the rest of the parcel.
     */
    public SearchArtists(Parcel in) {
        limit = in.readString();
        offset = in.readString();
        totalNumberOfItems = in.readInt();
        items = in.readArrayList(Artist.class.getClassLoader());
    }

    public static final Creator<SearchArtists> CREATOR = new Creator<SearchArtists>() {
        @Override
        public SearchArtists createFromParcel(Parcel in) {
            return new SearchArtists(in);
        }

        @Override
        public SearchArtists[] newArray(int size) {
            return new SearchArtists[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(limit);
        dest.writeString(offset);
        dest.writeInt(totalNumberOfItems);
        dest.writeList(items);
    }
}
