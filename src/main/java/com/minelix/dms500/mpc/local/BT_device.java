/*
 * One Bluetooth device with an address, a name and a state. It starts with empty strings and
 * unknown, and is filled by BT_Status as keys arrive.
 */
package com.minelix.dms500.mpc.local;

import java.io.Serializable;

public class BT_device implements Serializable {
	
	
	public enum BT_device_state {
		unknown,
		searched,
		connected,
		paired;
		/**
		 * Lowercases the text and matches it to a constant name. No match, or a null input, gives
		 * unknown.
		 */
		public static BT_device_state toCMD(String str) {
			BT_device_state ret = unknown;
			try {
				ret =  valueOf(str.toLowerCase());
			} catch (Exception e) {
				ret = unknown;
			}
			return ret;
		}		
	}
	
	public String addr;
	public String name;
	public BT_device_state device_state;

	public BT_device()
	{
		addr="";
		name="";
		device_state = BT_device_state.unknown;
	}
	
}
