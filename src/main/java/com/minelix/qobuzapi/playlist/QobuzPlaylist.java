/*
 * Wrapper pairing a Playlists page with a User.
 */
package com.minelix.qobuzapi.playlist;

public class QobuzPlaylist {
	public Playlists playlists;
    public User user;
}
