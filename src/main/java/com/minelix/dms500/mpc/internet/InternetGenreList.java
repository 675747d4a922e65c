/*
 * Collects genres from key/value pairs, decoding each editorial value as a JSON genre object and
 * appending it in arrival order.
 */
package com.minelix.dms500.mpc.internet;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InternetGenreList implements Serializable {
	public List<InternetGenre> genres = new ArrayList<InternetGenre>();
	public InternetGenre genre;
	public String editorial;

	public boolean parse(String key, String value) {
        if(key == null || key.isEmpty()) {
        	return false;
        }
        Gson gson = new Gson();
        
		// Only the editorial key is used; the editorial and genre fields keep the last value
		// received.
		if (key.compareTo("editorial") == 0) {
			editorial = value;
			genre = gson.fromJson(value, InternetGenre.class);
			genres.add(genre);
		} 
		
		return true;
	}
}
