/*
 * One focus entry with a string-typed date and string id lists, holding both gender_ids and
 * genre_ids alongside title and author.
 */
package com.minelix.qobuzapi.focus;

import java.util.List;

public class Focus {
    public String id;
    public String date;
    public List<String>  gender_ids;
    public List<String>  genre_ids;
    public String  accroche;
    public String  name_superbloc;
    public String  image;
    public String  author;
    public String  title;
}
