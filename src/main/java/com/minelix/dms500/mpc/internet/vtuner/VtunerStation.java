/*
 * Station entry decoded by Gson, holding name, availability, mime type, logo URL, bandwidth, a
 * bookmark flag and uuid.
 */
package com.minelix.dms500.mpc.internet.vtuner;

import java.io.Serializable;

public class VtunerStation implements Serializable{
	public String name;
	public boolean available;
	public String mime;
	public String   logourl; 
	public String        BandWidth; 
	public String        Lcov; 
    public boolean       bookmarked;
    public String uuid;
	public VtunerStation(){
		
	}

}
