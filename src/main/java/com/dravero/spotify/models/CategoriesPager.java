/*
 * Holds a page of categories in its single categories field.
 */
package com.dravero.spotify.models;

public class CategoriesPager {

    public Pager<Category> categories;

}
