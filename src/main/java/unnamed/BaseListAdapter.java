package unnamed;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters whose rows are IndexedItems: finds the first row of a letter's
 * section for the A-Z side bar.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /**
     * Returns the position of the first row whose section title starts with the given letter, or
     * -1 when no row does.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String title = ((IndexedItem) getItem(i)).getSectionTitle();
            if (title.length() > 0 && title.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
