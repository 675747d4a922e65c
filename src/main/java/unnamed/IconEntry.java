/*
 * Holds an icon as either a Drawable or a Bitmap alongside a label passed to setNameAndSection;
 * each constructor fills at most one icon form, leaving the other null and position at 0.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class IconEntry extends IndexedItem {
    public int position;
    public Bitmap bitmap;
    public Drawable drawable;

    public IconEntry(Drawable icon, String label) {
        this.drawable = icon;
        this.setNameAndSection(label);
    }

    public IconEntry(String label) {
        this.drawable = null;
        this.setNameAndSection(label);
    }

    public IconEntry(Bitmap icon, String label) {
        this.bitmap = icon;
        this.setNameAndSection(label);
    }

}
