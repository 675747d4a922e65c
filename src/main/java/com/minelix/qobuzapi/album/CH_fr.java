/*
 * Genre lists plus a Store_related_Genre; Store_related uses this type for all sixteen of its
 * fields.
 */
package com.minelix.qobuzapi.album;

import java.util.List;

public class CH_fr {
    public List<String> genres_slugs_list;
    public Store_related_Genre genre;
    public List<String> genres_list;
}
