/*
 * Adds only a track summary to the playlist base, not paged tracks.
 */
package com.dravero.spotify.models;

public class PlaylistSimple extends PlaylistBase {

    public PlaylistTracksInformation tracks;

}
