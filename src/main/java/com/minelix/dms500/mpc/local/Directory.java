/*
 * Describes one directory entry built from name/value pairs: directory, Last-Modified and total
 * fill fields, and any other key is rejected.
 */
package com.minelix.dms500.mpc.local;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class Directory implements Serializable {

	public Directory() {
		directory = null;
		modeifiedtime = null;
	}

	public String directory;
	public String directoryName;
	public int total;
	public String modeifiedtime;

	public boolean parse(String name, String value) {
		if (name == null || name.isEmpty())
			return false;

		if (name.compareTo("directory") == 0) {
            directory = value;
            // The short name is the text after the last slash, so "music/jazz" gives "jazz"; with
            // no slash lastIndexOf gives -1 and the whole path is kept.
            directoryName = directory.substring(directory.lastIndexOf("/") + 1);
        } else if (name.compareTo("Last-Modified") == 0)
			modeifiedtime = value;
		else if (name.compareTo("total") == 0)
			total = Utils.toInt(value);
		else
			return false;

		return true;
	}

}
