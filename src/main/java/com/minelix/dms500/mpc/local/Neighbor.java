/*
 * Describes one network neighbour from neighbor, name, icon_url and is_added pairs.
 */
package com.minelix.dms500.mpc.local;

import java.io.Serializable;

public class Neighbor implements Serializable {
    public enum NeighborType { NONE, SMB,UPNP } ;
	public String neighbor;
	public String neighborname;
	public String icon_url;
	public NeighborType neighboxtype;
	public boolean is_added;
   
	public Neighbor() {
		neighbor = null ;
		neighborname = null ;
		icon_url = null ;
		neighboxtype = NeighborType.NONE ;
		is_added = false ;
    }

	public boolean parse( String name, String value ) {
		if ( name == null || name.isEmpty() )
			return false ;

		if ( name.compareTo( "neighbor" ) == 0 ) {
			neighbor = value ;
            // The kind comes from the address prefix: a value starting with smb gives SMB, one
            // starting with upnp gives UPNP, and any other value leaves the earlier kind in place.
            if(value.startsWith("smb")){
                neighboxtype = NeighborType.SMB ;
            }else if(value.startsWith("upnp")){
                neighboxtype = NeighborType.UPNP ;
            }
		} else if ( name.compareTo( "name" ) == 0 ) {
			neighborname = value ;
		} else if ( name.compareTo( "icon_url" ) == 0 ) {
			icon_url = value ;
		} else if ( name.compareTo( "is_added" ) == 0 ) {
			// Only the exact text "true" marks the neighbour as added.
			is_added = ( value.compareTo("true") == 0 );
		} else {
			// Unrecognised names return false so the caller can tell they were not consumed.
			return false;
		}

		return true;
	}
}
