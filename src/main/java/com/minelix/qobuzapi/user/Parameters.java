/*
 * Groups the playback options tied to a Credential. It has boolean switches for lossless, hi-res,
 * mobile, offline and lossy streaming and for related purchases. It also holds display labels, a
 * Color_scheme, and lists of included supplier ids and format-group ids.
 */
package com.minelix.qobuzapi.user;

import java.util.List;

/**
 * =================================================
 * <p/>
 * Description: 与播放有关的参数
 * ===================================================
 */
public class Parameters {
    public boolean lossless_streaming;
    public boolean hires_streaming;
    public boolean hires_purchases_streaming;
    public boolean mobile_streaming;
    public boolean offlline_streaming;
    public boolean hfp_purchase;
    public boolean lossy_streaming;
    public String short_label;
    public String label;
    public Color_scheme color_scheme;
    public List<Integer> included_supplier_ids;
    public List<Integer> included_format_group_ids;
}
