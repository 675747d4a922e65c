/*
 * Carries one page of track search results (three int counters and the tracks) as a Parcelable.
 * writeToParcel and the Parcel constructor must use the same order and types, and CREATOR is the
 * framework's way to rebuild an instance.
 */
package com.minelix.tidal.api.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.minelix.tidal.api.track_play.model.Track;

import java.util.List;

public class SearchTracks implements Parcelable {

    public int limit;
    public int offset;
    public int totalNumberOfItems;

    public List<Track> items;

    /**
     * Reads three ints and the items in the order writeToParcel writes them: limit, offset, total, items.
     */
    public SearchTracks(Parcel in) {
        limit = in.readInt();
        offset = in.readInt();
        totalNumberOfItems = in.readInt();
        // Track's class loader is supplied so list elements of that class can be found on read.
        items = in.readArrayList(Track.class.getClassLoader());
    }

    public static final Creator<SearchTracks> CREATOR = new Creator<SearchTracks>() {
        @Override
        public SearchTracks createFromParcel(Parcel in) {
            return new SearchTracks(in);
        }

        @Override
        public SearchTracks[] newArray(int size) {
            return new SearchTracks[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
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
