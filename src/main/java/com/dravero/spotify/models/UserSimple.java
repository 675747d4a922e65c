package com.dravero.spotify.models;

/**
 * The public part of a Spotify user.
 */
public class UserSimple {
    public String href;
    public String id;
    public String type;
    public String uri;
}
