/*
 * Holds a user's subscription state as parsed from the server, and can travel between Android
 * components as a Parcelable. The Parcel constructor and CREATOR rebuild an object from the values
 * that writeToParcel stores.
 */
package com.minelix.tidal.api.users.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionInfo implements Parcelable
{
    public String validUntil;
    public String status;
    public String highestSoundQuality;
    public boolean premiumAccess;
    public boolean canGetTrial;
    public Subscription subscription;

    /**
     * The reads must follow the same order and types as writeToParcel: three strings, then two
     * bytes.
     */
    public SubscriptionInfo(Parcel in)
    {
        validUntil = in.readString();
        status = in.readString();
        highestSoundQuality = in.readString();
        premiumAccess = in.readByte() != 0;
        canGetTrial = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(validUntil);
        dest.writeString(status);
        dest.writeString(highestSoundQuality);
        // A boolean is stored as one byte, 1 for true and 0 for false, and read back as nonzero
        // meaning true.
        dest.writeByte((byte) (premiumAccess ? 1 : 0));
        dest.writeByte((byte) (canGetTrial ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<SubscriptionInfo> CREATOR = new Creator<SubscriptionInfo>()
    {
        @Override
        public SubscriptionInfo createFromParcel(Parcel in)
        {
            return new SubscriptionInfo(in);
        }

        @Override
        public SubscriptionInfo[] newArray(int size)
        {
            return new SubscriptionInfo[size];
        }
    };

    /**
     * A non-static inner class, so each instance is tied to an enclosing SubscriptionInfo.
     */
    public class Subscription
    {
        public String type;
        public String offlineGracePeriod;
    }
}
