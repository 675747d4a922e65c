/*
 * Wraps a single Tracks page so that the track list sits under one field named tracks.
 */
package com.minelix.qobuzapi.track;

/**
 * =================================================
 * <p/>
 * Description: 获取歌曲列表返回的实例
 * ===================================================
 */

public class QobuzTracks {
    public Tracks tracks;
}
