/*
 * Holds one genre entry decoded by Gson from a JSON object.
 */
package com.minelix.dms500.mpc.internet;

import java.io.Serializable;

public class InternetGenre implements Serializable {
    public String name;
    public String image;
    public String path;
}
