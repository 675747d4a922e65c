/*
 * Holds one album entry decoded by Gson from a JSON object in InternetAlbumInfoList, which also
 * sets index to the album's absolute position in the paged result.
 */
package com.minelix.dms500.mpc.internet;

import java.io.Serializable;

public class InternetAlbumInfo implements Serializable {

    public int index;
    public String uuid = "";

    public String title = "";
    public String cover = "";
    public String added_at = "";

    public String first_song = "";

    public boolean isArtistCover = false;

    public InternetArtistInfo artist;

    public String audioQuality = "";

    public String release_date = "";
    public String folder = "";
    public int searchindex;
}
