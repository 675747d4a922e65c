/*
 * Collects server strings from key/value pairs in arrival order, keeping duplicates; returns false
 * only when the key is null or empty.
 */
package com.minelix.dms500.mpc.internet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InternetListServers implements Serializable {
	
	public List<String> ServersList = new ArrayList<String>();

	public boolean parse(String key, String value) {
        if(key == null || key.isEmpty()) {
        	return false;
        }
		if (key.compareTo("server") == 0) {
			ServersList.add(value);
		} 
		
		return true;
	}
}
