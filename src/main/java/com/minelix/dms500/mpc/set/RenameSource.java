/*
 * Pairs a source identifier with its display name; both start as null.
 */
package com.minelix.dms500.mpc.set;

import java.io.Serializable;

public class RenameSource implements Serializable {
    public String source;
    public String source_name;

    public RenameSource() {

    }
}
