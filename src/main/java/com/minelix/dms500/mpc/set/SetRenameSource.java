/*
 * Builds the rename list for DAC inputs only, from a stream of inputs, source and source_name
 * pairs.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetRenameSource implements Serializable {
    /**
     * Set by each inputs pair, and true only for the exact value DAC; it gates the source and
     * source_name branches that follow.
     */
    public boolean isDac = false;
    public RenameSource dacSourceName;
    public List<RenameSource> dacRenameSourceList;

    public SetRenameSource() {
        dacRenameSourceList = new ArrayList<RenameSource>();
    }

    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            if (name.compareTo("inputs") == 0) {
                if (value.equals("DAC")) {
                    isDac = true;
                } else {
                    isDac = false;
                }
            } else if (name.compareTo("source") == 0) {
                // Outside a DAC group, source and source_name pairs are skipped; e.g. inputs DAC,
                // source coaxial, source_name TV adds one entry, while the same pairs after inputs
                // other add none.
                if (isDac) {
                    dacSourceName = new RenameSource();
                    dacSourceName.source =value;
                }
            } else if (name.compareTo("source_name") == 0) {
                if (isDac) {
                    dacSourceName.source_name = value;
                    dacRenameSourceList.add(dacSourceName);
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
