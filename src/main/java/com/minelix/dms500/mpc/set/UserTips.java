/*
 * Tracks whether user tips are switched on.
 */
package com.minelix.dms500.mpc.set;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class UserTips implements Serializable {

    public boolean isOn = false;

    public UserTips() {
    }

    public boolean getValue() {
        return isOn;
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("user_tips") == 0) {
                // Unlike the on/off settings, this flag is converted with Utils.toBoolean;
                // unrelated non-empty names return true unchanged.
                isOn = Utils.toBoolean(value);
            }
            return true;
        } else {
            return false;
        }
    }
}
