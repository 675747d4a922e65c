/*
 * Plain record of one resource, with a URL, a duration and a suffix, and no logic.
 */
package com.minelix.dms500.mpc.local;

import java.io.Serializable;

public class Ress implements Serializable {
	public String url;
	public int duration;
	public String suffix;
	
	public Ress() {
		
	}
}
