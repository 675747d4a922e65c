package unnamed;

import java.util.Comparator;

/**
 * Orders indexed rows by their section title (the upper-cased sort key), with the "#" section
 * (names that start with no letter) last.
 */
public class GenreCache implements Comparator<IndexedItem> {
    @Override
    public int compare(IndexedItem a, IndexedItem b) {
        boolean aOther = "#".equals(a.getSectionTitle());
        boolean bOther = "#".equals(b.getSectionTitle());
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        return a.getSectionTitle().compareTo(b.getSectionTitle());
    }
}
