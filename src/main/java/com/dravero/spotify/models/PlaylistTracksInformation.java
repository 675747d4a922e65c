package com.dravero.spotify.models;

/**
 * Where a playlist's tracks are, and how many it has.
 */
public class PlaylistTracksInformation {
    public String href;
    public int total;
}
