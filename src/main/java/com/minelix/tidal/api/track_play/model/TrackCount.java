package com.minelix.tidal.api.track_play.model;

/**
 * Pairs a track with its play count, held as a String.
 */
public class TrackCount {

    public Track track;
    public String playCount;

}
