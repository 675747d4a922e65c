/*
 * Maps the volume_policy setting onto the VOLUME_POLICY enum.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;


public class VolumePolicy implements Serializable {

    public enum VOLUME_POLICY {
        master,
        independent,
        none;

        /**
         * Accepts exact constant names only; unknown or null text is caught and gives none, so
         * volumePolicy is never null after parse.
         */
        public static VOLUME_POLICY tocmd(String str) {
            VOLUME_POLICY cmd;
            try {
                cmd = VOLUME_POLICY.valueOf(str);
            } catch (Exception e) {
                cmd = VOLUME_POLICY.none;
            }

            return cmd;
        }
    }

    /**
     * Starts as none until a volume_policy pair is parsed.
     */
    public VOLUME_POLICY volumePolicy = VOLUME_POLICY.none;

    public VolumePolicy() {
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("volume_policy") == 0) {
                this.volumePolicy = VOLUME_POLICY.tocmd(value);
            }
            return true;
        } else {
            return false;
        }

    }
}
