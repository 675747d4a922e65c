/*
 * Collects a paged artist list from key/value pairs: total and offset are parsed as numbers, and
 * each artist value is JSON decoded by Gson into an entry.
 */
package com.minelix.dms500.mpc.internet;

import com.minelix.dms500.mpc.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InternetArtistInfoList implements Serializable {
	public int total = 0;
	public int offset = 0;
	
	public List<InternetArtistInfo> artistInfos = new ArrayList<InternetArtistInfo>();
	public int index = 0;

	/**
	 * Returns false only for a null or empty key; unrecognized keys are ignored and still return
	 * true.
	 */
	public boolean parse(String key, String value) {
        if(key == null || key.isEmpty()) {
        	return false;
        }
        Gson gson = new Gson();
        
		if (key.compareTo("total") == 0) {
			total = Utils.toInt(value);
		} else if (key.compareTo("offset") == 0) {
			offset = Utils.toInt(value);
			index = 0;
		} else if (key.compareTo("artist") == 0) {
			InternetArtistInfo artistInfo = gson.fromJson(value, InternetArtistInfo.class);
			artistInfo.index = offset + index;
			index++;
			artistInfos.add(artistInfo);
		} 
		
		return true;
	}
}
