/*
 * Maps the app name string resource to its integer resource id.
 */
package com.minelix.ch;

public final class R$string {
    public static final int app_name = 2131558452;
}
