/*
 * Parses a colon-separated sample rate, bits and channel count into fields. Until a parse succeeds
 * they hold -1 or null.
 */
package com.minelix.dms500.mpc.local;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class AudioFormat implements Serializable {
	
	/*
	 * sample_rate
bit_depth
channel_count
	 */
	
	public int samplerate = -1;
	public String bits = null;
	public int channels= -1;
	
	public boolean parse(String value)
	{
		if (value == null || value.isEmpty()){
			return false;
		}
		// Exactly three parts are required. For example, "44100:16:2" sets samplerate 44100, bits
		// "16" and channels 2. Any other count leaves the fields unchanged and returns false.
		String[] valuedata = value.split(":");
		boolean ret = false;
		if (valuedata.length == 3)
		{
			samplerate = Utils.toInt(valuedata[0],0);
			bits= valuedata[1];
			channels = Utils.toInt(valuedata[2]);
			ret = true;
		}
		return ret;
	}
	
}
