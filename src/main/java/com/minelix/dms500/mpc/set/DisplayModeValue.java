/*
 * Keeps the raw displaymode string, which stays empty until a displaymode pair arrives.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;

public class DisplayModeValue implements Serializable {

    public String displaymode;

    public DisplayModeValue() {
        displaymode = "";
    }

    /**
     * Other non-empty names return true without any change; null or empty names return false.
     */
    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("displaymode") == 0) {
                displaymode = value;
            }
            return true;
        } else {
            return false;
        }
    }
}
