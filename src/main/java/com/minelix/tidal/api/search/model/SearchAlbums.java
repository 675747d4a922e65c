/*
 * Carries one page of album search results (limit, offset, total count and the albums) so Android
 * can pass it between components as a Parcelable. writeToParcel and the Parcel constructor mirror
 * each other field by field, and the framework rebuilds instances through CREATOR.
 */
package com.minelix.tidal.api.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.minelix.tidal.api.album.model.Album;

import java.util.List;

public class SearchAlbums implements Parcelable{
    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<Album> items;

    /**
     * Reads the fields in the order writeToParcel writes them: limit, offset, total, items. Changing one
     * side without the other shifts every later value.
     */
    public SearchAlbums(Parcel in) {
        limit = in.readInt();
        offset = in.readInt();
        totalNumberOfItems = in.readInt();
        // Album's class loader lets the parcel locate the Album class while reading each list
        // element.
        items = in.readArrayList(Album.class.getClassLoader());
    }

    public static final Creator<SearchAlbums> CREATOR = new Creator<SearchAlbums>() {
        @Override
        public SearchAlbums createFromParcel(Parcel in) {
            return new SearchAlbums(in);
        }

        @Override
        public SearchAlbums[] newArray(int size) {
            return new SearchAlbums[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        dest.writeInt(offset);
        dest.writeInt(totalNumberOfItems);
        dest.writeList(items);
    }
}
