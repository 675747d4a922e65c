/*
 * Carries one login session's identifiers and passes them between Android components as a Parcel.
 * writeToParcel and the Parcel constructor handle the same five fields in the same order, so the
 * two must change together; after unparcelling, client is left null.
 */
package com.minelix.tidal.api.sessions.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionInfo implements Parcelable {

    public String sessionId;
    public int userId;
    public String countryCode;
    public int channelId;
    public int partnerId;
    public Client client;


    @Override
    public String toString()
    {
        // Concatenates every field, client included, one per line, for logging.
        return "sessionId = " + sessionId + ",\n userId = " + userId + ",\n countryCode = "+countryCode+",\n channelId = "+channelId+
                ",\n partnerId = " +partnerId+",\n client = "+client;
    }

    // client is not part of the parcel
    public SessionInfo(Parcel in) {
        sessionId = in.readString();
        userId = in.readInt();
        countryCode = in.readString();
        channelId = in.readInt();
        partnerId = in.readInt();
    }

    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel source) {
            return new SessionInfo(source);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the constructor's reads: string, int, string, int, int.
        dest.writeString(sessionId);
        dest.writeInt(userId);
        dest.writeString(countryCode);
        dest.writeInt(channelId);
        dest.writeInt(partnerId);
    }
}
