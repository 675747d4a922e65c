/*
 * Holds the pcshare and mediaserver flags, both true by default until a matching pair converts its
 * value through Utils.toBoolean; any other name returns false.
 */
package com.minelix.dms500.mpc.local;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class Neighboroptions implements Serializable {
	public boolean pcshare;
	public boolean mediaserver;

	public Neighboroptions() {
		pcshare = true;
		mediaserver = true;
	}

	public boolean parse(String name, String value) {
		if (name == null || name.isEmpty())
			return false;

		if (name.compareTo("pcshare") == 0) {
			pcshare = Utils.toBoolean(value);
		} else if (name.compareTo("mediaserver") == 0) {
			mediaserver = Utils.toBoolean(value);
		} else
			return false;

		return true;
	}
}
