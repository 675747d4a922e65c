/*
 * Holds one nullable flag; Gson maps it to the key public, a reserved Java word.
 */
package com.dravero.spotify.models;

import com.google.gson.annotations.SerializedName;

public class PlaylistFollowPrivacy {
    @SerializedName("public")
    public Boolean is_public;
}
