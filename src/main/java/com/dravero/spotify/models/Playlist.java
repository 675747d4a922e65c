/*
 * Adds description, followers, paged playlist tracks and a snapshot id to the playlist base.
 */
package com.dravero.spotify.models;

public class Playlist extends PlaylistBase {

    public String description;
    public Followers followers;
    public Pager<PlaylistTrack> tracks;
    public String snapshot_id;

}
