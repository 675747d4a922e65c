/*
 * Wrapper whose only field holds a Genres page.
 */
package com.minelix.qobuzapi.genre;

public class QobuzGenre {
	public Genres genres;
}
