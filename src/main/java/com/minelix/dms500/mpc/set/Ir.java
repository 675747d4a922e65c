/*
 * Maps the ir setting text onto the IR enum.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;


public class Ir implements Serializable {

    public enum IR {
        front,
        rear,
        both,
        none;

        /**
         * valueOf needs an exact, case-sensitive constant name; unknown or null text is caught and
         * gives null, not none.
         */
        public static IR tocmd(String str) {
            IR cmd;

            try {
                cmd = valueOf(str);
            } catch (Exception e) {
                cmd = null;
            }

            return cmd;
        }
    }

    public IR ir = IR.none;

    public Ir() {
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("ir") == 0) {
                // ir can therefore become null after an unknown value, even though it starts as
                // none.
                ir = IR.tocmd(value);
            }
            return true;
        } else {
            return false;
        }
    }
}
