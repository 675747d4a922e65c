/*
 * Wrapper whose only field holds one Albums page.
 */
package com.minelix.qobuzapi.album;

public class QobuzAlbums {
	public Albums albums;
}
