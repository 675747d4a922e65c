/*
 * Holds one playlist decoded by Gson from JSON; index is the absolute position set by
 * InternetPlaylistInfoList.
 */
package com.minelix.dms500.mpc.internet;

import java.io.Serializable;

public class InternetPlaylistInfo implements Serializable {
	public int index;
	public String uuid;
	public String title;
	public int total;
	public String added_at;
	public String image;
	public String userId;
	public int duration;
	public String audioQuality = "";
}
