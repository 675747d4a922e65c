/*
 * Builds a paged album list from key/value pairs passed in one call at a time: total and offset
 * set counters, and each album value is JSON that Gson decodes, numbers and appends.
 */
package com.minelix.dms500.mpc.internet;

import com.minelix.dms500.mpc.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InternetAlbumInfoList implements Serializable {
	public String searchContent = "";
	public int total;
	public int offset;
	
	public List<InternetAlbumInfo> albumInfos = new ArrayList<InternetAlbumInfo>();
	public InternetAlbumInfo albumInfo;
	public String album;
	public int index = 0;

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
		} else if (key.compareTo("album") == 0) {
			album = value;
			albumInfo = gson.fromJson(value, InternetAlbumInfo.class);
			// The position is offset plus the albums seen since the last offset key, e.g. offset
			// 20 followed by three albums gives 20, 21, 22.
			albumInfo.index = offset + index;
			index++;
			albumInfos.add(albumInfo);
		} 
		
		return true;
	}
}
