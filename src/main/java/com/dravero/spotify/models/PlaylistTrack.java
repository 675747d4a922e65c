/*
 * Pairs a track with when it was added and by which user.
 */
package com.dravero.spotify.models;

public class PlaylistTrack {

    public String added_at;
    public UserSimple added_by;

    public Track track;

}
