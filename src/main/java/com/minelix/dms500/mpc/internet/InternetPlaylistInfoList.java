/*
 * Builds a paged playlist list from key/value pairs: total and offset set counters, and each
 * playlist value is JSON decoded by Gson, numbered and appended.
 */
package com.minelix.dms500.mpc.internet;

import com.minelix.dms500.mpc.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InternetPlaylistInfoList implements Serializable {
	public String searchContent = "";
	public int total;
	public int offset;
	
	public List<InternetPlaylistInfo> playlistInfos = new ArrayList<InternetPlaylistInfo>();
	public InternetPlaylistInfo playlistInfo;
	public String playlist;
	/**
	 * source and searchContent are not touched by parse and keep whatever a caller assigns.
	 */
	public String source;
	public int index = 0;

	public boolean parse(String key, String value) {
        if(key == null || key.isEmpty()) {
        	return false;
        }
        Gson gson = new Gson();
        
		if (key.compareTo("total") == 0) {
			total = Utils.toInt(value);
		} else if (key.compareTo("offset") == 0) {
			// Resetting index here restarts numbering at the new page's offset.
			offset = Utils.toInt(value);
			index = 0;
		} else if (key.compareTo("playlist") == 0) {
			playlist = value;
			playlistInfo = gson.fromJson(value, InternetPlaylistInfo.class);
			playlistInfo.index = offset + index;
			index++;
			playlistInfos.add(playlistInfo);
		} 
		
		return true;
	}
}
