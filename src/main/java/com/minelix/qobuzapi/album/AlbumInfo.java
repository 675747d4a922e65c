/*
 * Holds the detailed view of one album, extending Album's summary fields with descriptive text,
 * awards, goodies, sales factors and a nested Tracks page. It has only public fields, so every
 * reference field may be null until filled.
 */
package com.minelix.qobuzapi.album;

import com.minelix.qobuzapi.genre.Genre;
import com.minelix.qobuzapi.track.Tracks;

import java.util.List;

public class AlbumInfo {
	public String id;
	public String title;
    public String url;
    public String relative_url;
    public Artist artist;
    public Composer composer;
    public int created_at;
    public boolean streamable;
    public float popularity;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public boolean purchasable;
    public boolean hires;
    public String slug;
    public String upc;
    /**
     * purchasable_at is a String here and streamable_at an int, while Album stores both as long,
     * so values cannot be copied between the two classes without conversion.
     */
    public String purchasable_at;
    public Image  image;
    public int     streamable_at;
    public int     qobuz_id;
    public String  maximum_techniacl_specifications;
    public float   maximum_sampling_rate;
    public int     tracks_count;
    public String  description;
    public String  product_url;
    public int     media_count;
    public float   product_sales_factors_monthly;
    public float   product_sales_factors_weekly;
    public float   product_sales_factors_yearly;
    public int     maximum_bit_depth;
    public int     duration;
    public String  copyright;
    public List<Award>  awards;
    public String  product_type;
    public List<String>  genres_list;
    public String  catchline;
    public Label label;
    public Genre genre;
    public Tracks tracks;
    public List<Goody> goodies;
}
