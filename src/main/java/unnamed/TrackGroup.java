/*
 * Holds a position paired with a list of track data, with no behaviour.
 */
package unnamed;

import java.util.List;

public class TrackGroup {
	public int position;
	public List<TrackData> tracks;
}
