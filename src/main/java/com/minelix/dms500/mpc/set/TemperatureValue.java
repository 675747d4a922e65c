/*
 * Collects temperature monitoring state from name/value pairs: an enable flag plus reading and
 * alarm fields kept as raw text.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;

public class TemperatureValue implements Serializable {

    public boolean enable;
    public String alarm_state;
    public String temperature;
    public String alarm_high;
    public String alarm_low;

    public TemperatureValue() {
        enable = false;
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("enable") == 0) {
                // Only the exact text true enables monitoring; anything else, including True,
                // disables it.
                if (value.compareTo("true") == 0) {
                    enable = true;
                } else {
                    enable = false;
                }
            } else if (name.compareTo("alarm_state") == 0) {
                // These string fields stay null until their own pair arrives; unrelated non-empty
                // names return true unchanged.
                alarm_state = value;
            } else if (name.compareTo("temperature") == 0) {
                temperature = value;
            }  else if (name.compareTo("alarm_high") == 0) {
                alarm_high = value;
            }  else if (name.compareTo("alarm_low") == 0) {
                alarm_low = value;
            }
            return true;
        } else {
            return false;
        }
    }
}
