/*
 * One award listed on AlbumInfo, pairing award identifiers with the granting publication's name,
 * id and slug.
 */
package com.minelix.qobuzapi.album;

public class Award {
    public String name;
    public String award_id;
    public String publication_name;
    public int awarded_at;
    public String award_slug;
    public String publication_slug;
    public String publication_id;
    public String slug;
}
