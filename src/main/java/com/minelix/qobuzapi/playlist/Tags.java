/*
 * Wrapper holding a plain list of Tag entries without paging counters.
 */
package com.minelix.qobuzapi.playlist;

import java.util.List;

public class Tags {
    public List<Tag> tags;
}
