/*
 * Keeps the raw brightness_level value taken from name/value pairs.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;

public class BrightnessLevel implements Serializable {

    public String brightness_level;

    public BrightnessLevel() {
    }

    /**
     * Returns false only for a null or empty name; other non-empty names are accepted but ignored.
     */
    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("brightness_level") == 0) {
                brightness_level = value;
            }
            return true;
        } else {
            return false;
        }
    }
}
