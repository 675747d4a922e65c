/*
 * Builds a paged track list from key/value pairs: total and offset set counters, and each track
 * value is JSON decoded by Gson and appended.
 */
package com.minelix.dms500.mpc.internet;

import com.minelix.dms500.mpc.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InternetTrackInfoList implements Serializable {
	public String searchContent = "";
	public int total;
	public int offset;
	
	public List<InternetTrackInfo> trackInfos = new ArrayList<InternetTrackInfo>();
	public InternetTrackInfo trackInfo;
	public String track;
	public String source;
	public int index;

	public boolean parse(String key, String value) {
        if(key == null || key.isEmpty()) {
        	return false;
        }
        Gson gson = new Gson();
        
		if (key.compareTo("total") == 0) {
			total = Utils.toInt(value);
		} else if (key.compareTo("offset") == 0) {
			offset = Utils.toInt(value);
			// Without any offset key, index still starts at 0 by Java's default for int fields.
			index = 0;
		} else if (key.compareTo("track") == 0) {
			track = value;
			trackInfo = gson.fromJson(value, InternetTrackInfo.class);
			// Numbering restarts at each offset key: offset 50 followed by two tracks gives
			// indexes 50 and 51.
			trackInfo.index = offset + index;
			index++;
			trackInfos.add(trackInfo);
		} 
		
		return true;
	}
}
