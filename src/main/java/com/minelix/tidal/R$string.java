/*
 * Holds one int constant named app_name and nothing else.
 */
package com.minelix.tidal;

public final class R$string {
    public static final int app_name = 2131558452;
}
