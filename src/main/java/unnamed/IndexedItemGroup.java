/*
 * Groups a list of TrackInfo entries under an integer group id.
 */
package unnamed;

import java.util.List;

public class IndexedItemGroup {
    public int groupId;
    public List<TrackInfo> items;
}
