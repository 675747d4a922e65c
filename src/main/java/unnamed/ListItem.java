package unnamed;

/**
 * A menu row: a title with an icon resource, or with an image URL that loads in place of the
 * icon. ItemListAdapter shows the title in the colour resource colorRes.
 */
public class ListItem {
    public String title;
    public String imageUrl;
    public int iconRes;
    public int colorRes;

    public ListItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * The icon resource is the placeholder while the image loads.
     */
    public ListItem(String title, String imageUrl, int iconRes) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIconRes() {
        return iconRes;
    }
}
