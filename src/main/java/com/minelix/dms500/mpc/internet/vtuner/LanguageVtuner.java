/*
 * Holds one language key and its value, as stored by InternetLanguageList.parse.
 */
package com.minelix.dms500.mpc.internet.vtuner;

import java.io.Serializable;

public class LanguageVtuner  implements Serializable{	
	public String language_key;
	public String language_value;
	public LanguageVtuner()
	{
		
	}
}
