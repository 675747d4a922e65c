/*
 * Holds volume both as a level and as a dB value, starting at 100 and 8.0, and parse updates one
 * of them per key.
 */
package com.minelix.dms500.mpc.local;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class Volume implements Serializable {

    public float volume_db = 8.0f;
    public int volume = 100;

    public Volume() {
    }

    /**
     * Any non-empty key returns true, even one that matches neither branch.
     */
    public boolean parse(String key, String value) {

        if (key == null || key.isEmpty())
            return false;

        if (key.compareTo("volume_db") == 0) {
            volume_db = Utils.toFloat(value);
        } else if (key.compareTo("volume") == 0) {
            volume = Utils.toInt(value);
        }
        return true;
    }
}
