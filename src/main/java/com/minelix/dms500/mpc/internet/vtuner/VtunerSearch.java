/*
 * Search prompt with caption, textbox, button and uuid strings, decoded by Gson when
 * VtunerHomeList sees a search key.
 */
package com.minelix.dms500.mpc.internet.vtuner;

import java.io.Serializable;

public class VtunerSearch implements Serializable{	
	
	public String caption;
	public String textbox;
	public String button;
	public String uuid;
	public VtunerSearch(){
		
	}

}
