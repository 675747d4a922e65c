/*
 * Holds equalizer state parsed from name/value pairs: two flags, the current preset, the maximum
 * gain, and a list of names with one added per name pair.
 */
package com.minelix.dms500.mpc.local;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Equalizer implements Serializable {
	public boolean enable ;
	public String  current;
	public float   gain_max;
	public boolean show_mqa_message_when_enable_eq;

	public List<String> namelist;

	public Equalizer() {
		namelist = new ArrayList<String>();
		enable = false;
		current = "";
		gain_max = 0;

		namelist.clear();
	}

	public boolean parse(String name,String value){
		if(name == null || name.isEmpty())
			return false;

		if(name.compareTo("enable") == 0){
			// Only the exact text "true" turns the flag on, and an empty or any other value turns
			// it off.
			if(value.isEmpty())
				enable = false;
			else if(value.equals("true"))
				enable = true;
			else
				enable = false;
		}else if(name.compareTo("current") == 0){
			current = value;
		}else if(name.compareTo("gain_max") == 0){

			gain_max = Utils.toFloat(value);

		}else if(name.compareTo("name") == 0){

			// Names accumulate and duplicates are kept, because nothing here empties the list
			// between replies.
			namelist.add(value);

		}else if(name.compareTo("show_mqa_message_when_enable_eq") == 0){
			if(value.isEmpty())
				show_mqa_message_when_enable_eq = false;
			else if(value.equals("true"))
				show_mqa_message_when_enable_eq = true;
			else
				show_mqa_message_when_enable_eq = false;
		}
		
		return true ;
	}
}
