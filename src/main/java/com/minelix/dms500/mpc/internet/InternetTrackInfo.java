/*
 * Holds one track decoded by Gson from JSON, with its nested artist and album objects decoded the
 * same way.
 */
package com.minelix.dms500.mpc.internet;

import java.io.Serializable;

public class InternetTrackInfo implements Serializable {
    public int index;
    public String uuid;
    public String title;
    public String added_at;
    public int duration_ms;

    public InternetArtistInfo artist;
    public InternetAlbumInfo album;
    public String audioQuality;
}
