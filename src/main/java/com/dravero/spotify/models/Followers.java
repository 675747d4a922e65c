package com.dravero.spotify.models;

/**
 * How many follow a user or playlist.
 */
public class Followers {
    public String href;
    public int total;
}
