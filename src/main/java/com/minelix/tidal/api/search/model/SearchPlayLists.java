/*
 * Carries one page of playlist search results as a Parcelable, with limit and offset as strings
 * but the total as an int. The Parcel constructor reads exactly what writeToParcel writes, and the
 * framework uses CREATOR to rebuild instances.
 */
package com.minelix.tidal.api.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.minelix.tidal.api.playlists.model.PlayList;

import java.util.List;

public class SearchPlayLists implements Parcelable {
    public String limit;
    public String offset;
    public int totalNumberOfItems;

    public List<PlayList> items;


    /**
     * Read order and types must mirror writeToParcel: string, string, int, list. Any mismatch shifts
     * every later value.
     */
    public SearchPlayLists(Parcel in) {
        limit = in.readString();
        offset = in.readString();
        totalNumberOfItems = in.readInt();
        // PlayList's class loader is passed so each element's class can be resolved when the list
        // is read back.
        items = in.readArrayList(PlayList.class.getClassLoader());
    }

    public static final Creator<SearchPlayLists> CREATOR = new Creator<SearchPlayLists>() {
        @Override
        public SearchPlayLists createFromParcel(Parcel in) {
            return new SearchPlayLists(in);
        }

        @Override
        public SearchPlayLists[] newArray(int size) {
            return new SearchPlayLists[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: nothing written needs special handling such as file descriptors.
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
