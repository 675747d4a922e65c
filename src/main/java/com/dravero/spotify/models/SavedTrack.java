/*
 * Pairs a track with the text of when it was added.
 */
package com.dravero.spotify.models;

public class SavedTrack {
    public String added_at;
    public Track track;
}
