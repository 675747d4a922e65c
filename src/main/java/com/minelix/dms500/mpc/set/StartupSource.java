/*
 * Keeps the raw startup text, without the enum mapping or the side effects of Startup.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;

public class StartupSource implements Serializable {
    /**
     * Stays null until a startup pair is parsed.
     */
    public String startup;

    public StartupSource() {

    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("startup") == 0) {
                startup = value;
            }
            return true;
        } else {
            return false;
        }
    }
}
