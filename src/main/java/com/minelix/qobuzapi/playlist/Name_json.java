/*
 * One string slot for each of seven two-letter keys, de through en.
 */
package com.minelix.qobuzapi.playlist;

public class Name_json {
    public String de;
    public String it;
    public String pl;
    public String fr;
    public String nl;
    public String es;
    public String en;
}
