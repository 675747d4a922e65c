package com.minelix.tidal.api.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 网络歌曲top排行榜单
 */
public class TopAlbums implements Parcelable {

    public int limit;

    public int offset;

    public int totalNumberOfItems;

    public List<AlbumCount> items;

    /**
     * Reads limit, offset, totalNumberOfItems and items in the same order that writeToParcel writes
     * them.
     */
    public TopAlbums(Parcel in) {
        limit = in.readInt();
        offset = in.readInt();
        totalNumberOfItems = in.readInt();
        items = in.readArrayList(AlbumCount.class.getClassLoader());
    }

    /**
     * Keep this order matched to the constructor above, or each value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        dest.writeInt(offset);
        dest.writeInt(totalNumberOfItems);
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopAlbums> CREATOR = new Creator<TopAlbums>() {
        @Override
        public TopAlbums createFromParcel(Parcel in) {
            return new TopAlbums(in);
        }

        @Override
        public TopAlbums[] newArray(int size) {
            return new TopAlbums[size];
        }
    };
}
