/*
 * Accumulates database and playback statistics from key/value pairs, one pair per parse call, and
 * returns false for null, empty or unknown keys.
 */
package com.minelix.dms500.mpc.local;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class Stats implements Serializable {
    public int artistsNumber;
    public int albumsNumber;
    public int songsNumber;
    public long updatedTime;
    public long playedTime;
    public long dbPlayTime = 0;
    public long dbUpdateTime = 0;
    public String current_folder;
    /**
     * Stays -1 until an updating_db key arrives. The updating_db branch also passes -1 to
     * Utils.toInt, while the count keys pass 0.
     */
    public int updating_db = -1;

    public Stats() {
    }

    public boolean parse(String key, String value) {
        if (key == null || key.isEmpty())
            return false;

        if (key.compareTo("artists") == 0) {
            artistsNumber = Utils.toInt(value, 0);
        } else if (key.compareTo("albums") == 0) {
            albumsNumber = Utils.toInt(value, 0);
        } else if (key.compareTo("songs") == 0) {
            songsNumber = Utils.toInt(value, 0);
        } else if (key.compareTo("uptime") == 0) {
            updatedTime = Utils.toLong(value, 0);
        } else if (key.compareTo("db_playtime") == 0) {
            dbPlayTime = Utils.toLong(value, 0);
        } else if (key.compareTo("db_update") == 0) {
            dbUpdateTime = Utils.toLong(value, 0);
        } else if (key.compareTo("playtime") == 0) {
            playedTime = Utils.toLong(value, 0);
        } else if (key.compareTo("updating_db") == 0) {
            updating_db = Utils.toInt(value, -1);
        } else if (key.compareTo("current_folder") == 0) {
            // Kept as the raw string, with no conversion.
            current_folder = value;
        } else {
            return false;
        }
        return true;
    }
}
