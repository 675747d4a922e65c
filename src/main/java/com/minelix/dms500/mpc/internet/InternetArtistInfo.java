/*
 * Holds one artist decoded by Gson from JSON; index is set by the list parser.
 */
package com.minelix.dms500.mpc.internet;

import java.io.Serializable;

public class InternetArtistInfo implements Serializable {

    public int index;
    public String uuid = "";
    public String name = "";
    public String picture = "";
    public String added_at = "";

}
