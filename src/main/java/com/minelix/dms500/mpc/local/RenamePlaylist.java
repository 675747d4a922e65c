/*
 * Pairs the old and new playlist names passed to the constructor, stored unchanged.
 */
package com.minelix.dms500.mpc.local;

public class RenamePlaylist {
    public String OldPlaylistName;
    public String NewPlaylistName;

    public RenamePlaylist(String oldPlList, String newPlList) {
        NewPlaylistName = newPlList;
        OldPlaylistName = oldPlList;
    }

}
