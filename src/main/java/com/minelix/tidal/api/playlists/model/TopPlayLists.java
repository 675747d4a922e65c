/*
 * A parcelable page of top playlists: the paging values limit, offset and total are kept as
 * strings, next to a list of playlist-with-count entries. CREATOR rebuilds a page through the
 * Parcel constructor, which mirrors writeToParcel.
 */
package com.minelix.tidal.api.playlists.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopPlayLists  implements Parcelable {

    public String limit;
    public String offset;
    public String totalNumberOfItems;
    /**
     * Written with writeList and read back with readArrayList using PlayListCount's class loader.
     * PlayListCount is Serializable, not Parcelable, so each entry goes through Java
     * serialization. A null list is written as a null marker and reads back as null.
     */
    public List<PlayListCount> items;

    /**
     * Reads limit, offset, totalNumberOfItems and items in the order writeToParcel writes them.
     * Reordering only one side swaps the values.
     */
    public TopPlayLists(Parcel in) {
        this.limit=in.readString();
        this.offset=in.readString();
        this.totalNumberOfItems=in.readString();
        this.items=in.readArrayList(PlayListCount.class.getClassLoader());
    }

    public static final Parcelable.Creator<TopPlayLists> CREATOR = new Parcelable.Creator<TopPlayLists>() {
        @Override
        public TopPlayLists createFromParcel(Parcel in) {
            return new TopPlayLists(in);
        }

        @Override
        public TopPlayLists[] newArray(int size) {
            return new TopPlayLists[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(limit);
        dest.writeString(offset);
        dest.writeString(totalNumberOfItems);
        dest.writeList(items);
    }
}
