/*
 * Pairs the query string with one page per result kind, albums, tracks, playlists, artists and
 * focus; unfilled kinds stay null.
 */
package com.minelix.qobuzapi.catalog;

import com.minelix.qobuzapi.album.Albums;
import com.minelix.qobuzapi.focus.Focuses;
import com.minelix.qobuzapi.playlist.Playlists;
import com.minelix.qobuzapi.track.Tracks;

public class SearchInfo {
	public String query;
	public Albums  albums;
	public Tracks  tracks;
    public Playlists playlists;
	public Artists artists;
    public Focuses focus;
}
