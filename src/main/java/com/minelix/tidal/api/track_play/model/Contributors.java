/*
 * Holds one page of track contributors, with limit, offset and total count alongside the items,
 * and passes it between components as a Parcel.
 */
package com.minelix.tidal.api.track_play.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Contributors implements Parcelable {

    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<Contributor> items;


    /**
     * Reads limit, offset, totalNumberOfItems and items in the order writeToParcel writes them.
     */
    public Contributors(Parcel in) {
        limit = in.readInt();
        offset = in.readInt();
        totalNumberOfItems = in.readInt();
        // Items come back through readArrayList with Contributor's class loader, so each entry
        // must be deserializable with it.
        items = in.readArrayList(Contributor.class.getClassLoader());
    }

    public static final Creator<Contributors> CREATOR = new Creator<Contributors>() {
        @Override
        public Contributors createFromParcel(Parcel source) {
            return new Contributors(source);
        }

        @Override
        public Contributors[] newArray(int size) {
            return new Contributors[size];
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
        // writeList accepts a null list and the reader then gets null back, so a null items field
        // stays null after a round trip.
        dest.writeList(items);
    }
}
