/*
 * Holds one page of a user's most-played tracks as TrackCount items with limit, offset and total
 * count, written and read in the same field order.
 */
package com.minelix.tidal.api.track_play.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopTracks implements Parcelable {

    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<TrackCount> items;


    /**
     * Read order mirrors writeToParcel: limit, offset, totalNumberOfItems, items.
     */
    public TopTracks(Parcel in) {
        limit = in.readInt();
        offset = in.readInt();
        totalNumberOfItems = in.readInt();
        // TrackCount is Serializable, not Parcelable, so each entry is written and read as a
        // serialized object, resolved through this class loader.
        items = in.readArrayList(TrackCount.class.getClassLoader());
    }

    public static final Creator<TopTracks> CREATOR = new Creator<TopTracks>() {
        @Override
        public TopTracks createFromParcel(Parcel source) {
            return new TopTracks(source);
        }

        @Override
        public TopTracks[] newArray(int size) {
            return new TopTracks[size];
        }
    };

    @Override
    public int describeContents() {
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
