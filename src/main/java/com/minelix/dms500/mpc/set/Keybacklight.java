/*
 * Holds a key backlight mode and a time as plain strings given at construction.
 */
package com.minelix.dms500.mpc.set;

public class Keybacklight {
    public String mode;
    public String time;

    public Keybacklight(String mode, String time) {
        this.mode = "";
        this.time = "";
        this.mode = mode;
        this.time = time;

    }

}
