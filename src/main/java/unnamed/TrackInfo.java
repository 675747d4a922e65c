/*
 * Plain mutable holder for one track's name, path, duration, number, artist, album and genre.
 */
package unnamed;

public class TrackInfo {

	public String name;
	public String path;
	public long duration;
	public int trackNumber;
	public String artist;
	public String album;
	public String genre;

}
