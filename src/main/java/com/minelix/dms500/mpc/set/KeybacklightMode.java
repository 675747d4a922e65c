/*
 * Collects the key backlight on/off text and its time from name/value pairs, keeping both as raw
 * strings.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;

public class KeybacklightMode implements Serializable {

    public String isOn;
    /**
     * Stays null until a keybacklightmodetime pair arrives, whereas isOn starts empty.
     */
    public String mTime;

    public KeybacklightMode() {
        isOn = "";
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("keybacklightmode") == 0) {
                isOn = value;
            } else if (name.compareTo("keybacklightmodetime") == 0) {
                mTime = value;
            }
            return true;
        } else {
            return false;
        }
    }
}
