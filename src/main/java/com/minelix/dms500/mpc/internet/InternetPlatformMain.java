/*
 * Collects platform names from key/value pairs: each type value is appended in arrival order,
 * duplicates included, and other keys are ignored.
 */
package com.minelix.dms500.mpc.internet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InternetPlatformMain implements Serializable {

    public List<String> platformList = new ArrayList<>();

    public boolean parse(String key, String value) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        if (key.compareTo("type") == 0) {
            platformList.add(value);
        }


        return true;
    }
}
