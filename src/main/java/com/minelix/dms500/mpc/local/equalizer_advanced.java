/*
 * Holds one advanced equalizer band, with its frequency, width and gain parsed from a single
 * colon-separated equalizer value.
 */
package com.minelix.dms500.mpc.local;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class equalizer_advanced implements Serializable {

    public float frequest;
    public float width;
    public float gain;

    public equalizer_advanced() {
        frequest = 0;
        width = 0;
        gain = 0;
    }

    public boolean parse(String key, String value) {
        if(key==null || key.isEmpty())
            return false;
        if(key.compareTo("equalizer")==0) {

            // For "f=1000:w=1.5:g=-3", this sets frequest to 1000, width to 1.5 and gain to -3.
            // Parts are told apart by their first letter only, and a band missing from the value
            // keeps its earlier number.
            String[] enable_splits = value.split(":");
            for(String string: enable_splits) {
                if(string.startsWith("f")) {
                    frequest = Utils.toFloat(string.substring(string.indexOf("=") + 1));
                } else if(string.startsWith("w")) {
                    width = Utils.toFloat(string.substring(string.indexOf("=")+1));
                } else if(string.startsWith("g")) {
                    gain = Utils.toFloat(string.substring(string.indexOf("=")+1));
                }
            }
            return true;
        }
        return false;
    }
}
