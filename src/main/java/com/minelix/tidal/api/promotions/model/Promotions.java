/*
 * A page of promotions; items starts as an empty list rather than null.
 */
package com.minelix.tidal.api.promotions.model;

import java.util.ArrayList;
import java.util.List;

public class Promotions {

    public int totalNumberOfItems;
    public String limit;
    public String offset;

    public List<Promotion> items =new ArrayList<>();
}
