/*
 * Collects key/value pairs into a list of language entries. The key current_language is handled on
 * its own: it sets the selected language and adds no entry.
 */
package com.minelix.dms500.mpc.internet.vtuner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InternetLanguageList implements Serializable{
	public List<LanguageVtuner> languageList = new ArrayList<LanguageVtuner>();
	public LanguageVtuner languageVtuner;
	public String current_language;
	public InternetLanguageList()
	{

	}
	public boolean parse(String key,String value)
	{
		if (key == null || key.isEmpty())
		{
			return false;
		}
		if (key.compareTo("current_language") == 0)
		{
			current_language=value;
		}
		else
		{
			// Every other key creates a fresh entry, and languageVtuner keeps pointing at the last
			// one added. A repeated key is appended again, not merged.
			languageVtuner=new LanguageVtuner();
			languageVtuner.language_key=key;
			languageVtuner.language_value=value;
			languageList.add(languageVtuner);
		}
		return true;
	}
	
}
