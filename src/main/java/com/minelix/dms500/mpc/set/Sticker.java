/*
 * Splits the text of a sticker pair into its own name and value.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;


public class Sticker implements Serializable {
    public String name;

    public String value;

    public Sticker() {
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("sticker") == 0) {
                // Splits at the first '=', so a=b=c gives name a and value b=c; the value text is
                // expected to contain '='.
                int i = value.indexOf("=");
                this.name = value.substring(0, i);
                this.value = value.substring(i + 1, value.length());
            }
            return true;
        } else {
            return false;
        }
    }
}
