/*
 * Directory entry with name, uuid, text total and a nocache flag, decoded from JSON by Gson.
 */
package com.minelix.dms500.mpc.internet.vtuner;

import java.io.Serializable;

public class VtunerDirectory  implements Serializable{	
	public String name;
	public String uuid;
	public String total;
	public int nocache = 0;

}
