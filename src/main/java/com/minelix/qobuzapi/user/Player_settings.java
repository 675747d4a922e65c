/*
 * Plain record of player settings. It holds excluded genres, grid and sidebar layout with sort
 * choices, and audio and offline formats. It also holds fullscreen, mute, volume, gapless, loop
 * and crossfade options, and restore flags. The last saved state and the browser environment are
 * kept as nested objects.
 */
package com.minelix.qobuzapi.user;

import java.util.List;

/**
 * =================================================
 * <p/>
 * Description: 播放下的用户信息配置实体类
 * ===================================================
 */
public class Player_settings {
    public List<Integer> excluded_genre_ids;
    public boolean facebook_auto_login;
    public boolean filter_columns_visible;
    public boolean html5_audio_forced;
    public String featured_menu;
    public String playlists_sort;
    public String grid_view_mode;
    public String grid_sort_column;
    /**
     * Held as a boolean, so only two sort directions can be stored.
     */
    public boolean grid_sort_direction;
    public int sidebar_width;
    public String sidebar;
    public int player_audio_format;
    public int player_offline_format;
    public boolean player_fullscreen;
    public boolean player_mute;
    public int player_volume;
    public boolean player_gapless;
    public int player_loop;
    public String now_playing;
    public List<String> grid_columns;
    public int player_crossfade_duration;
    public boolean plyaer_crossfade;
    public boolean offline_library_cache_visible;
    public boolean offline_library_unsupported_format_visible;
    public boolean init_playback_restore;
    /**
     * Nested objects with no initializer, so they stay null until something assigns them.
     */
    public Last_state last_state;
    public Browser browser;
}
