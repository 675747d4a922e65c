package com.minelix.dms500.mpc.set;

import com.minelix.dms500.mpc.Connection;

import java.io.Serializable;


public class Startup implements Serializable {

    public enum STARTUP {
        network_source,
        network_last_used,
        usb_source,
        usb1,
        usb2,
        usb3,
        sd,
        internet_source,
        internet_last,
        internet_last_used,
        spotify,
        pandora,
        tidal,
        vtuner,
        qobuz,
        coaxial,
        coaxial1,
        coaxial2,
        optical,
        line1,
        line2,
        line3,
        main_amp,
        aesebu,
        bluetooth,
        xmos,
        none;

        /**
         * Matching is exact and case-sensitive; unknown or null text is caught and mapped to none.
         */
        public static STARTUP tocmd(String str) {
            STARTUP cmd;
            try {
                cmd = valueOf(str);
            } catch (Exception e) {
                cmd = none;
            }
            return cmd;
        }
    }

    public STARTUP startup = STARTUP.none;

    public Startup() {
    }


    public static String toString(STARTUP startup) {
        switch (startup) {
            case spotify:
                Connection.serversType = "spotify";
                return ("internet://" + Connection.serversType);
            case tidal:
                Connection.serversType = "tidal";
                return ("internet://" + Connection.serversType);
            case vtuner:
                Connection.serversType = "vtuner";
                return ("internet://" + Connection.serversType);
            case qobuz:
                Connection.serversType = "qobuz";
                return ("internet://" + Connection.serversType);
        }
        return startup.toString();
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("startup") == 0) {
                if (value.startsWith("internet://spotify")) {
                    Connection.serversType = "spotify";
                    startup = STARTUP.spotify;
                } else if (value.startsWith("internet://tidal")) {
                    Connection.serversType = "tidal";
                    startup = STARTUP.tidal;
                } else if (value.startsWith("internet://vtuner")) {
                    Connection.serversType = "vtuner";
                    startup = STARTUP.vtuner;
                } else if (value.startsWith("internet://qobuz")) {
                    Connection.serversType = "qobuz";
                    startup = STARTUP.qobuz;
                } else {
                    // A plain name such as spotify also maps to its constant here, but without
                    // setting Connection.serversType.
                    startup = STARTUP.tocmd(value);
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
