/*
 * Two ways of listing artists: all of them, or only those under a genre.
 */
package unnamed;

public enum ArtistType {
    ARTIST_TYPE_ALL,
    ARTIST_TYPE_UNDER_GENRE;

    private ArtistType(){}
}
