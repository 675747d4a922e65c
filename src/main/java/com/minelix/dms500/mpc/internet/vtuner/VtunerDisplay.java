/*
 * Display entry holding only a name and uuid, decoded from JSON by Gson.
 */
package com.minelix.dms500.mpc.internet.vtuner;

import java.io.Serializable;

public class VtunerDisplay  implements Serializable{	
	public String name;
	public String uuid;

}
