/*
 * Tracks whether main_in is switched on.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;

public class MainIn implements Serializable {

    public boolean isOn = false;

    public MainIn() {
    }

    public boolean getValue() {
        return isOn;
    }

    /**
     * Only the exact text "on" sets isOn; any other value, such as "off" or "ON", clears it, and
     * other non-empty names return true unchanged.
     */
    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("main_in") == 0) {
                if (value.compareTo("on") == 0) {
                    isOn = true;
                } else {
                    isOn = false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
