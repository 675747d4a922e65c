/*
 * Builds a list of source and display-name pairs from consecutive source and source_name pairs.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


public class ListSource implements Serializable {
    public RenameSource sourceName;
    public List<RenameSource> sourceList;

    public ListSource() {
        sourceList = new ArrayList<RenameSource>();
    }

    /**
     * A source pair starts a new RenameSource in sourceName, and the next source_name fills in its
     * name and appends it; e.g. source usb followed by source_name Stick adds one entry.
     */
    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("source") == 0) {
                sourceName = new RenameSource();
                sourceName.source = value;
            } else if (name.compareTo("source_name") == 0) {
                sourceName.source_name = value;
                sourceList.add(sourceName);
            }
            return true;
        } else {
            return false;
        }
    }
}
