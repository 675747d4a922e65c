/*
 * Records which local storage devices are present as 0 or 1 flags, set by local pairs whose value
 * is usb1, usb2, usb3 or sd. Parsing never resets a flag to 0, and other values or names are
 * ignored but still return true.
 */
package com.minelix.dms500.mpc.local;

import java.io.Serializable;

public class Listlocals implements Serializable{
	public int usb1;
	public int usb2;
	public int usb3;
	public int sd;
	
	public Listlocals() {
		usb1 = 0;
		usb2 = 0;
		usb3 = 0;
		sd   = 0;
	}

	public boolean parse(String name, String value) {
		if (name == null || name.isEmpty())
			return false;

		if (name.compareTo("local") == 0) {
			if (value.compareTo("usb1") == 0) {
				usb1 = 1;
			} else if (value.compareTo("usb2") == 0) {
				usb2 = 1;
			} else if (value.compareTo("usb3") == 0) {
				usb3 = 1;
			} else if (value.compareTo("sd") == 0) {
				sd = 1;
			}
		}

		return true;
	}
}
