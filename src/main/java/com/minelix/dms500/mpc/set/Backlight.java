/*
 * Holds one red, green and blue colour triple, read from a space-separated string.
 */
package com.minelix.dms500.mpc.set;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class Backlight implements Serializable {
    public static final String TAG = "Backlight";
    public int red = 0;
    public int green = 0;
    public int blue = 0;

    public int getBlue() {
        return this.blue;
    }

    public int getGreen() {
        return this.green;
    }

    public int getRed() {
        return this.red;
    }

    /**
     * Needs exactly three space-separated tokens, e.g. "255 128 0" sets red 255, green 128 and
     * blue 0 via Utils.toInt; any other count leaves the fields unchanged and returns false.
     */
    public boolean parse(String value) {

        String[] strs = value.split(" ");
        if (strs.length == 3) {
            this.red = Utils.toInt(strs[0]);
            this.green = Utils.toInt(strs[1]);
            this.blue = Utils.toInt(strs[2]);
        } else {
            String message = "value:" + value;
            return false;
        }
        return true;
    }
}
