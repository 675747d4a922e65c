package com.dravero.spotify.models;

import java.util.List;

/**
 * One page of a Spotify Web API list.
 */
public class Pager<T> {
    public String href;
    public List<T> items;
    public int limit;
    public String next;
    public int offset;
    public String previous;
    public int total;
}
