/*
 * Carries one page of autocomplete results as a Parcelable. Unlike the other search pages, limit,
 * offset and the total are all strings. The Parcel constructor and writeToParcel must stay in
 * step, and CREATOR is how the framework rebuilds an instance.
 */
package com.minelix.tidal.api.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SearchAutocomplete implements Parcelable {
    public String limit;
    public String offset;
    public String totalNumberOfItems;

    public List<AutocompleteItem> items;

    /**
     * Reads three strings and the items in the order writeToParcel writes them; keep both sides in step when
     * adding or moving fields.
     */
    public SearchAutocomplete(Parcel in) {
        limit = in.readString();
        offset = in.readString();
        totalNumberOfItems = in.readString();
        // AutocompleteItem is Serializable rather than Parcelable, so each list element travels
        // through Java serialization inside the parcel; its class loader is needed to resolve that
        // class on read.
        items = in.readArrayList(AutocompleteItem.class.getClassLoader());
    }

    public static final Creator<SearchAutocomplete> CREATOR = new Creator<SearchAutocomplete>() {
        @Override
        public SearchAutocomplete createFromParcel(Parcel in) {
            return new SearchAutocomplete(in);
        }

        @Override
        public SearchAutocomplete[] newArray(int size) {
            return new SearchAutocomplete[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, hence zero.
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
