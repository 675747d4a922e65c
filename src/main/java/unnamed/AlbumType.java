/*
 * Lists the kinds of album listing; the constants carry no data or behavior.
 */
package unnamed;

public enum AlbumType {
	ALBUM_TYPE_ALL,
	ALBUM_TYPE_UNDER_ARTIST,
	ALBUM_TYPE_UNDER_COMPOSER,
	ALBUM_TYPE_NEW_RELEASE,
	ALBUM_TYPE_SEARCH_ARTIST,
	ALBUM_TYPE_UNDER_GENRE,
}
