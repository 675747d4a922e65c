package com.dravero.spotify.models;

import java.util.Map;

public class Track extends TrackSimple {

    /**
     * The album on which the track appears.
     */
    public AlbumSimple album;

    /**
     * Boxed Integer, so popularity stays null when absent, unlike int.
     */
    public Integer popularity;

    public Map<String, String> external_ids;

}
