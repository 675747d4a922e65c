/*
 * Pairs one playlist with its play count; both serialize together.
 */
package com.minelix.tidal.api.playlists.model;

public class PlayListCount implements java.io.Serializable {
    public PlayList playlist;

    public String playCount;

}
