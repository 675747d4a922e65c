/*
 * Gathers a display colour string and three Backlight triples (low, middle, high) from name/value
 * pairs, passing each triple's text to Backlight.parse.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;


public class ColorValue implements Serializable {

    public String displaycolor;
    public Backlight low;
    public Backlight middle;
    public Backlight high;

    /**
     * Starts with an empty colour and zeroed triples so that parse can fill any subset of them.
     */
    public ColorValue() {
        low = new Backlight();
        middle = new Backlight();
        high = new Backlight();
        displaycolor = "";
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("displaycolor") == 0) {
                displaycolor = value;
            } else if (name.compareTo("displaykeycolor") == 0) {
                displaycolor = value;
            } else if (name.compareTo("low") == 0) {
                // The Backlight result is dropped, so a malformed triple keeps its previous
                // numbers.
                low.parse(value);
            } else if (name.compareTo("middle") == 0) {
                middle.parse(value);
            } else if (name.compareTo("high") == 0) {
                high.parse(value);
            }
            return true;
        } else {
            return false;
        }
    }
}
