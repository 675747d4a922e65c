/*
 * Models a sample-rate setting as an enum of fixed PCM rates, DSD rates, bypass and NONE. tocmd
 * turns a device string into a constant in one of two ways: by exact DSD or bypass name, or by
 * parsing a number and snapping it to the highest listed PCM rate at or below it. toString gives a
 * display label and toID a numeric code. The outer class only wraps the enum and holds no state.
 */
package com.minelix.dms500.mpc.local;

import android.text.TextUtils;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class Src implements Serializable {

    public enum SRC {
        SRC_44_1,
        SRC_48,
        SRC_88_2,
        SRC_96,
        SRC_176_4,
        SRC_192,
        SRC_352_8,
        SRC_384,
        SRC_705_6,
        SRC_768,
        SRC_DSD64,
        SRC_DSD128,
        SRC_DSD256,
        SRC_DSD512,
        SRC_bypass,
        NONE;

        /**
         * Each PCM constant gets its rate in kHz and each DSD constant its name. NONE matches no
         * case and keeps the initial "NONE".
         */
        public static String toString(SRC s) {
            String ret = "NONE";
            switch (s) {
                case SRC_44_1:
                    ret = "44.1" + " kHz";
                    break;
                case SRC_48:
                    ret = "48" + " kHz";
                    break;
                case SRC_88_2:
                    ret = "88.2" + " kHz";
                    break;
                case SRC_96:
                    ret = "96" + " kHz";
                    break;
                case SRC_176_4:
                    ret = "176.4" + " kHz";
                    break;
                case SRC_192:
                    ret = "192" + " kHz";
                    break;
                case SRC_352_8:
                    ret = "352.8" + " kHz";
                    break;
                case SRC_384:
                    ret = "384" + " kHz";
                    break;
                case SRC_705_6:
                    ret = "705.6" + " kHz";
                    break;
                case SRC_768:
                    ret = "768" + " kHz";
                    break;
                case SRC_DSD64:
                    ret = "DSD64";
                    break;
                case SRC_DSD128:
                    ret = "DSD128";
                    break;
                case SRC_DSD256:
                    ret = "DSD256";
                    break;
                case SRC_DSD512:
                    ret = "DSD512";
                    break;
                case SRC_bypass:
                    ret = "BYPASS";
                    break;
            }

            return ret;
        }

        /**
         * Empty or null input gives NONE before any parsing. The name checks are exact and
         * case-sensitive, except that both "bypass" and "BYPASS" are accepted.
         */
        public static SRC tocmd(String s) {
            // Only a placeholder: every path below either returns early or assigns ret.
            SRC ret = SRC_44_1;
            if (TextUtils.isEmpty(s)) {
                return SRC.NONE;
            }

            if (s.equals("bypass") || s.equals("BYPASS")) {
                return SRC.SRC_bypass;
            } else if (s.equals("DSD64")) {
                return SRC.SRC_DSD64;
            } else if (s.equals("DSD128")) {
                return SRC.SRC_DSD128;
            } else if (s.equals("DSD256")) {
                return SRC.SRC_DSD256;
            } else if (s.equals("DSD512")) {
                return SRC.SRC_DSD512;
            }

            float value;
            try {
                // If Utils.toFloat throws, the caller gets NONE instead of the exception.
                value = Utils.toFloat(s);
            } catch (Exception e) {
                return SRC.NONE;
            }

            // Each bound is the next rate up, so a value maps to the highest rate not above it.
            // "96" fails the 96.0 test and passes 176.4, giving SRC_96. "50" gives SRC_48, and
            // anything below 48, negatives included, gives SRC_44_1.
            if (value < 48.0f) {
                ret = SRC.SRC_44_1;
            } else if (value < 88.2f) {
                ret = SRC.SRC_48;
            } else if (value < 96.0f) {
                ret = SRC.SRC_88_2;
            } else if (value < 176.4f) {
                ret = SRC.SRC_96;
            } else if (value < 192.0f) {
                ret = SRC.SRC_176_4;
            } else if (value < 352.8f) {
                ret = SRC.SRC_192;
            } else if (value < 384.0f) {
                ret = SRC.SRC_352_8;
            } else if (value < 705.6f) {
                ret = SRC.SRC_384;
            } else if (value < 768.0f) {
                ret = SRC.SRC_705_6;
            } else if (value < 1024.0f) {
                ret = SRC.SRC_768;
            } else {
                ret = SRC.NONE;
            }
            return ret;
        }

        /**
         * Codes run from 0 for SRC_44_1 to 14 for SRC_bypass, in declaration order, and NONE falls
         * through to the initial 15. The numbers are written out, so reordering the enum would not
         * change them.
         */
        public static int toID(SRC s) {
            int ret = 15;
            switch (s) {
                case SRC_44_1:
                    ret = 0;
                    break;
                case SRC_48:
                    ret = 1;
                    break;
                case SRC_88_2:
                    ret = 2;
                    break;
                case SRC_96:
                    ret = 3;
                    break;
                case SRC_176_4:
                    ret = 4;
                    break;
                case SRC_192:
                    ret = 5;
                    break;
                case SRC_352_8:
                    ret = 6;
                    break;
                case SRC_384:
                    ret = 7;
                    break;
                case SRC_705_6:
                    ret = 8;
                    break;
                case SRC_768:
                    ret = 9;
                    break;
                case SRC_DSD64:
                    ret = 10;
                    break;
                case SRC_DSD128:
                    ret = 11;
                    break;
                case SRC_DSD256:
                    ret = 12;
                    break;
                case SRC_DSD512:
                    ret = 13;
                    break;
                case SRC_bypass:
                    ret = 14;
                    break;
            }

            return ret;
        }

        SRC() {

        }

    }
}
