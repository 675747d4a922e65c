/*
 * Plain holder of one track's stream details: its URL, format id, bit depth, sampling rate, MIME
 * type and duration, with no logic.
 */
package com.minelix.qobuzapi.track;

/**
 * =================================================
 * <p/>
 * Description: 获取流传输的URL信息
 * ===================================================
 */
public class GetFileUrl {
    public int tarck_id;
    public int duration;
    public String url;
    public int format_id;
    public int bit_depth;
    public float sampling_rate;
    public String mime_type;
}
