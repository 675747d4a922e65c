/*
 * Plain holder of an album's fields, each public field named after its key in the API's JSON.
 */
package com.dravero.spotify.models;

import java.util.List;

/**
 * An album without its tracks.
 */
public class AlbumSimple {
    /**
     * Kept as a string, exactly as the API sends it.
     */
    public String album_type;
    public String href;
    public String id;
    public List<Image> images;
    public String name;
    public String type;
    public String uri;
}
