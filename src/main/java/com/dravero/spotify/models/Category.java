/*
 * Data holder for a category: link, icon images, id and name.
 */
package com.dravero.spotify.models;

import java.util.List;

public class Category {
    public String href;
    public List<Image> icons;
    public String id;
    public String name;
}
