/*
 * Menu row built on IconEntry that adds text, counter, flag, rank and position fields. Each
 * constructor first resets subtitle, detail and extra to "" and flags to 0, then overwrites only
 * the fields it takes. Fields a constructor does not take stay at those defaults, or at 0 for
 * count, rank and position2.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class MenuItem2 extends IconEntry {
    public int count;
    public String detail;
    public String extra;
    public int flags;
    public int position2;
    public int rank;
    public String subtitle;

    /**
     * The only constructor that stores a position and takes no icon; it also assigns the inherited
     * name field again after super(name).
     */
    public MenuItem2(int pos , String name , String subtitle) {
        super(name);
        this.subtitle = "";
        this.flags = 0;
        this.detail = "";
        this.extra = "";
        this.position2 = pos;
        this.name = name;
        this.subtitle = subtitle;
    }

    public MenuItem2(Drawable iconDraw , String name , String subtitle) {
        super(iconDraw , name);
        this.subtitle = "";
        this.flags = 0;
        this.detail = "";
        this.extra = "";
        this.subtitle = subtitle;
    }

    /**
     * Sets flags but leaves detail and extra empty.
     */
    public MenuItem2(Drawable iconDraw , String name , String subtitle , int flags) {
        super(iconDraw , name);
        this.subtitle = "";
        this.flags = 0;
        this.detail = "";
        this.extra = "";
        this.subtitle = subtitle;
        this.flags = flags;
    }

    public MenuItem2(Drawable iconDraw , String name , String subtitle , int flags , String detail
            , String extra) {
        super(iconDraw , name);
        this.subtitle = "";
        this.flags = 0;
        this.detail = "";
        this.extra = "";
        this.subtitle = subtitle;
        this.flags = flags;
        this.detail = detail;
        this.extra = extra;
    }

    /**
     * Takes a count but not flags, so flags stays 0; the next constructor also sets rank.
     */
    public MenuItem2(Drawable iconDraw , String name , int count , String subtitle , String detail ,
              String extra) {
        super(iconDraw , name);
        this.subtitle = "";
        this.flags = 0;
        this.detail = "";
        this.extra = "";
        this.subtitle = subtitle;
        this.count = count;
        this.detail = detail;
        this.extra = extra;
    }

    public MenuItem2(Drawable iconDraw , String name , int count , String subtitle , String detail ,
                     String extra , int rank) {
        super(iconDraw , name);
        this.subtitle = "";
        this.flags = 0;
        this.detail = "";
        this.extra = "";
        this.subtitle = subtitle;
        this.count = count;
        this.detail = detail;
        this.extra = extra;
        this.rank = rank;
    }
}
