/*
 * Holds a page of full tracks in its single tracks field.
 */
package com.dravero.spotify.models;

public class TracksPager {

    public Pager<Track> tracks;

}
