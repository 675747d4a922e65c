/*
 * Wrapper pairing an Artists page with the playlist package's User.
 */
package com.minelix.qobuzapi.artist;

import com.minelix.qobuzapi.playlist.User;

public class QobuzArtists {
	public Artists artists;
    public User user;
}
