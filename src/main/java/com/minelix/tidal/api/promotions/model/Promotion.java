/*
 * A parcelable promotion entry holding header texts, image references, group, type and a featured
 * flag. The constructor reads the fields in exactly the order writeToParcel writes them, starting
 * with imageURL. CREATOR rebuilds instances through that constructor.
 */
package com.minelix.tidal.api.promotions.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Promotion implements Parcelable {

    public String artifactId;
    public String type;
    public String text;
    public String created;
    public String header;
    public String subHeader;
    public String group;
    public String shortHeader;
    public String shortSubHeader;
    public String standaloneHeader;
    public String imageId;
    public boolean featured;

    public String imageURL;

    /**
     * A new field needs its read and its write at the same position on both sides; otherwise every
     * later field shifts into the wrong slot.
     */
    public Promotion(Parcel in) {
        imageURL = in.readString();
        artifactId = in.readString();
        type = in.readString();
        text = in.readString();
        created = in.readString();
        header = in.readString();
        subHeader = in.readString();
        group = in.readString();
        shortHeader = in.readString();
        shortSubHeader = in.readString();
        standaloneHeader = in.readString();
        imageId = in.readString();
        // Featured travels as a single byte, written as 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        featured = in.readByte() != 0;
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageURL);
        dest.writeString(artifactId);
        dest.writeString(type);
        dest.writeString(text);
        dest.writeString(created);
        dest.writeString(header);
        dest.writeString(subHeader);
        dest.writeString(group);
        dest.writeString(shortHeader);
        dest.writeString(shortSubHeader);
        dest.writeString(standaloneHeader);
        dest.writeString(imageId);
        dest.writeByte((byte) (featured ? 1 : 0));
    }
}
