/*
 * Holds a page of simplified playlists in its single playlists field.
 */
package com.dravero.spotify.models;

public class PlaylistsPager {

    public Pager<PlaylistSimple> playlists;

}
