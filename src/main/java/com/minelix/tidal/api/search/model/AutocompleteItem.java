/*
 * Pairs a suggestion's type string with its Autocomplete payload, serializable as a unit.
 */
package com.minelix.tidal.api.search.model;

public class AutocompleteItem implements java.io.Serializable {
    public String type;
    public Autocomplete item;


}
