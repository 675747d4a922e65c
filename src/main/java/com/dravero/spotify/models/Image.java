package com.dravero.spotify.models;

/**
 * A picture of an album, playlist, user or category.
 */
public class Image {
    public Integer height;
    public String url;
    public Integer width;
}
