/*
 * Groups a Tracks page and an Albums page under one object.
 */
package com.minelix.qobuzapi.purchase;

import com.minelix.qobuzapi.album.Albums;
import com.minelix.qobuzapi.track.Tracks;

public class Purchase {
    public Tracks tracks;
    public Albums albums;
}
