/*
 * Maps the volume_gain setting onto the VOLUME_GAIN enum.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;

public class VolumeGain implements Serializable {

    public enum VOLUME_GAIN {
        standard,
        maximun,
        none;

        /**
         * Accepts exact constant names only; unknown or null text is caught and gives none, so
         * volumeGain is never null after parse.
         */
        public static VOLUME_GAIN tocmd(String str) {
            VOLUME_GAIN cmd;
            try {
                cmd = VOLUME_GAIN.valueOf(str);
            } catch (Exception e) {
                cmd = VOLUME_GAIN.none;
            }

            return cmd;
        }
    }

    /**
     * Starts as none until a volume_gain pair is parsed.
     */
    public VOLUME_GAIN volumeGain = VOLUME_GAIN.none;

    public VolumeGain() {
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("volume_gain") == 0) {
                this.volumeGain = VOLUME_GAIN.tocmd(value);
            }
            return true;
        } else {
            return false;
        }
    }
}
