/*
 * Stores one generic name/value pair.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;

public class Config implements Serializable {

    public String name;
    public String value;

    public Config() {
    }

    /**
     * Overwrites both fields for any non-empty name and returns true; a null or empty name changes
     * nothing and returns false.
     */
    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            this.name = name;
            this.value = value;
            return true;
        } else {
            return false;
        }
    }
}
