/*
 * Records a sound-quality label and a numeric format id from key/value pairs, ignoring other keys.
 */
package com.minelix.dms500.mpc.internet;

import java.io.Serializable;

public class InternetSoundquality implements Serializable {

    public String soundQuality;
    public int format_id;

    public boolean parse(String key, String value) {
        if (key == null || key.isEmpty()) {
            return false;
        }

        if (key.compareTo("soundQuality") == 0) {
            soundQuality = value;
        } else if (key.compareTo("format_id") == 0) {
            // Integer.valueOf throws NumberFormatException when value is not a decimal integer.
            format_id = Integer.valueOf(value);
        }

        return true;
    }
}
