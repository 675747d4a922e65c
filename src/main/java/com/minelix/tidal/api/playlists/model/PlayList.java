/*
 * A serializable record of one playlist, sent whole through Java serialization. Counts, duration
 * and timestamps are kept as strings, as received; only the creator is nested, and publicPlaylist
 * is a boolean.
 */
package com.minelix.tidal.api.playlists.model;

public class PlayList implements java.io.Serializable {
    public String uuid;

    public String title;

    public String numberOfTracks;

    public  String duration;

    public String type;

    public String image;

    public Creator creator;

    public boolean publicPlaylist;
    public String created;

    public String lastUpdated;

    public String description;

    public String url;
}
