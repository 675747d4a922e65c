/*
 * Plain holder of one track's fields, named after their JSON keys.
 */
package com.dravero.spotify.models;

/**
 * A track without its album.
 */
public class TrackSimple {
    public int disc_number;
    /**
     * The track's length in milliseconds, held as a long.
     */
    public long duration_ms;
    public boolean explicit;
    public String href;
    public String id;
    public String name;
    public String preview_url;
    public int track_number;
    public String type;
    public String uri;
}
