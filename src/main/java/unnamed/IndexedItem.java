/*
 * Holds a display name together with the section heading used to group it in an indexed list.
 */
package unnamed;

import android.text.TextUtils;

public class IndexedItem {
    public String name;
    public int sortKey;
    public String sectionTitle;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    /**
     * Stores the name and derives the heading from the string AppUtils.toPinyin returns. If that
     * string's first character, upper-cased, is A–Z, the heading is the whole string upper-cased.
     * Otherwise, including for a null or empty name, the heading is "#".
     */
    public void setNameAndSection(String name) {
        String firstChar;
        String sortKey;
        setName(name);
        AppUtils player = AppUtils.getInstance();
        if (!TextUtils.isEmpty(name)) {
            sortKey = player.toPinyin(name);
            if (sortKey.length() > 0) {
                firstChar = sortKey.substring(0, 1).toUpperCase();
            } else {
                firstChar = "";
            }
        } else {
            sortKey = "";
            firstChar = "";
        }
        if (firstChar.matches("[A-Z]")) {
            setSectionTitle(sortKey.toUpperCase());
        } else {
            setSectionTitle("#");
        }
    }

    public String getSectionTitle() {
        return this.sectionTitle;
    }
}
