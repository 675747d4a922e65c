/*
 * Pairs a track with its play count, which is kept as text; Serializable so TopTracks can parcel
 * its items.
 */
package com.minelix.tidal.api.track_play.model;

public class TrackCount implements java.io.Serializable {

    public Track track;
    public String playCount;

}
