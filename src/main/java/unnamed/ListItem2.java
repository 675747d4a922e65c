/*
 * Data for one list row: an icon resource, a name, and an optional image URL, subtitle, detail,
 * quality, tag, type and highlight flag. Each constructor fills a different subset and leaves the
 * rest at Java defaults (null, 0 or false); no constructor sets type. Every constructor passes the
 * name through setNameAndSection from IndexedItem instead of storing it directly.
 */
package unnamed;

/**
 * An item in the list.
 */
public class ListItem2 extends IndexedItem {

  public int iconResId;
  public int flags;
  public String imageUrl;
  public String subtitle;
  public String detail;
  public String quality;
  public int tag;
  public int type;
  public boolean highlighted;

  public ListItem2(int iconResId, String name) {
    this.iconResId = iconResId;
    this.flags =0;
    setNameAndSection(name);
  }

  public ListItem2(int iconResId, String name, String imageUrl, String subtitle, String detail, int tag, String quality, boolean highlighted) {
    this.iconResId = iconResId;
    this.highlighted = highlighted;
    this.imageUrl=imageUrl;
    this.subtitle = subtitle;
    this.detail = detail;
    this.quality = quality;
    this.tag = tag;
    this.flags=0;
    setNameAndSection(name);
  }

  public ListItem2(int iconResId, String name, String subtitle, String detail, boolean highlighted) {
    this.iconResId = iconResId;
    this.highlighted = highlighted;
    this.subtitle = subtitle;
    this.detail = detail;
    this.flags=0;
    setNameAndSection(name);
  }

  /**
   * Sets imageUrl and quality but leaves detail null and tag 0.
   */
  public ListItem2(int iconResId, String name, String imageUrl, String subtitle, String quality, boolean highlighted) {
    this.iconResId = iconResId;
    this.highlighted = highlighted;
    this.subtitle = subtitle;
    this.imageUrl=imageUrl;
    this.quality = quality;
    this.flags=0;

    setNameAndSection(name);
  }

  /**
   * The only constructor that takes flags; every other one sets flags to 0.
   */
  public ListItem2(int iconResId, int flags, String name, String imageUrl, String subtitle, String detail, int tag, String quality, boolean highlighted) {
    this.iconResId = iconResId;
    this.flags=flags;
    this.highlighted = highlighted;
    this.imageUrl=imageUrl;
    this.subtitle = subtitle;
    this.detail = detail;
    this.quality = quality;
    this.tag = tag;
    setNameAndSection(name);

  }


}
