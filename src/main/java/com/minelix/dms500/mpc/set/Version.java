/*
 * Parses a version line into major and sub numbers and a trailing text field.
 */
package com.minelix.dms500.mpc.set;

import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.Serializable;

public class Version implements Serializable {

    public int versionMajor;
    public int versionSub;
    public String date;

    /**
     * Unlike the other parsers, an empty name still returns true; only a null name returns false.
     */
    public boolean parse(String name, String value) {
        final String TAG = "Version";
        int pos1, pos2;
        if (name == null) {
            return false;
        }

        if (name.compareTo("version") == 0) {
            // Expects number, dot, number, space, rest: "3.7 abc" gives major from "3", sub from
            // "7" and date "abc", with both numbers read by Utils.toInt using -1 as the fallback
            // argument.
            pos1 = value.indexOf(".");
            String majorVer = value.substring(0, pos1);
            versionMajor = Utils.toInt(majorVer.trim(), -1);

            pos2 = value.indexOf(" ", pos1);
            String subVer = value.substring(pos1 + 1, pos2);
            versionSub = Utils.toInt(subVer, -1);

            date = value.substring(pos2).trim();
            LogUtil.d(TAG, String.format("version=%d.%d", versionMajor, versionSub));
            LogUtil.d(TAG, String.format("date=%s", date));
        }

        return true;
    }
}
