/*
 * Describes which input or streaming service audio comes from, plus a rate string and a raw uri.
 * The nested SOURCE enum converts wire strings to constants through tocmd and turns a constant
 * into a display label through toName. parse applies the lowercase source and rate keys.
 * Song.parse calls the same tocmd, with a wider prefix fallback, when it handles its own Source
 * key.
 */
package com.minelix.dms500.mpc.local;

import java.io.Serializable;

public class Source implements Serializable {

    public enum SOURCE {
        none,
        optical,
        coaxial1,
        coaxial2,
        aesebu,
        bluetooth,
        xmos,
        usb_source,
        usb1,
        usb2,
        usb3,
        sd_source,
        sd,
        internet_source,
        internet_spotify,
        internet_tidal,
        internet_vtuner,
        internet_qobuz,
        network_source,
        network_smb,
        network_upnp,
        phoneshare,
        coaxial,
        line1,
        line2,
        line3,
        main_amp,
        renderer_dlna,
        renderer_airplay,
        renderer_roonready,
        renderer_spotifyconnect,
        renderer_tidalconnect;

        /**
         * Resolves s by exact, case-sensitive constant name. valueOf throws for unknown names and
         * for null, and either exception becomes none, so "usb1" gives usb1 while "USB1" gives
         * none.
         */
        public static SOURCE tocmd(String s) {
            SOURCE cmd;
            try {
                cmd = SOURCE.valueOf(s);
            } catch (Exception e) {
                cmd = SOURCE.none;
            }
            return cmd;
        }

        /**
         * Several constants share a label; for example, usb1 and sd both give "USB/SD". Constants
         * not listed, such as internet_qobuz, reach default and give "NONE".
         */
        public static String toName(SOURCE source) {
            switch (source) {
                case optical:
                    return "Optical";
                case coaxial1:
                    return "Coaxial 1";
                case coaxial2:
                    return "Coaxial 2";
                case aesebu:
                    return "AES/EBU";
                case bluetooth:
                    return "BLUETOOTH";
                case xmos:
                    return "XMOS";
                case usb_source:
                case usb1:
                case usb2:
                case usb3:
                case sd:
                case sd_source:
                    return "USB/SD";
                case internet_source:
                case internet_spotify:
                case internet_tidal:
                case internet_vtuner:
                    return "Internet";
                case network_source:
                case network_upnp:
                case network_smb:
                    return "Network";
                case phoneshare:
                    return "PhoneShare";
                case coaxial:
                    return "Coaxial";
                case line1:
                    return "Line 1";
                case line2:
                    return "Line 2";
                case line3:
                    return "Line 3";
                case main_amp:
                    return "Main AMP";
                case renderer_dlna:
                    return "DLNA";
                case renderer_airplay:
                    return "AirPlay";
                case renderer_roonready:
                    return "Roon Ready";
                case renderer_spotifyconnect:
                    return "Spotify connect";
                case renderer_tidalconnect:
                    return "TIDAL connect";
                case none:
                default:
                    return "NONE";
            }
        }

        SOURCE() {

        }
    }

    /**
     * Stays none until parse or Song.parse resolves a value.
     */
    public SOURCE source = SOURCE.none;
    public String rate = "";
    /**
     * parse sets this only for the smb, upnp and phone prefixes; an exact constant name leaves it
     * unchanged.
     */
    public String uri;

    public Source() {

    }

    /**
     * Returns false for null, empty or unknown keys. A source value that neither names a constant
     * nor starts with a known prefix leaves source as none.
     */
    public boolean parse(String key, String value) {
        if (key == null || key.isEmpty())
            return false;

        if (key.compareTo("source") == 0) {
            source = SOURCE.tocmd(value);
            if (source == SOURCE.none) {
                if (value.startsWith("smb")) {
                    source = SOURCE.network_smb;
                    uri = value;
                } else if (value.startsWith("upnp")) {
                    source = SOURCE.network_upnp;
                    uri = value;
                }else if (value.startsWith("phone://")) {
                    source = SOURCE.phoneshare;
                    uri = value;
                }
            }
        } else if (key.compareTo("rate") == 0) {
            rate = value;
        } else {
            return false;
        }
        return true;
    }
}
