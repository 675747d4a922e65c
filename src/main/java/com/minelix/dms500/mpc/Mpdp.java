/*
 * Queues commands for a networked player and runs them off the caller's thread. Most public
 * methods pack a command code into Message.what and its arguments into arg1, arg2 and obj, then
 * post it to mHandler. The handler's HandlerThread calls runCommandThread, which sends the command
 * through the shared Connection and broadcasts the outcome as an intent. setupConnection must have
 * run for commands to reach the device. It starts a thread that reconnects and polls status once a
 * second on the same Connection, and a second thread that runs idle commands on a separate
 * connection. Cover reads are chained through readCoverlist under mLock.
 */
package com.minelix.dms500.mpc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.minelix.dms500.mpc.local.Idle;
import com.minelix.dms500.mpc.utils.LogUtil;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import unnamed.BroadcastHelper;
import android.os.Bundle;
import android.text.TextUtils;
import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.internet.InternetAlbumInfoList;
import com.minelix.dms500.mpc.internet.InternetArtistInfo;
import com.minelix.dms500.mpc.internet.InternetArtistInfoList;
import com.minelix.dms500.mpc.internet.InternetGenreList;
import com.minelix.dms500.mpc.internet.InternetListServers;
import com.minelix.dms500.mpc.internet.InternetLoginInfo;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfoList;
import com.minelix.dms500.mpc.internet.InternetSoundquality;
import com.minelix.dms500.mpc.internet.InternetTrackInfo;
import com.minelix.dms500.mpc.internet.InternetTrackInfoList;
import com.minelix.dms500.mpc.internet.vtuner.InternetLanguageList;
import com.minelix.dms500.mpc.internet.vtuner.VtunerHomeList;
import com.minelix.dms500.mpc.local.AlbumInfoList;
import com.minelix.dms500.mpc.local.ArtistAlbum;
import com.minelix.dms500.mpc.local.BT_Status;
import com.minelix.dms500.mpc.local.ComposerAlbum;
import com.minelix.dms500.mpc.local.ContainerList;
import com.minelix.dms500.mpc.local.Cover;
import com.minelix.dms500.mpc.local.DirectoryList;
import com.minelix.dms500.mpc.local.Equalizer;
import com.minelix.dms500.mpc.local.Listlocals;
import com.minelix.dms500.mpc.local.Neighbor;
import com.minelix.dms500.mpc.local.Neighboroptions;
import com.minelix.dms500.mpc.local.Playlist;
import com.minelix.dms500.mpc.local.RenamePlaylist;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.local.Src;
import com.minelix.dms500.mpc.local.Stats;
import com.minelix.dms500.mpc.local.Volume;
import com.minelix.dms500.mpc.local.equalizer_advanced;
import com.minelix.dms500.mpc.set.Backlight;
import com.minelix.dms500.mpc.set.BrightnessLevel;
import com.minelix.dms500.mpc.set.ColorValue;
import com.minelix.dms500.mpc.set.Config;
import com.minelix.dms500.mpc.set.DisplayModeValue;
import com.minelix.dms500.mpc.set.Ir;
import com.minelix.dms500.mpc.set.Keybacklight;
import com.minelix.dms500.mpc.set.KeybacklightMode;
import com.minelix.dms500.mpc.set.ListConfig;
import com.minelix.dms500.mpc.set.ListSource;
import com.minelix.dms500.mpc.set.MainIn;
import com.minelix.dms500.mpc.set.PaOut;
import com.minelix.dms500.mpc.set.PowerTrigger;
import com.minelix.dms500.mpc.set.PreOut;
import com.minelix.dms500.mpc.set.SetRenameSource;
import com.minelix.dms500.mpc.set.Startup;
import com.minelix.dms500.mpc.set.StartupSource;
import com.minelix.dms500.mpc.set.Sticker;
import com.minelix.dms500.mpc.set.TemperatureValue;
import com.minelix.dms500.mpc.set.UserTips;
import com.minelix.dms500.mpc.set.Version;
import com.minelix.dms500.mpc.set.VolumeGain;
import com.minelix.dms500.mpc.set.VolumePolicy;
import com.minelix.dms500.mpc.utils.ACache;
import java.io.Serializable;
import java.util.List;
import unnamed.SettingsHelper;
import unnamed.SettingsStore;

/**
 * getMpdp hands out one static instance. Posting methods return as soon as the Message is queued,
 * so a caller never sees the device's answer directly. It must listen for the MPD_CMD_RECEIVE
 * broadcast tagged with the same CMD code. Fields are public and are read and written from the
 * caller's thread, the handler thread and the two threads started by setupConnection.
 */
public class Mpdp {
	/**
	 * Broadcast actions. MPD_CONNECT follows each successful connect in the poll thread.
	 * StopAutoConnect is sent once when polling gives up with auto-reconnect off. MPD_CMD_RECEIVE
	 * follows each command that reaches the end of runCommandThread. MPD_STATUS follows each
	 * status poll that returned a Status. runCommandThread and setupConnection spell out these
	 * strings instead of using the constants, so a changed value here must also be changed in both
	 * places.
	 */
	public static final String INTENT_MPD_connect = "com.minelix.dms500.mpc.MPD_CONNECT";
	public static final String INTENT_MPD_StopAutoConnect = "com.minelix.dms500.mpc.StopAutoConnect";
	public static final String INTENT_MPD_cmd_receive = "com.minelix.dms500.mpc.MPD_CMD_RECEIVE";
	public static final String INTENT_MPD_status = "com.minelix.dms500.mpc.MPD_STATUS";
	public static final String INTENT_MPD_idle = "com.minelix.dms500.mpc.MPD_IDLE";
	
	/**
	 * Keys under which runCommandThread stores results in the MPD_CMD_RECEIVE extras. The switch
	 * writes literal strings equal to these values, not the constants, so renaming a value here
	 * silently stops it matching what is sent. Result objects go into a Bundle through
	 * putSerializable, and lists are cast to Serializable on the way in.
	 */
	public static final String KEY_listlocals = "LISTLOCALS";
	public static final String KEY_listservers = "LISTSERVERS";
	/**
	 * PARSER carries the raw Parser reply for commands whose outcome needs more than a boolean.
	 * For most of those commands RESULT is true whenever any Parser came back. The reply's own
	 * result code therefore has to be read from PARSER to tell success from an error reported by
	 * the device.
	 */
	public static final String KEY_parser = "PARSER";
	/**
	 * CMD echoes msg.what so a receiver can tell which request a broadcast answers. There is no
	 * request id, so two pending requests with the same code can only be told apart by the order
	 * their broadcasts arrive.
	 */
	public static final String KEY_CMD = "CMD";
	/**
	 * SEARCHFILE_START echoes msg.arg1 of a search_file request, the first index of the page that
	 * was asked for. The songs themselves are left in SettingsHelper.songs. A request without a
	 * range echoes 0.
	 */
	public static final String KEY_searchfile_start = "SEARCHFILE_START";
	public static final String KEY_stats = "STATS";
	public static final String KEY_listequalizer = "EQUALIZER";
	public static final String KEY_ir = "IR";
	public static final String KEY_source = "SOURCE";
	public static final String KEY_src = "SRC";
	public static final String KEY_ip = "IP";
	public static final String KEY_port = "PORT";
	public static final String KEY_listneighbors = "LISTNEIGHBORS";
	public static final String KEY_volumePolicy = "VOLUME_POLICY";
	public static final String KEY_volume = "VOLUME";
	public static final String KEY_status = "STATUS";
	public static final String KEY_currentSong = "CURRENT_SONG";
	public static final String KEY_playlistInfo = "PLAYLISTINFO";
	public static final String KEY_userTips = "USER_TIPS";
	public static final String KEY_startup = "STARTUP";
	/**
	 * Key for the Cover returned by a file cover read. Unlike most keys it is lower case, and
	 * receivers must match it exactly. The Cover's data is replaced by a one-byte array before it
	 * is stored here, so the image itself is only in ACache.
	 */
	public static final String KEY_readCovers = "keyreadcovers";
	public static final String KEY_version = "VERSION";
	public static final String KEY_volumeGain = "VOLUME_GAIN";

	/**
	 * LISTALBUM is written by three commands: 55 for all albums, 59 for the albums of an artist
	 * and 62 for the albums of a composer. LISTARTIST is written by 54 and 64. A receiver has to
	 * read CMD to know which query a list answers.
	 */
	public static final String KEY_listalbum = "LISTALBUM";
	/**
	 * LISTALBUMNEW carries an AlbumInfoList from 215, 217, 220 and 227, and LISTARTISTNEW carries
	 * one from 214 and 222. LISTGENRENEW and LISTCOMPOSERNEW each have a single writer.
	 */
	public static final String KEY_listalbumnew = "LISTALBUMNEW";
	public static final String KEY_listartist = "LISTARTIST";
	public static final String KEY_listartistnew = "LISTARTISTNEW";
	public static final String KEY_listgenre = "LISTGENRE";
	public static final String KEY_listgenrenew = "LISTGENRENEW";
	public static final String KEY_listcomposer = "LISTCOMPOSER";
	public static final String KEY_listcomposernew = "LISTCOMPOSERNEW";
	public static final String KEY_listplaylists = "LISTPLAYLISTS";
	/**
	 * LISTFILES is present only when the listing came back. When it did not, the broadcast can
	 * still report RESULT true on the strength of the connection's last Parser alone, so receivers
	 * must test for this key.
	 */
	public static final String Key_listfiles = "LISTFILES";
	/**
	 * getConfig is written by two commands with different types: 226 stores a Config and 305 a
	 * ListConfig. A receiver must branch on CMD before casting.
	 */
	public static final String KEY_getconfig = "getConfig";
	/**
	 * Both names hold the same string. CMD_myMusicPlaylist and CMD_masterPlaylist both store an
	 * InternetPlaylistInfoList under it, so only CMD tells a user playlist page from the
	 * recommended list built by masterPlaylist.
	 */
	public static final String KEY_masterPlaylist = "myMusicPlaylist";
	public static final String KEY_myMusicPlaylist = "myMusicPlaylist";
	public static final String KEY_listRenameSources = "LISTRENAMESOURCES";
	public static final String KEY_listSources = "LISTSOURCES";
	public static final String KEY_temperature = "TEMPERATURE";
	/**
	 * GETDISPLAYMODE is filled by a plain read (186) and also by a switch to a named mode (187),
	 * whose reply is parsed the same way.
	 */
	public static final String KEY_getDisplayMode = "GETDISPLAYMODE";
	public static final String KEY_getBrightness = "GETBRIGHTNESS";
	public static final String KEY_sticker = "STICKER";

	public static final String KEY_getVtunerLanguage = "GETVTUNERLANGUAGE";
	public static final String KEY_vtunerlsinfo = "VTUNERLSINFO";
	public static final String KEY_vtunerlsinfodir = "VTUNERLSINFODIR";
	public static final String KEY_vtunersearch = "VTUNERSEARCH";

	public static final String Key_eqNext = "EQNEXT";
	public static final String Key_soundqualityNext = "SOUNDQUALITYNEXT";
	public static final String KEY_myMusicAlbum = "MYMUSICALBUM";
	public static final String KEY_CONTAINERLIST = "CONTAINERLIST";
	/**
	 * CONTAINERLIST_SEARCH is used instead of CONTAINERLIST only for a search2 request whose arg1
	 * is 10; the search2 case shows how arg1 gets that value.
	 */
	public static final String KEY_CONTAINERLIST_SEARCH = "CONTAINERLIST_SEARCH"; 

	/**
	 * Lists under LISTUUID, LISTUSERPLAYLISTS and myMusicPlaylist have their source field set to
	 * the service name the request went to. Receivers can then tell services apart without
	 * tracking arg1.
	 */
	public static final String Key_listuuid = "LISTUUID";
	public static final String Key_featured = "FEATURED";
	public static final String Key_featured_playlist = "FEATURED_PLAYLIST";
	public static final String Key_featured_track = "FEATURED_TRACK";
	public static final String Key_listUserPlaylists="LISTUSERPLAYLISTS";
	
	public static final String Key_searchAlbum = "SEARCHALBUM";
	public static final String Key_searchPlaylist = "SEARCHPLAYLIST";
	public static final String Key_searchTrack ="SEARCHTRACK";
	public static final String Key_searchArtist ="SEARCHARTIST";
	public static final String Key_myMusic ="MYMUSIC";
	public static final String Key_listAlbumUuid ="LISTALBUMUUID";
	
	/**
	 * LOGIN holds an InternetLoginInfo from either the generic login (137) or the qobuz login
	 * (307).
	 */
	public static final String Key_Login ="LOGIN";
	/**
	 * The object under LOGIN_INFO has source set to the service that was asked. For a request with
	 * an empty argument, that is Connection.serversType at the moment the command ran.
	 */
	public static final String Key_getLoginInfo="LOGIN_INFO";

	public static final String Key_moodList = "MOODLIST";
	public static final String Key_genreList = "GENRELIST";
	public static final String Key_genreAlbumList = "GENREALBUMLIST";
	public static final String Key_genrePlayList = "GENREPLAYLIST";
	public static final String Key_genreTrackList = "GENRETRACKLIST";

	public static final String KEY_myMusicArtists ="MYMUSICARTISTS";
	public static final String KEY_get_show_mqa_message = "GETSHOWMQAMESSAGE";
	/**
	 * Lower-case key for the playlist list returned by playlistcreat; receivers must use this
	 * exact spelling.
	 */
	public static final String KEY_playlistcreat = "playlistcreat";
	
	/**
	 * ADD_ID changes type with the command. For 96, 101 and 141 it is an int extra that is -1 on
	 * failure. For 236, 237 and 238 it is a List<Integer> placed in the bundle.
	 */
	public static final String KEY_ADD_ID = "ADD_ID";
	/**
	 * Written only by the async uuid add (213), as an int that is -1 on failure.
	 */
	public static final String KEY_ADD_ID_ASYCN = "ADD_ID_ASYCN";

	public static final String KEY_readfoldercover = "readfoldercover";
	/**
	 * Echo of the frame number passed to upgradeM3Data, so the sender can match each data reply to
	 * the frame it belongs to.
	 */
	public static final String KEY_upgradeM3FrameIndex = "upgradeM3FrameIndex";
	public static final String KEY_getMainIn = "GETMAINAMP";
	public static final String KEY_getDisplayKeyColor = "GETDISPLAYKEYCOLOR";
	public static final String KEY_getDisplayColor = "GETDISPLAYCOLOR";
	public static final String KEY_getPowerTrigger = "GETPOWERTRIGGER";
	public static final String KEY_getVolume = "GETVOLUME";
	public static final String Key_get_eq_base_info = "EQBASEINFO";
	public static final String KEY_getAiosStartup = "GETAIOSSTARTUP";
	public static final String KEY_getPaOut = "GETPAOUT";
	public static final String KEY_getKeybacklightMode = "GETKEYBACKLIGHTMODE";
	public static final String KEY_bt_status = "BT_STATUS";

	/**
	 * RESULT is a boolean put on every broadcast from runCommandThread. What counts as true
	 * differs per case: a non-null reply, a non-empty list, a parsed id, or the plain boolean from
	 * Connection.
	 */
	public static final String KEY_result = "RESULT";
	/**
	 * CONNECT, IP and PORT go on the MPD_CONNECT intent. That intent is sent only after a
	 * successful connect, so CONNECT is always true there.
	 */
	public static final String KEY_connect = "CONNECT";
	/**
	 * SETPAOUT repeats RESULT for command 168.
	 */
	public static final String KEY_setPaOut = "SETPAOUT";
	/**
	 * GETPEROUT holds the PreOut read by command 169.
	 */
	public static final String KEY_getPerOut = "GETPEROUT";

	public static final String KEY_IDLE_EVENT = "IDLE_EVENT";
	public static final String KEY_neighboroptions = "NEIGHBOROPTIONS";
	public static final String KEY_setPerOut = "SETPEROUT";

	/**
	 * COLOR holds the Backlight read by either backlight command when it was posted with an empty
	 * argument.
	 */
	public static final String KEY_color = "COLOR";
	
	/**
	 * Command codes travel in Message.what and select a case in runCommandThread. Two names cannot
	 * share a value, because the switch uses them as case labels and a duplicate label would not
	 * compile. The codes are neither in numeric order nor contiguous, so check the whole list
	 * before picking a new one.
	 */
	public static final int CMD_play = 10;
	public static final int CMD_play_in_bar = 11;
	public static final int CMD_stop = 12;
	public static final int CMD_previous = 13;
	public static final int CMD_next = 14;
	public static final int CMD_pause = 15;
	public static final int CMD_seek = 16;
	public static final int CMD_pause_in_bar = 17;

	/**
	 * setVolume(int) removes pending messages by the literal 20 before posting, so renumbering
	 * this constant also requires changing that call.
	 */
	public static final int CMD_set_volume = 20;
	public static final int CMD_set_playmode = 21;
	public static final int CMD_repeat = 23;
	public static final int CMD_random = 24;
	public static final int CMD_single = 22;
	
	public static final int CMD_add = 30;
	public static final int CMD_clear = 31;
	public static final int CMD_delete = 32;
	public static final int CMD_playlist_info = 33;
	public static final int CMD_search_all_add = 34;

	public static final int CMD_stats = 51;
	public static final int CMD_listlocals = 52;
	public static final int CMD_update_source = 53;

	public static final int CMD_update = 40;
	public static final int CMD_rescan = 41;
	public static final int CMD_clear_error = 42;
	public static final int CMD_current_song = 43;
	
	public static final int CMD_set_source = 44;
	public static final int CMD_set_src = 45;
	public static final int CMD_set_volume_updown = 46;
	public static final int CMD_mute = 47;
	public static final int CMD_get_source = 48;
	public static final int CMD_get_src = 49;
	/**
	 * status() removes pending messages by the literal 50; keep it equal to this value.
	 */
	public static final int CMD_status = 50;
	public static final int CMD_listartist = 54;
	public static final int CMD_listalbum = 55;
	public static final int CMD_listgenre = 56;
	
	public static final int CMD_listcomposer = 58;
	public static final int CMD_listalbumofartist = 59;
	public static final int CMD_listtrackofartistalbum = 60;
	public static final int CMD_listtrackofalbum = 61;
	public static final int CMD_listalbumofcomposer = 62;
	public static final int CMD_listtrackofcomposeralbum = 63;
	public static final int CMD_listartistofgenre = 64;
	public static final int CMD_search_file = 65;
	
	public static final int CMD_lsinfo = 66;
	public static final int CMD_addartist = 67;
	public static final int CMD_addalbum = 73;
	public static final int CMD_listplaylistinfo = 77;
	public static final int CMD_mymusic_add = 209;
	
	public static final int CMD_addall = 151;
	public static final int CMD_addartistalbum = 68;
	public static final int CMD_addgenre = 69;
	public static final int CMD_addcomposer = 70;
	public static final int CMD_addcomposeralbum = 72;
	public static final int CMD_addfolder = 71;
	
	public static final int CMD_saveasplaylist = 74;
	public static final int CMD_listplaylists = 75;
	public static final int CMD_savetoplaylist = 76;

	public static final int CMD_rmplaylist = 78;
	public static final int CMD_renameplaylist = 79;

	public static final int CMD_listneighbors = 80;
	public static final int CMD_get_volumePolicy = 81;
	public static final int CMD_set_volumePolicy = 82;
	public static final int CMD_get_ir = 83;
	public static final int CMD_set_ir = 84;
	public static final int CMD_get_userTips = 85;
	public static final int CMD_set_userTips = 86;
	public static final int CMD_get_startup = 87;
	public static final int CMD_set_startup = 88;
	public static final int CMD_set_source_network = 89;
	public static final int CMD_get_readCovers = 90;
	public static final int CMD_get_version = 92;
	public static final int CMD_playlist_info_index = 93;
	public static final int CMD_playlistdelete = 91;
	public static final int CMD_get_volumeGain = 94;
	public static final int CMD_set_volumeGain = 95;
	public static final int CMD_dmsbacklight = 117;
	public static final int CMD_dmskeybacklight = 118;
	
	public static final int CMD_lsinfo2 = 300;
	public static final int CMD_search2_artist = 301;
	public static final int CMD_search2_album = 302;
	public static final int CMD_enable_samba_server = 303;
	public static final int CMD_disable_samba_server = 304;
	public static final int CMD_listconfig = 305;
	/**
	 * getconfig (226) and setconfig (225) each take one string: the key for a read, or the key and
	 * value separated by a space for a write.
	 */
	public static final int CMD_getconfig = 226;
	public static final int CMD_setconfig = 225;
	public static final int CMD_move = 306; 
    public static final int CMD_Login = 137; 
	public static final int CMD_Login_qobuz = 307; 
    public static final int CMD_Logout = 138; 
	public static final int CMD_getLoginInfo = 136;
	public static final int CMD_listAlbumUuid = 149;
	public static final int CMD_listuuid = 140;
	public static final int CMD_setqobuzsound = 234; 
	public static final int CMD_featured = 139;
	public static final int CMD_listSources = 164;
	public static final int CMD_listRenameSources = 162;
	public static final int CMD_myMusic = 153;
	public static final int CMD_rmneighbor=233;
	public static final int CMD_renameSourceName = 163;
	public static final int CMD_spotifyNew = 154;
 	
	/**
	 * The switch and some posting methods use the bare numbers 150, 205, 206, 228, 229, 230, 231
	 * and 233 rather than these names. A changed value here must therefore also be changed at
	 * those places.
	 */
	public static final int CMD_moodList= 150;
	public static final int CMD_genreList = 142;
	public static final int CMD_genreAlbumList = 143;
	public static final int CMD_listUserPlaylists = 144;
	public static final int CMD_searchAlbum = 145;
	public static final int CMD_searchPlaylist = 146;
	public static final int CMD_searchTrack = 147;
	public static final int CMD_searchArtist = 148;

	public static final int CMD_myMusicPlaylist = 211;
	public static final int CMD_masterPlaylist = 212;
	public static final int CMD_getDisplayMode = 186;
	public static final int CMD_displayMode = 185;
	public static final int CMD_nextDisplayMode = 187;
	public static final int CMD_set_show_mqa_message = 208;
	public static final int CMD_get_show_mqa_message = 207;

	public static final int CMD_playlistcreat = 199;
	public static final int CMD_listservers = 197;
	
	public static final int CMD_adduuid = 141;
	public static final int CMD_listcomposernew = 224;
	public static final int CMD_listartistnew = 214;
	public static final int CMD_listalbumnew = 215;
	public static final int CMD_listalbumofartistnew = 217;
	public static final int CMD_readfoldercover = 216;
	public static final int CMD_adduuidasycn = 213; //异步load
	public static final int CMD_listtrackofartistalbumnew = 218;
	public static final int CMD_listartistofgenrenew = 222;
	public static final int CMD_listalbumofcomposernew = 220;
	public static final int CMD_listgenrenew = 223;
	/**
	 * Firmware upload is three commands sent in order: start with a number from the caller, one
	 * data command per frame, then end. cancelupdate (111) is separate. All of them go through the
	 * same handler queue, so frames reach the device in the order they were posted.
	 */
	public static final int CMD_upgradeM3_start = 104;
	public static final int CMD_upgradeM3_data = 105;
	public static final int CMD_upgradeM3_end = 106;
	public static final int CMD_cancelupdate = 111;
	public static final int CMD_volume = 107;
	public static final int CMD_brightness = 108;
	public static final int CMD_getBrightness = 189;
	public static final int CMD_listalbumofgenreNew = 227;
	public static final int CMD_listfiles = 232;
	public static final int CMD_reset_eq = 132;
	public static final int CMD_list_eq_info = 128;
	public static final int CMD_get_eq_base_info = 127;
	public static final int CMD_open_eq = 129;

	public static final int CMD_close_eq = 130;
	public static final int CMD_update_eq = 131;
	public static final int CMD_save_eq = 182;
	public static final int CMD_eqNext = 183;
	public static final int CMD_soundqualityNext = 155;
	/**
	 * 96 and 101 run the same case, as do 237 and 238. The posting methods differ only in how they
	 * put the position into obj or arg2.
	 */
	public static final int CMD_addid = 101;
	public static final int CMD_playid = 102;
	public static final int CMD_load = 100;
	public static final int CMD_loadnoclear = 133;
	public static final int CMD_set_inputsource = 103;
	public static final int CMD_findadd = 124;
	public static final int CMD_findaddpl = 121;
	public static final int CMD_findsavepl = 122;
	public static final int CMD_playlistsave = 123;
	public static final int CMD_sticker_set = 125;
	public static final int CMD_sticker_get = 126;
	public static final int CMD_addid_pos = 96;
	public static final int CMD_addids_pos = 238;
	public static final int CMD_addids = 237;
	public static final int CMD_qobuz_addids = 236;
	
	public static final int CMD_aliasname = 114;
	public static final int CMD_neighboroptions = 115;
	public static final int CMD_setneighboroptions = 116;
	public static final int CMD_poweron = 110;
	public static final int CMD_kill = 109;
	public static final int CMD_scanneighbors = 113;
	public static final int CMD_addtagid = 112;
	public static final int CMD_addqueuetoplaylist = 120;
	public static final int CMD_playlistadd = 119;
	public static final int CMD_internetplaylistadd = 200;
	public static final int CMD_internetplaylistclear = 201;
	public static final int CMD_internetplaylistdelete = 202;

	public static final int CMD_internetplaylistupdate = 203;
	public static final int CMD_internetplaylistrm = 204;
	public static final int CMD_internetrmplaylist = 210;
	public static final int CMD_myMusicAlbum= 205;
	public static final int CMD_myMusicArtists= 206;
	
	public static final int CMD_genrePlayList= 230;
	public static final int CMD_genreTrackList= 231;
	public static final int CMD_featured_track= 228;
	public static final int CMD_featured_playlist= 229;
 	public static final int CMD_vtunerbookmark = 196;
	public static final int CMD_vtunerclearcache = 198;
	public static final int CMD_vtunerlsinfo = 193;
	public static final int CMD_vtunerlsinfodir = 194;
	public static final int CMD_vtunersearch = 195;
	public static final int CMD_getVtunerLanguage = 191;
	public static final int CMD_setVtunerLanguage = 192;

	public static final int CMD_setPaOut = 168;
	public static final int CMD_getPaOut = 167;
	public static final int CMD_setPreOut = 170;
	public static final int CMD_getPreOut = 169;
	public static final int CMD_setKeybacklightMode = 171;
	public static final int CMD_getKeybacklightMode = 172;
	public static final int CMD_displayColor = 173;
	public static final int CMD_getVolume = 174;
	public static final int CMD_displayKeyColor = 175;
	public static final int CMD_getMainIn = 176;
	public static final int CMD_setMainIn = 177;
	public static final int CMD_getDisplayColor = 178;
	public static final int CMD_getPowerTrigger = 179;
	public static final int CMD_setPowerTrigger = 180;
	public static final int CMD_getDisplayKeyColor = 181;
	public static final int CMD_setAiosStartup = 165;
	public static final int CMD_getAiosStartup = 166;

	public static final int CMD_bt_connect = 159;
	public static final int CMD_bt_dfu = 190;
	public static final int CMD_bt_disconnect = 160;
	
	public static final int CMD_loadqueue = 161;
	public static final int CMD_bt_sourcemode = 156;
	public static final int CMD_bt_status = 157;
	public static final int CMD_bt_search = 158;

	public static final int CMD_resetAllName = 184;	
	public static final int CMD_temperature = 188;
	
	public static final boolean UserIdle = true;

	public final String TAG = "MPD";
	public Context mContext;//上下文
	/**
	 * Bound to the looper of the HandlerThread made in the constructor, so every posted command
	 * runs on that one thread, one after another, in posting order.
	 */
	public Handler mHandler;//主handler
	/**
	 * Poll thread created by setupConnection. runCommandThread starts a new one only when this is
	 * null or the old thread has finished.
	 */
	public Thread mConnectionThread;
	/**
	 * Command connection, created once in the constructor. The handler thread sends commands on
	 * it, and the poll thread calls status and setupConnection on it.
	 */
	public Connection mConnection;//连接类
	/**
	 * Separate connection used only by the idle thread, opened and reopened there with a timeout
	 * of 0.
	 */
	public Idle mIdle;
	/**
	 * Guards readCoverlist. Adding a request, removing the head and posting the next head all
	 * happen between lock and unlock.
	 */
	public Lock mLock = new ReentrantLock();
	public String mIp;
	/**
	 * Loop condition for both polling threads. setupConnection sets it true; close and
	 * checkToStopConnect set it false, and each loop then ends at its next check. runCommandThread
	 * only tries to reconnect while it is true.
	 */
	public boolean mConnectionRunning;//其他线程执行标志
	/**
	 * Outcome of the poll thread's last connect attempt. isConnected also asks mConnection,
	 * because the link can drop between attempts.
	 */
	public boolean mIsConnected;
	public boolean mIdleIsConnected;
	/**
	 * Last value returned by status() in the poll thread; it is null after a poll that returned
	 * nothing.
	 */
	public Status mStatus;
	public int mPort;
	/**
	 * Connect timeout in seconds; it is multiplied by 1000 when handed to
	 * Connection.setupConnection.
	 */
	public int mTimeout;
	/**
	 * Countdown of failed status polls. It is reset to MaxPingTimeout on each successful connect
	 * or poll and decremented on each failure. Once it reaches 0, the poll thread reconnects even
	 * if the socket still reports connected. Example with MaxPingTimeout 2: a poll fails and it
	 * drops to 1, a second fails and it drops to 0, and the next pass reconnects.
	 */
	public int mPingTimeoutCount;
	/**
	 * Idle-thread counter. It starts at the int default 0, so the idle thread connects on its
	 * first pass. It holds MaxPingTimeout while the idle link is up and goes back to 0 when
	 * connecting fails, which causes another attempt after the loop's pause.
	 */
	public int mIdlePingTimeoutCount;
	public Thread mIdleThread;

	// 是否为自动重连，默认为自动重连
	public static boolean mIsAutoReconnect = true;
	/**
	 * setAutoReconnect sets this to 2 with auto-reconnect on and to 4 with it off. Both counters
	 * copy it only when they are reset, so a change takes effect at the next reset.
	 */
	public static int MaxPingTimeout = 2; // 最大ping失败次数


	/**
	 * Singleton slot, filled by the first getMpdp call.
	 */
	public static Mpdp mMpdp;

	/**
	 * The head is the cover request currently posted to the handler; the requests behind it wait
	 * here and are posted one at a time as each one finishes. File covers (90) and folder covers
	 * (216) share this one queue.
	 */
	public LinkedList readCoverlist = new LinkedList<>();//cover消息队列

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 * Context arguments from later calls are ignored, and the first Context stays referenced for
	 * as long as the static field holds the instance.
	 */
	public static Mpdp getMpdp(Context ctx) {
		if (mMpdp == null) {
			mMpdp = new Mpdp(ctx);
		}

		return mMpdp;
	}

	/**
	 * Builds both connection objects without opening them; nothing reaches the device until
	 * setupConnection runs. Until then mConnectionRunning is false, so posted commands skip the
	 * reconnect path and are tried on the unopened Connection.
	 */
	public Mpdp(Context ctx) {
		mContext = ctx;
		mConnection = new Connection();
		mIdle = new Idle(ctx);

		HandlerThread handlerThread;
		// A dedicated HandlerThread gives commands their own thread, so network calls never run on
		// the thread that posted them.
		handlerThread = new HandlerThread("handler thread");
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				// The boolean result is discarded here; callers see it only through the RESULT
				// extra of the broadcast.
				runCommandThread(msg);
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Ends polling once failures have used up the countdown, but only with auto-reconnect off.
	 * Clearing mConnectionRunning stops both loops at their next check and also disables the
	 * reconnect path in runCommandThread. The mConnectionRunning guard makes the StopAutoConnect
	 * broadcast happen at most once until setupConnection runs again.
	 */
	private void checkToStopConnect( int times ) {
		if( !mIsAutoReconnect )
		{
			if( times <= 0 )
			{
				if( mConnectionRunning ) {
					mConnectionRunning = false;
					LogUtil.d(TAG, "StopConnect=================" );
					Intent intent = new Intent(INTENT_MPD_StopAutoConnect);
					BroadcastHelper.getInstance( mContext ).sendBroadcast(intent);
				}
			}
			
		}
	}


    /**
     * Runs one queued command against mConnection and broadcasts its outcome. msg.what selects the
     * command, and arg1, arg2 and obj carry its arguments. Every command that reaches the end of
     * the switch sends a single "com.minelix.dms500.mpc.MPD_CMD_RECEIVE" intent. That intent
     * carries CMD, RESULT and whatever keys the case put into the bundle. Some paths return
     * without sending anything: a null connection, the reconnect path, an unknown code, 109, and
     * the empty-input exits of 141, 151 and 213. Receivers waiting on a reply for those codes get
     * none.
     */
    private boolean runCommandThread(Message msg)
    {
        // cover and parser are shared by several cases. Each case that uses one assigns it first,
        // so no value carries over from one command to the next.
        Cover cover = null;
        // Values some cases put on the intent directly (CMD, SEARCHFILE_START, ADD_ID as an int,
        // ADD_ID_ASYCN, upgradeM3FrameIndex, SETPAOUT) end up alongside the bundle entries, which
        // are merged in at the end.
        Intent it = new Intent("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        Bundle bundle = new Bundle();
        boolean rst = false;
        Parser parser = null;
        Source src = null;

        // CMD is set before the early returns, but those paths never broadcast, so it only matters
        // for paths that reach the end.
        it.putExtra("CMD", msg.what);

        if(mConnection == null) {
            return false;
        }
        // Taken only when the link is down and polling is supposed to run. If mConnectionRunning
        // is false (never set up, or stopped by close or checkToStopConnect), this branch is
        // skipped and the command goes to the switch on the disconnected Connection anyway.
        if(!mConnection.isConnected() && mConnectionRunning) {
            LogUtil.d("MPD", "MPD isnot Connected msg = " + msg.what);
            mConnection.close();
            // A dropped cover request would stay at the head of readCoverlist and hold back every
            // later one, so the queued cover requests go with it.
            clearReadCovers();

            // Keeps a single poll thread: a new one is started only when the old one is missing or
            // has finished. Address, port and timeout are read again from SettingsStore, so a
            // value saved there since the last connect is used on this reconnect.
            if(mConnectionThread == null
                    || !mConnectionThread.isAlive()) {
                LogUtil.e("MPD", "setupConnection Ip = "
                        + SettingsStore.getInstance(mContext).getConnectToIp() + " Port = "
                        +
                        SettingsStore.getInstance(mContext).getConnectToPort());
                //启动线程，重新连接MPD
                setupConnection(
                        SettingsStore.getInstance(mContext).getConnectToIp(),
                        SettingsStore.getInstance(mContext).getConnectToPort(),
                        SettingsStore.getInstance(mContext).getConnectToTimeout());
            }

            return false;
        }

        switch (msg.what) {
            case CMD_play:
            case CMD_play_in_bar:
                // arg1 of 0 or more is a queue position. play() and play_in_bar() post -1, which
                // calls play with no argument. Example: play(3) posts arg1 3 and calls
                // mConnection.play(3).
                if (msg.arg1 >= 0) {
                    rst = mConnection.play(msg.arg1);
                } else {
                    rst = mConnection.play();
                }
                break;
            case CMD_stop:
                rst = mConnection.stop();
                break;
            case CMD_previous:
                rst = mConnection.previous();
                break;
            case CMD_next:
                rst = mConnection.next();
                break;
            case CMD_pause:
            case CMD_pause_in_bar:
                // arg1 -1, posted by pause() and pause_in_bar(), calls pause with no argument.
                // pause(boolean) posts 1 or 0, which becomes pause(true) or pause(false).
                if (msg.arg1 >= 0) {
                    rst = mConnection.pause(msg.arg1 == 1);
                } else {
                    rst = mConnection.pause();
                }
                break;
            case CMD_seek:
                rst = mConnection.seek(msg.arg1);
                break;
            case CMD_set_volume:
                // arg1 is the level from setVolume(int). Only the newest pending request is still
                // queued, because setVolume removes earlier queued messages with this code before
                // posting.
                rst = mConnection.setVolume(msg.arg1);
                break;
            case CMD_set_playmode:
                rst = mConnection.playmode((String)msg.obj);
                break;
            case CMD_single:
                // Any positive arg1 turns the mode on; 0 or a negative value turns it off.
                rst = mConnection.single(msg.arg1 > 0);
                break;
            case CMD_repeat:
                rst = mConnection.repeat(msg.arg1 > 0);
                break;
            case CMD_random:
                rst = mConnection.random(msg.arg1 > 0);
                break;
            case CMD_add:
                // arg1 0 or 1 comes from add(name, bclear) or add(uri, start, end, flag) and is
                // passed to Connection.add as a clear flag. arg1 -1 means obj already holds the
                // whole argument text and is sent as a raw add. Example: add("a.flac", 5) posts
                // obj "a.flac" 5 (quoted path after Utils.replace) with arg1 -1, giving add
                // "a.flac" 5.
                if(msg.arg1 != -1) {
                    rst = mConnection.add((String)msg.obj,msg.arg1);
                } else {
                    rst = mConnection.runCommand("add "+(String)msg.obj);
                }
                break;
            case CMD_clear:
                rst = mConnection.clear();
                break;
            case CMD_delete:
                rst = mConnection.delete(msg.arg1);
                break;
            case CMD_playlist_info: {
                List<Song> songList;
                // A range is used only when arg1 is at least 0 and arg2 is above 0. playlistInfo()
                // leaves both at the Message default 0, so it gets the whole queue;
                // playlistInfo(10, 20) asks for that range.
                if (msg.arg1 >= 0 && msg.arg2 > 0) {
                    songList = mConnection.playlistInfo(msg.arg1, msg.arg2);
                } else {
                    songList = mConnection.playlistInfo();
                }
                SettingsHelper.init(mContext);
                // The result list is not put into the bundle. It goes into the static
                // SettingsHelper.songs, and receivers read it from there. Cases 33, 60, 61, 63,
                // 65, 77 and 218 all overwrite this one field, so a later reply replaces an
                // earlier list before it is read. Here any non-null list, even an empty one,
                // counts as success.
                SettingsHelper.songs = songList;
                rst = (songList != null);
                break;
            }
            case CMD_search_all_add:
                // & instead of && means searchAllAdd runs even when clear returns false; RESULT is
                // true only if both return true.
                rst = mConnection.clear() & mConnection.searchAllAdd();
                break;
            case CMD_update:
                // update returns an int, and only a value above 0 counts as success, so 0 or a
                // negative value reports RESULT false. rescan and update with a directory follow
                // the same rule.
                rst = (mConnection.update() > 0);
                break;
            case CMD_rescan:
                rst = (mConnection.rescan() > 0);
                break;
            case CMD_clear_error:
                rst = mConnection.clearError();
                break;
            case CMD_current_song: {
                // CURRENT_SONG is stored even when null, so the key is present on failure too;
                // only RESULT tells the two apart.
                Song currentSong = mConnection.currentSong();
                bundle.putSerializable("CURRENT_SONG", currentSong);
                rst = (currentSong != null);
                break;
            }
            case CMD_set_source:
            case CMD_set_inputsource:
                // Commands 44 and 103 share this path. SetSource and SetInputSource post the same
                // Source.SOURCE value under different codes, so a receiver can tell which call
                // asked.
                rst = mConnection.SetSource((Source.SOURCE) msg.obj);
                break;
            case CMD_set_src:
                // Unlike most cases that return a Parser, success here needs the Parser to report
                // MPD_PARSER_SUCCESS, not just to exist.
                parser = mConnection.runCommandError("dmssrc " + (String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null && parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS);
                break;
            case CMD_set_volume_updown:
                // String form of the volume, posted by setVolume(String). Unlike the int form
                // (20), earlier pending requests are not removed, so every one is sent.
                rst = mConnection.setVolume((String) msg.obj);
                break;
            case CMD_mute:
                rst = mConnection.mute(msg.arg1);
                break;
            case CMD_get_source: {
                // SOURCE, SRC, STATUS, STATS and LISTLOCALS are stored even when null; RESULT is
                // what tells success.
                src = mConnection.source();
                bundle.putSerializable("SOURCE", src);
                rst = (src != null);
            }
            break;
            case CMD_get_src: {
                Src.SRC srcType = mConnection.src();
                bundle.putSerializable("SRC", srcType);
                rst = (srcType != null);
                break;
            }
            case CMD_status: {
                Status status = mConnection.status();
                bundle.putSerializable("STATUS", status);
                rst = (status != null);
                break;
            }
            case CMD_stats: {
                Stats stats = mConnection.stats();
                bundle.putSerializable("STATS", stats);
                rst = (stats != null);
                break;
            }
            case CMD_listlocals: {
                Listlocals listlocals = mConnection.listlocals();
                bundle.putSerializable("LISTLOCALS", listlocals);
                rst = (listlocals != null);
                break;
            }
            case CMD_update_source:
                rst = (mConnection.update((String) msg.obj) > 0);
                break;
            case CMD_listartist: {
                // For these name lists an empty list counts as failure, though it is still stored
                // under its key.
                List<String> listartistList = mConnection.listartist();
                bundle.putSerializable("LISTARTIST", (Serializable) listartistList);
                rst = (listartistList != null && listartistList.size() > 0);
                break;
            }
            case CMD_listalbum: {
                List<String> listalbumList = mConnection.listalbum();
                bundle.putSerializable("LISTALBUM", (Serializable) listalbumList);
                rst = (listalbumList != null && listalbumList.size() > 0);
                break;
            }
            case CMD_listgenre: {
                List<String> listgenreList = mConnection.listgenre();
                bundle.putSerializable("LISTGENRE", (Serializable) listgenreList);
                rst = (listgenreList != null && listgenreList.size() > 0);
                break;
            }
            // Stored under LISTALBUM, the same key as the full album list.
            case CMD_listalbumofartist: {
                List<String> listalbumOfartistList = mConnection
                        .listalbumofartist((String) msg.obj);
                bundle.putSerializable("LISTALBUM", (Serializable) listalbumOfartistList);
                rst = (listalbumOfartistList != null && listalbumOfartistList.size() > 0);
                break;
            }
            case CMD_listtrackofartistalbum: {
                List<Song> listtrackOfAlbumartist = mConnection
                        .listtrackofalbumartist((ArtistAlbum) msg.obj);
                SettingsHelper.init(mContext);
                // Unlike 33 and 77, an empty list reports RESULT false even though
                // SettingsHelper.songs is still replaced with it.
                SettingsHelper.songs = listtrackOfAlbumartist;
                rst = (listtrackOfAlbumartist != null && listtrackOfAlbumartist.size() > 0);
                break;
            }
            case CMD_listtrackofalbum: {
                // Tracks go to the static SettingsHelper.songs, as in the other song-list cases;
                // an empty list gives RESULT false.
                List<Song> listtrackOfAlbum = mConnection
                        .listtrackofalbum((String) msg.obj);
                SettingsHelper.init(mContext);
                SettingsHelper.songs = listtrackOfAlbum;
                rst = (listtrackOfAlbum != null && listtrackOfAlbum.size() > 0);
                break;
            }
            case CMD_listalbumofcomposer: {
                List<String> listalbumOfcomposerList = mConnection
                        .listalbumofcomposer((String) msg.obj);
                bundle.putSerializable("LISTALBUM", (Serializable) listalbumOfcomposerList);
                rst = (listalbumOfcomposerList != null && listalbumOfcomposerList.size() > 0);
                break;
            }
            case CMD_listtrackofcomposeralbum: {
                List<Song> listtrackOfAlbumcomposer = mConnection
                        .listtrackofalbumcomposer((ComposerAlbum) msg.obj);
                SettingsHelper.init(mContext);
                SettingsHelper.songs = listtrackOfAlbumcomposer;
                rst = (listtrackOfAlbumcomposer != null && listtrackOfAlbumcomposer.size() > 0);
                break;
            }
            case CMD_listartistofgenre: {
                // Artists of a genre also land under LISTARTIST, the same key as the full artist
                // list.
                List<String> listartistofgenreList = mConnection
                        .listartistofgenre((String) msg.obj);
                bundle.putSerializable("LISTARTIST", (Serializable) listartistofgenreList);
                rst = (listartistofgenreList != null && listartistofgenreList.size() > 0);
                break;
            }
            case CMD_search_file: {
                List<Song> songList;
                // Same range rule as 33: arg1 at least 0 and arg2 above 0. searchFile() leaves
                // both at 0 and asks for everything.
                if (msg.arg1 >= 0 && msg.arg2 > 0) {
                    songList = mConnection.searchfile(msg.arg1, msg.arg2);
                } else {
                    songList = mConnection.searchfile();
                }
                it.putExtra("SEARCHFILE_START", msg.arg1);
                SettingsHelper.init(mContext);
                SettingsHelper.songs = songList;
                rst = (songList != null && songList.size() > 0);
                break;
            }
            case CMD_lsinfo: {
                DirectoryList list;
                // obj null, from lsinfo(), lists the top level. lsinfo(dir) and lsinfo(dir, start,
                // end) pass an argument that is already quoted. The result goes to the static
                // SettingsHelper.directoryList, not the bundle, and a null result still replaces
                // the previous list.
                if (msg.obj == null) {
                    list = mConnection.lsinfo();
                } else {
                    list = mConnection.lsinfo((String) msg.obj);
                }
                SettingsHelper.init(mContext);
                SettingsHelper.directoryList = list;
                rst = (list != null);
                break;
            }

            case CMD_addartist: {
                // arg2 -1, posted by the two-argument addArtist, means no position and uses
                // Connection.addartist. Any other arg2 is a queue position appended to a findadd
                // albumartist command, which runs with the clear flag from arg1. Example:
                // addArtist("X", 4, true) sends findadd albumartist "X" 4 with clear flag 1. A
                // position of -1 given to the three-argument form also takes the first path.
                if (msg.arg2 == -1) {
                    rst = mConnection.addartist((String) msg.obj, msg.arg1);
                } else {
                    String command = "findadd albumartist \"" + Utils.replace((String) msg.obj) + "\" "
                            + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case CMD_addartistalbum: {
                // Same -1 marker as the artist case; the positional form matches on both
                // albumartist and album.
                if (msg.arg2 == -1) {
                    rst = mConnection.addartistalbum((ArtistAlbum) msg.obj, msg.arg1);
                } else {
                    ArtistAlbum artistAlbum = (ArtistAlbum) msg.obj;
                    String command = "findadd albumartist \"" + Utils.replace(artistAlbum.artist)
                            + "\" "
                            + "album " + "\"" + Utils.replace(artistAlbum.album) + "\" " + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case CMD_addgenre: {
                // Genre and composer adds follow the same arg2 -1 rule. When a position is given,
                // they build findadd genre or findadd composer.
                if (msg.arg2 == -1) {
                    rst = mConnection.addgenre((String) msg.obj, msg.arg1);
                } else {
                    String command = "findadd genre \"" + Utils.replace((String) msg.obj) + "\" "
                            + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case CMD_addcomposer: {
                if (msg.arg2 == -1) {
                    rst = mConnection.addcomposer((String) msg.obj, msg.arg1);
                } else {
                    String command = "findadd composer \"" + Utils.replace((String) msg.obj) + "\" "
                            + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case CMD_addcomposeralbum: {
                // Composer and album are both matched, as in the artist-album case.
                if (msg.arg2 == -1) {
                    rst = mConnection.addcomposeralbum((ComposerAlbum) msg.obj, msg.arg1);
                } else {
                    ComposerAlbum composerAlbum = (ComposerAlbum) msg.obj;
                    String command = "findadd composer \"" + Utils.replace(composerAlbum.composer)
                            + "\" "
                            + "album " + "\"" + Utils.replace(composerAlbum.album) + "\" " + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case CMD_addalbum: {
                if (msg.arg2 == -1) {
                    rst = mConnection.addalbum((String) msg.obj, msg.arg1);
                } else {
                    // addalbum takes the clear flag (arg1) before the position (arg2).
                    rst = mConnection.addalbum((String) msg.obj, msg.arg1, msg.arg2);
                }
            }
            break;
            case CMD_saveasplaylist:
                // RESULT is true whenever a Parser came back, including one that carries a device
                // error, so the receiver has to check PARSER for the real outcome.
                parser = mConnection.saveasplaylist((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
                break;

            case CMD_listplaylists: {
                // An empty playlist list still reports success here, unlike the name lists above.
                List<Playlist> listplaylist = mConnection.listplaylists();
                bundle.putSerializable("LISTPLAYLISTS", (Serializable) listplaylist);
                rst = (listplaylist != null);
            }
            break;

            case CMD_savetoplaylist:
                rst = mConnection.savetoplaylist((String) msg.obj);

                break;

            case CMD_listplaylistinfo: {
                // Playlist contents go to SettingsHelper.songs, and here a non-null empty list
                // counts as success.
                List<Song> listplaylistinfo = mConnection
                        .listplaylistinfo((String) msg.obj);
                SettingsHelper.init(mContext);
                SettingsHelper.songs = listplaylistinfo;
                rst = (listplaylistinfo != null);
            }
            break;

            case CMD_rmplaylist:
                // Name passed as posted by rmplaylist; RESULT is Connection's boolean, with no
                // Parser.
                rst = mConnection.rmplaylist((String) msg.obj);

                break;

            case CMD_renameplaylist:
                parser = mConnection.renameplaylist((RenamePlaylist) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
                break;

            case CMD_listneighbors: {
                // Finding no neighbors reports RESULT false even though the empty list is stored.
                List<Neighbor> listneighborsList = mConnection.listneighbors();
                bundle.putSerializable("LISTNEIGHBORS", (Serializable) listneighborsList);
                rst = (listneighborsList != null && listneighborsList.size() > 0);
                break;
            }

            case CMD_get_volumePolicy: {
                VolumePolicy volume_policy = mConnection.volumePolicy();
                bundle.putSerializable("VOLUME_POLICY", volume_policy);
                rst = (volume_policy != null);
                break;
            }

            case CMD_set_volumePolicy:
                // The set cases for volume policy, IR and volume gain hand the posted enum
                // straight to Connection and report its boolean.
                rst = mConnection.setVolumePolicy((VolumePolicy.VOLUME_POLICY) msg.obj);
                break;

            case CMD_get_ir: {
                Ir ir = mConnection.ir();
                bundle.putSerializable("IR", ir);
                rst = (ir != null);
            }
            break;

            case CMD_set_ir:
                rst = mConnection.setIr((Ir.IR) msg.obj);
                break;

            case CMD_get_userTips: {
                UserTips usertips = mConnection.userTips();
                bundle.putSerializable("USER_TIPS", usertips);
                rst = (usertips != null);
            }
            break;

            case CMD_set_userTips:
                // Any nonzero arg1 enables tips; setUserTips posts 1 or 0.
                rst = mConnection.setUserTips(msg.arg1 != 0);
                break;

            case CMD_get_startup: {
                Startup startup = mConnection.startup();
                bundle.putSerializable("STARTUP", startup);
                rst = (startup != null);
            }
            break;

            case CMD_set_startup:
                // Startup.toString turns the enum into the argument text after dmsstartup. Command
                // 165 sends the same command word with a string supplied by the caller.
                rst = mConnection.runCommand("dmsstartup " + Startup
                        .toString((Startup.STARTUP) msg.obj));
                break;

            case CMD_set_source_network: {
                // Source switch by name. SetSource(String) sets Connection.serversType before
                // posting, while SetSource_delay posts the same code a second later without
                // touching it.
                parser = mConnection.SetSource((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
            }
            break;

            case CMD_get_readCovers: {
                // File cover read. arg1 is the flag from readCovers(id, flag), or -1 from
                // readCovers(dir).
                cover = mConnection
                        .readCovers((String) msg.obj, msg.arg1);
                // Only a cover with data and a decoded bitmap is cached. It is stored under
                // cover.file when that is set, otherwise under the requested id. A cover whose
                // position is -2 is also stored under the same key with _big appended.
                if(cover != null && cover.dataLength > 0 && cover.bitmap != null) {
                    if(!TextUtils.isEmpty(cover.file)) {
                        if(cover.position == -2) {
                            ACache.get(mContext).put(cover.file + "_big",cover.bitmap);
                        }
                        ACache.get(mContext).put(cover.file, cover.bitmap);
                    }
                    else if(!TextUtils.isEmpty((String) msg.obj)) {
                        if(cover.position == -2) {
                            ACache.get(mContext).put((String) msg.obj + "_big", cover.bitmap);
                        }
                        ACache.get(mContext).put((String) msg.obj, cover.bitmap);
                    }
                    // The bitmap is recycled and cleared after caching, so the broadcast carries
                    // no bitmap and the image is available only from ACache.
                    cover.bitmap.recycle();
                    cover.bitmap = null;
                } else if(cover != null && cover.bitmap == null) {
                    // A reply without a bitmap stores the string NONE under cover.file.
                    ACache.get(mContext).put(cover.file,"NONE");
                    LogUtil.d("MPD", "file " + cover.file + " = NONE");
                }
                if (cover != null) {
                    // data is replaced with a one-byte array, so the Cover serialized into the
                    // broadcast stays small.
                    cover.data = new byte[1];
                    bundle.putSerializable("keyreadcovers", cover);
                }
                // Advances the cover queue whether or not this read succeeded. The finished
                // request is the head, so it is removed and the next one, if any, is posted.
                // Without this step every later cover request would wait forever. Example: queue
                // [A, B]; A finishes, the queue becomes [B] and B is posted.
                mLock.lock();
                if (readCoverlist.size() > 0) {
                    readCoverlist.removeFirst();
                }
                if (readCoverlist.size() > 0) {
                    Message m = (Message) readCoverlist.getFirst();
                    mHandler.sendMessage(m);
                }
                mLock.unlock();
                rst = (cover != null);
            }
            break;

            case CMD_playlistdelete:
                // Passes the playlist name and the position in arg1, both from playlistdelete.
                rst = mConnection.playlistdelete((String) msg.obj, msg.arg1);
                break;

            case CMD_get_version: {
                Version version = mConnection.version();
                // VERSION is left out of the bundle when null, instead of being stored as null
                // like most other keys.
                if (version != null) {
                    bundle.putSerializable("VERSION", version);
                }
                rst = (version != null);
                break;
            }

            case CMD_playlist_info_index: {
                int id = msg.arg1;
                // Single entry at the position in arg1, from playlistInfo(int), returned in the
                // bundle rather than through SettingsHelper.
                Song playlistSong = mConnection.playlistInfo(id);
                bundle.putSerializable("PLAYLISTINFO", playlistSong);
                rst = (playlistSong != null);
                break;
            }

            case CMD_get_volumeGain: {
                VolumeGain volumegain = mConnection.volumeGain();
                bundle.putSerializable("VOLUME_GAIN", volumegain);
                rst = (volumegain != null);
            }
            break;

            case CMD_set_volumeGain:
                rst = mConnection.setVolumeGain((VolumeGain.VOLUME_GAIN) msg.obj);
                break;

            case CMD_addid_pos:
            case CMD_addid: {
                // Commands 96 and 101: obj is a quoted path, followed by a position for 96. The
                // new song id is read from an Id line in the reply. Example: a reply of Id 57
                // gives ADD_ID 57 and RESULT true. A value that does not parse as an integer is
                // logged and gives -1 and RESULT false.
                parser = mConnection.addid((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                int id_add = -1;
                if (parser != null
                        && parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS
                        && parser.mName.equals("Id")) {
                    try {
                        id_add = Integer.valueOf(parser.mValue);
                    } catch (Exception e) {
                        LogUtil.d("MPD","add id err " + parser.mValue);
                    }
                }
                it.putExtra("ADD_ID", id_add);
                rst = (id_add != -1);
                break;
            }

            case CMD_load:
                // obj is a quoted playlist name, followed by a range when it came from
                // load(listName, start, end).
                parser = mConnection.load((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
                break;

            case CMD_playid:
                rst = mConnection.playid(msg.arg1);
                break;

            case CMD_upgradeM3_start: {
                // The number in arg1 is formatted into one quoted argument. Example:
                // upgradeM3Start(120) sends dmsupdate "start 120".
                rst = mConnection.runCommand(
                        String.format("dmsupdate \"start %d\"", msg.arg1));
                break;
            }
            case CMD_upgradeM3_data: {
                // obj is appended unquoted, so the caller's data string must already be in the
                // form the device expects.
                rst = mConnection.runCommand("dmsupdate " + (String) msg.obj);
                it.putExtra("upgradeM3FrameIndex",msg.arg1);
                break;
            }
            case CMD_upgradeM3_end: {
                rst = mConnection.runCommand("dmsupdate end");
                break;
            }
            case CMD_volume: {
                // Reads the current volume into VOLUME; command 174 reads it for a named source
                // instead.
                Volume volume = mConnection.volume();
                bundle.putSerializable("VOLUME", volume);
                rst = (volume != null);
                break;
            }
            case CMD_brightness:
                // obj from brightness(value) is appended as is; command 189 reads the level back
                // with a bare dmsbrightness.
                rst = mConnection.runCommand("dmsbrightness " + (String) msg.obj);
                break;

            case CMD_kill:
                return mConnection.runkill("kill");

            case CMD_poweron:
                // obj from poweron(mac) is appended as is, without quotes.
                rst = mConnection.runCommand("poweron " + (String) msg.obj);
                break;

            case CMD_cancelupdate: {
                rst = mConnection.runCommand("cancelupdate");
                break;
            }

            case CMD_addtagid: {
                // Writes each tag as its own addtagid line inside one command list. Text tags that
                // are empty after Utils.replace are skipped, as is a Track of 0. Example: songid
                // 12, title T, track 3 and nothing else gives command_list_begin, addtagid 12
                // title "T", addtagid 12 Track 3, command_list_end. With no tags at all, an empty
                // command list is sent.
                Songinfo songinfo = (Songinfo) msg.obj;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("command_list_begin\n");
                if (!TextUtils.isEmpty(Utils.replace(songinfo.title))) {
                    stringBuilder.append("addtagid ").append(songinfo.songid)
                            .append(" title \"").append(Utils.replace(songinfo.title)).append("\"\n");
                }
                if (!TextUtils.isEmpty(Utils.replace(songinfo.album))) {
                    stringBuilder.append("addtagid ").append(songinfo.songid)
                            .append(" album \"").append(Utils.replace(songinfo.album)).append("\"\n");
                }
                if (!TextUtils.isEmpty(Utils.replace(songinfo.artist))) {
                    stringBuilder.append("addtagid ").append(songinfo.songid)
                            .append(" artist \"").append(Utils.replace(songinfo.artist)).append("\"\n");
                }
                if (!TextUtils.isEmpty(Utils.replace(songinfo.albumUri))) {
                    stringBuilder.append("addtagid ").append(songinfo.songid)
                            .append(" AlbumUri \"").append(Utils.replace(songinfo.albumUri)).append("\"\n");
                }
                // Suffix and AudioQuality are tested after Utils.replace but written as given.
                if (!TextUtils.isEmpty(Utils.replace(songinfo.suffix))) {
                    stringBuilder.append("addtagid ").append(songinfo.songid)
                            .append(" Suffix \"").append(songinfo.suffix).append("\"\n");
                }
                if (songinfo.track != 0) {
                    stringBuilder.append("addtagid ").append(songinfo.songid)
                            .append(" Track ").append(songinfo.track).append("\n");
                }
                if (!TextUtils.isEmpty(Utils.replace(songinfo.audioQuality))) {
                    stringBuilder.append("addtagid ").append(songinfo.songid)
                            .append(" AudioQuality \"").append(songinfo.audioQuality).append("\"\n");
                }
                stringBuilder.append("command_list_end");
                rst = mConnection.runCommand(stringBuilder.toString());
                break;
            }

            case CMD_scanneighbors:
                rst = mConnection.runCommand("scanneighbors");
                break;
            case CMD_aliasname:
                // The name is quoted but not passed through Utils.replace.
                rst = mConnection.runCommand("aliasname \"" + (String) msg.obj + "\"");
                break;
            case CMD_neighboroptions: {
                Neighboroptions neighboroptions = mConnection.neighboroptions();

                bundle.putSerializable("NEIGHBOROPTIONS", neighboroptions);

                rst = neighboroptions != null;
                break;
            }
            case CMD_setneighboroptions:
                // Both values come from setneighboroptions as 1 or 0. Example: enabled and not
                // protected sends neighboroptions 1 0.
                rst = mConnection.runCommand(
                        "neighboroptions " + msg.arg1 + " " + msg.arg2);
                break;

            case CMD_dmsbacklight: {
                // An empty or null obj reads the current color into COLOR; a non-empty one sets
                // it. backlight() posts no obj and so reads, while backlight(mode) with a
                // non-empty mode writes.
                if(TextUtils.isEmpty((String) msg.obj)) {
                    Backlight backlight = mConnection.runColor("dmsbacklight");
                    bundle.putSerializable("COLOR", backlight);
                    rst = (backlight != null);
                } else {
                    rst = mConnection.runCommand("dmsbacklight " + (String) msg.obj);
                }
                break;
            }
            case CMD_dmskeybacklight: {
                // Same read-or-write split for the key backlight, through keybacklight() and
                // keybacklight(mode).
                if(TextUtils.isEmpty((String) msg.obj)) {
                    Backlight backlight = mConnection.runColor("dmskeybacklight");
                    bundle.putSerializable("COLOR", backlight);
                    rst = (backlight != null);
                } else {
                    rst = mConnection.runCommand("dmskeybacklight " + (String) msg.obj);
                }
                break;
            }

            case CMD_playlistadd: {

                StringBuilder stringBuilder = new StringBuilder();
                // arg1 selects the input. 0 is a raw argument string sent with runCommand, which
                // gives only RESULT. 1 is one Songinfo and 2 a list; both are sent with
                // runCommandError, so the Parser goes into PARSER.
                if(msg.arg1 == 0) {
                    rst = mConnection.runCommand("playlistadd " + (String) msg.obj);
                } else {

                    if(msg.arg1 == 1) {
                        // Each optional tag is added only when it is non-empty after
                        // Utils.replace, and Track and duration only when they are nonzero. The
                        // url is quoted but not passed through Utils.replace.
                        Songinfo songinfo = (Songinfo) msg.obj;
                        stringBuilder.append("playlistadd \"")
                                .append(Utils.replace(songinfo.playlistname)).append("\" ")
                                .append("\"").append(songinfo.url).append("\"")
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.title))?"":(" title \"" + Utils.replace(songinfo.title)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.album))?"":(" album \"" + Utils.replace(songinfo.album)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.artist))?"":(" artist \"" + Utils.replace(songinfo.artist)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.suffix))?"":(" Suffix \"" + Utils.replace(songinfo.suffix)+"\""))
                                .append(songinfo.track==0?"":(" Track " + songinfo.track))
                                .append(songinfo.duration==0?"":(" duration " + songinfo.duration))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.albumUri))?"":(" AlbumUri \"" + Utils.replace(songinfo.albumUri)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.audioQuality))?"":(" audioQuality \"" + Utils.replace(songinfo.audioQuality)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceIcon))?"":(" SourceIcon \"" + Utils.replace(songinfo.SourceIcon)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceName))?"":(" SourceName \"" + Utils.replace(songinfo.SourceName)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.Source))?"":(" Source \"" + Utils.replace(songinfo.Source)+"\""));
                    } else if(msg.arg1 == 2) {
                        // Each Songinfo becomes its own playlistadd line inside one command list.
                        // Each line names its own playlist, so one batch can add to several
                        // playlists.
                        stringBuilder.append("command_list_begin\n");
                        List<Songinfo> songinfos = (List<Songinfo>) msg.obj;
                        for(int i=0;i<songinfos.size();i++) {
                            Songinfo songinfo = songinfos.get(i);
                            stringBuilder.append("playlistadd \"")
                                    .append(Utils.replace(songinfo.playlistname)).append("\" ")
                                    .append("\"").append(songinfo.url).append("\"")
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.title))?"":(" title \"" + Utils.replace(songinfo.title)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.album))?"":(" album \"" + Utils.replace(songinfo.album)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.artist))?"":(" artist \"" + Utils.replace(songinfo.artist)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.suffix))?"":(" Suffix \"" + Utils.replace(songinfo.suffix)+"\""))
                                    .append(songinfo.track==0?"":(" Track " + songinfo.track))
                                    .append(songinfo.duration==0?"":(" duration " + songinfo.duration))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.albumUri))?"":(" AlbumUri \"" + Utils.replace(songinfo.albumUri)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.audioQuality))?"":(" audioQuality \"" + Utils.replace(songinfo.audioQuality)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceIcon))?"":(" SourceIcon \"" + Utils.replace(songinfo.SourceIcon)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceName))?"":(" SourceName \"" + Utils.replace(songinfo.SourceName)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.Source))?"":(" Source \"" + Utils.replace(songinfo.Source)+"\""))
                                    .append("\n");
                        }
                        stringBuilder.append("command_list_end");
                    }

                    String command = stringBuilder.toString();
                    parser = mConnection.runCommandError(command);
                    bundle.putSerializable("PARSER",parser);
                    rst = parser != null;
                }
            }
            break;

            case CMD_addqueuetoplaylist:
                rst = mConnection.runCommand("addqueuetoplaylist " + (String) msg.obj);
                break;

            case CMD_findaddpl:
                rst = mConnection.runCommand("findaddpl " + (String) msg.obj);
                break;

            case CMD_findsavepl: {
                String command = "findsavepl " + (String) msg.obj;
                parser = mConnection.runCommandError(command);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
            }
            break;

            case CMD_playlistsave: {
                // Same three input forms as playlistadd: 0 raw text, 1 one Songinfo, 2 a list.
                if(msg.arg1 == 0) {
                    String command = "playlistsave " + (String) msg.obj;
                    parser = mConnection.runCommandError(command);
                    bundle.putSerializable("PARSER",parser);
                    rst = parser != null;
                } else {

                    StringBuilder stringBuilder = new StringBuilder();
                    if(msg.arg1 == 1) {
                        Songinfo songinfo = (Songinfo) msg.obj;
                        stringBuilder.append("playlistsave \"")
                                .append(Utils.replace(songinfo.playlistname)).append("\" ")
                                .append("\"").append(songinfo.url).append("\"")
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.title))?"":(" title \"" + Utils.replace(songinfo.title)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.album))?"":(" album \"" + Utils.replace(songinfo.album)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.artist))?"":(" artist \"" + Utils.replace(songinfo.artist)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.suffix))?"":(" Suffix \"" + Utils.replace(songinfo.suffix)+"\""))
                                .append(songinfo.track==0?"":(" Track " + songinfo.track))
                                .append(songinfo.duration==0?"":(" duration " + songinfo.duration))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.albumUri))?"":(" AlbumUri \"" + Utils.replace(songinfo.albumUri)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.audioQuality))?"":(" audioQuality \"" + Utils.replace(songinfo.audioQuality)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceIcon))?"":(" SourceIcon \"" + Utils.replace(songinfo.SourceIcon)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceName))?"":(" SourceName \"" + Utils.replace(songinfo.SourceName)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.Source))?"":(" Source \"" + Utils.replace(songinfo.Source)+"\""));
                    } else if(msg.arg1 == 2) {
                        // The first entry is written as playlistsave and every later one as
                        // playlistadd, all in one command list. Example: three songs give one
                        // playlistsave line followed by two playlistadd lines. The list must hold
                        // at least one entry, since entry 0 is read without a size check.
                        stringBuilder.append("command_list_begin\n");
                        List<Songinfo> songinfos = (List<Songinfo>) msg.obj;
                        Songinfo songinfo = songinfos.get(0);
                        stringBuilder.append("playlistsave \"")
                                .append(Utils.replace(songinfo.playlistname)).append("\" ")
                                .append("\"").append(songinfo.url).append("\"")
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.title))?"":(" title \"" + Utils.replace(songinfo.title)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.album))?"":(" album \"" + Utils.replace(songinfo.album)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.artist))?"":(" artist \"" + Utils.replace(songinfo.artist)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.suffix))?"":(" Suffix \"" + Utils.replace(songinfo.suffix)+"\""))
                                .append(songinfo.track==0?"":(" Track " + songinfo.track))
                                .append(songinfo.duration==0?"":(" duration " + songinfo.duration))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.albumUri))?"":(" AlbumUri \"" + Utils.replace(songinfo.albumUri)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.audioQuality))?"":(" audioQuality \"" + Utils.replace(songinfo.audioQuality)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceIcon))?"":(" SourceIcon \"" + Utils.replace(songinfo.SourceIcon)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceName))?"":(" SourceName \"" + Utils.replace(songinfo.SourceName)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.Source))?"":(" Source \"" + Utils.replace(songinfo.Source)+"\""))
                                .append("\n");

                        for(int i=1;i<songinfos.size();i++) {
                            songinfo = songinfos.get(i);
                            stringBuilder.append("playlistadd \"")
                                    .append(Utils.replace(songinfo.playlistname)).append("\" ")
                                    .append("\"").append(songinfo.url).append("\"")
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.title))?"":(" title \"" + Utils.replace(songinfo.title)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.album))?"":(" album \"" + Utils.replace(songinfo.album)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.artist))?"":(" artist \"" + Utils.replace(songinfo.artist)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.suffix))?"":(" Suffix \"" + Utils.replace(songinfo.suffix)+"\""))
                                    .append(songinfo.track==0?"":(" Track " + songinfo.track))
                                    .append(songinfo.duration==0?"":(" duration " + songinfo.duration))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.albumUri))?"":(" AlbumUri \"" + Utils.replace(songinfo.albumUri)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.audioQuality))?"":(" audioQuality \"" + Utils.replace(songinfo.audioQuality)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceIcon))?"":(" SourceIcon \"" + Utils.replace(songinfo.SourceIcon)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceName))?"":(" SourceName \"" + Utils.replace(songinfo.SourceName)+"\""))
                                    .append(TextUtils.isEmpty(Utils.replace(songinfo.Source))?"":(" Source \"" + Utils.replace(songinfo.Source)+"\""))
                                    .append("\n");
                        }
                        stringBuilder.append("command_list_end");
                    }

                    String command = stringBuilder.toString();
                    parser = mConnection.runCommandError(command);
                    bundle.putSerializable("PARSER",parser);
                    rst = parser != null;
                }
            }
            break;

            case CMD_findadd: {
                // With arg1 1, clear and findadd go in one command list, so the queue is emptied
                // and refilled by a single request; otherwise matches are appended.
                if (msg.arg1 == 1) {
                    rst = mConnection.runCommand("command_list_begin\nclear\nfindadd "
                            + (String) msg.obj + "\ncommand_list_end");
                } else {
                    rst = mConnection.runCommand("findadd " + (String) msg.obj);
                }
            }
            break;

            case CMD_sticker_set: {
                // obj from sticker_set is the object, the name and a quoted value. Example:
                // sticker_set("song", "rating", "5") sends sticker set misc song rating "5".
                rst = mConnection.runCommand("sticker set misc " + (String) msg.obj);
            }
            break;

            case CMD_sticker_get: {
                // obj from sticker_get is the object and the name, separated by a space and
                // unquoted.
                Sticker sticker = mConnection.getStricker("sticker get misc " + (String) msg.obj);

                bundle.putSerializable("STICKER", sticker);

                rst = (sticker != null);
            }
            break;

            case CMD_get_eq_base_info: {
                Equalizer baseinfo = mConnection.get_eq_base_info();
                bundle.putSerializable("EQBASEINFO", baseinfo);
                rst = (baseinfo != null);
            }
            break;

            case CMD_list_eq_info: {
                // The list is stored under EQUALIZER; RESULT is true only when it has entries.
                List<equalizer_advanced> list = mConnection.list_eq_info((String) msg.obj);
                bundle.putSerializable("EQUALIZER", (Serializable) list);
                rst = (list.size() > 0);
            }
            break;

            case CMD_open_eq: {
                // A null or blank name enables the filter without naming one; otherwise the name
                // is quoted.
                if(msg.obj == null || msg.obj.toString().trim().equals("")) {
                    rst = mConnection.runCommand("filter enable equalizer_advanced");
                } else {
                    rst = mConnection
                            .runCommand("filter enable equalizer_advanced \"" + msg.obj + "\"");
                }
            }
            break;

            case CMD_close_eq: {
                rst = mConnection
                        .runCommand("filter disable equalizer_advanced");
            }
            break;

            case CMD_update_eq: {
                // obj comes from update_eq already quoted. Example: update_eq("Rock", 100f, -3f)
                // sends filter update equalizer_advanced "Rock" "f=100.0:g=-3.0".
                String command = "filter update equalizer_advanced " + msg.obj;
                rst = mConnection.runCommand(command);
            }
            break;

            case CMD_reset_eq: {
                // The name is quoted as posted; a null name becomes the text null inside the
                // quotes through string concatenation.
                rst = mConnection
                        .runCommand("filter reset equalizer_advanced \"" + msg.obj + "\"");
            }
            break;

            case CMD_loadnoclear:
                // Like load, but the loadnoclear overloads can add a position, a range, or both
                // after the quoted name.
                parser = mConnection.loadnoclear((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
                break;

            case CMD_getLoginInfo: {
                InternetLoginInfo loginInfo;
                // An empty obj asks for the current service in Connection.serversType. In either
                // branch, the source of the returned info is set to the name that was actually
                // used.
                if (TextUtils.isEmpty((String) msg.obj)) {
                    loginInfo = mConnection.getLoginInfo(Connection.serversType);
                    if (loginInfo != null) {
                        loginInfo.source = Connection.serversType;
                    }
                } else {
                    loginInfo = mConnection.getLoginInfo((String) msg.obj);
                    if (loginInfo != null) {
                        loginInfo.source = (String) msg.obj;
                    }
                }
                bundle.putSerializable("LOGIN_INFO", loginInfo);
                rst = (loginInfo != null);
                break;
            }

            case CMD_Login: {
                // obj comes in one of three forms: an empty string from login(), one quoted token
                // from login(user), or two quoted tokens from login(name, pass). It must not be
                // null, because toString is called on it.
                InternetLoginInfo info = mConnection.login(msg.obj.toString());
                bundle.putSerializable("LOGIN", info);
                rst = (info != null);
                break;
            }

            case CMD_Logout:
                rst = mConnection.logout();
                break;

            case CMD_featured:
            case CMD_spotifyNew: {
                // Codes 139 and 154 share this case. obj from featured is the category, window and
                // start:count. Example: featured("new", 0, 20) posts new window 0:20.
                InternetAlbumInfoList feature = mConnection.featured(msg.obj.toString());
                bundle.putSerializable("FEATURED", feature);
                rst = (feature != null);
                break;
            }

            case CMD_listuuid: {
                InternetTrackInfoList uuidList = null;
                // arg1 1 asks spotify, 2 asks tidal, and any other value asks the current
                // Connection.serversType. listTrackUuid and listUuid(String, ...) leave arg1 at 0.
                // The chosen name is written into the result's source.
                if(msg.arg1 == 1) {
                    uuidList = mConnection.listUuid("spotify", msg.obj.toString());
                    if(uuidList != null) {
                        uuidList.source = "spotify";
                    }
                }
                else if(msg.arg1 == 2) {
                    uuidList = mConnection.listUuid("tidal", msg.obj.toString());
                    if(uuidList != null) {
                        uuidList.source = "tidal";
                    }
                }
                else {
                    uuidList = mConnection.listUuid(Connection.serversType, msg.obj.toString());
                    if(uuidList != null) {
                        uuidList.source = Connection.serversType;
                    }
                }
                bundle.putSerializable("LISTUUID", uuidList);
                rst = (uuidList != null);
                break;
            }

            case CMD_adduuid: {
                // The command uses Connection.serversType as the service name. Example for a
                // non-vtuner service with title T, album A, artist B, uuid 123, no cover and
                // duration -5: tpm tidal addid 123 title "T" album "A" artist "B" uuid "123"
                // albumuri "" duration_ms "0". A negative duration becomes 0, and the text fields
                // go through Utils.replace.
                InternetTrackInfo trackInfo = (InternetTrackInfo) msg.obj;
                if (trackInfo == null) {
                    return true;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("tpm ").append(Connection.serversType)
                        .append(" addid ").append(trackInfo.uuid);
                // vtuner only takes the uuid, the other services also take the track tags
                if (!Connection.serversType.equals("vtuner")) {
                    // Only the exact value HI_RES adds the audioQuality flag; any other quality
                    // sends nothing for it.
                    if (!TextUtils.isEmpty(trackInfo.audioQuality)
                            && trackInfo.audioQuality.equals("HI_RES")) {
                        sb.append(" audioQuality HI_RES");
                    }
                    sb.append(" title \"")
                            .append(trackInfo.title.isEmpty() ? "" : Utils.replace(trackInfo.title))
                            .append("\"");
                    InternetAlbumInfo album = trackInfo.album;
                    sb.append(" album \"")
                            .append(album != null && !album.title.isEmpty() ? Utils.replace(trackInfo.album.title) : "")
                            .append("\"");
                    InternetArtistInfo artist = trackInfo.artist;
                    sb.append(" artist \"")
                            .append(artist == null ? "" : Utils.replace(artist.name))
                            .append("\"");
                    sb.append(" uuid \"")
                            .append(trackInfo.uuid == null ? "" : Utils.replace(trackInfo.uuid))
                            .append("\"");
                    sb.append(" albumuri \"")
                            .append(trackInfo.album != null && !trackInfo.album.cover.isEmpty() ? trackInfo.album.cover : "")
                            .append("\"");
                    sb.append(" duration_ms \"")
                            .append(trackInfo.duration_ms < 0 ? 0 : trackInfo.duration_ms)
                            .append("\"");
                }
                int add_id = mConnection.addUuid(sb.toString());
                it.putExtra("ADD_ID", add_id);
                // addUuid returns -1 on failure. ADD_ID carries the raw value either way.
                rst = (add_id >= 0);
                break;
            }

            case CMD_genreList: {
                InternetGenreList genreList = mConnection.genreList();
                bundle.putSerializable("GENRELIST", genreList);
                rst = (genreList != null);
                break;
            }
            case CMD_genreAlbumList: {
                // obj from genreAlbumList is the quoted genre, the quoted start letter and a
                // window. Example: genreAlbumList("Jazz", "A", 0, 20) posts "Jazz" "A" window
                // 0:20.
                InternetAlbumInfoList genreLists = mConnection.genreAlbumList(msg.obj.toString());
                bundle.putSerializable("GENREALBUMLIST", genreLists);
                rst = (genreLists != null);
                break;
            }

            case CMD_listUserPlaylists: {
                // Same choice of service by arg1 as listuuid. listUserPlaylists(start, end) posts
                // arg1 0 and so uses Connection.serversType.
                InternetPlaylistInfoList playlistInfoLists = null;
                if(msg.arg1 == 1) {
                    playlistInfoLists = mConnection.listUserPlaylists("spotify", msg.obj.toString());
                    if(playlistInfoLists != null) {
                        playlistInfoLists.source = "spotify";
                    }
                }
                else if(msg.arg1 == 2) {
                    playlistInfoLists = mConnection.listUserPlaylists("tidal", msg.obj.toString());
                    if(playlistInfoLists != null) {
                        playlistInfoLists.source = "tidal";
                    }
                }
                else {
                    playlistInfoLists = mConnection.listUserPlaylists(Connection.serversType, msg.obj.toString());
                    if(playlistInfoLists != null) {
                        playlistInfoLists.source = Connection.serversType;
                    }
                }
                bundle.putSerializable("LISTUSERPLAYLISTS", playlistInfoLists);
                rst = (playlistInfoLists != null);
                break;
            }

            case CMD_searchAlbum: {
                // The four search cases take obj as a quoted key followed by a window. Example:
                // searchTrack("blue", 0, 50) posts "blue" window 0:50. The key is not passed
                // through Utils.replace.
                InternetAlbumInfoList playlistInfoLists = mConnection.searchAlbum(msg.obj.toString());
                bundle.putSerializable("SEARCHALBUM", playlistInfoLists);
                rst = (playlistInfoLists != null);
                break;
            }
            case CMD_searchPlaylist: {
                InternetPlaylistInfoList playlistInfoLists = mConnection.searchPlaylist(msg.obj.toString());
                bundle.putSerializable("SEARCHPLAYLIST", playlistInfoLists);
                rst = (playlistInfoLists != null);
                break;
            }
            case CMD_searchTrack: {
                InternetTrackInfoList trackInfoLists = mConnection.searchTrack(msg.obj.toString());
                bundle.putSerializable("SEARCHTRACK", trackInfoLists);
                rst = (trackInfoLists != null);
                break;
            }
            case CMD_searchArtist: {
                InternetArtistInfoList artistInfoLists = mConnection.searchArtist(msg.obj.toString());
                bundle.putSerializable("SEARCHARTIST", artistInfoLists);
                rst = (artistInfoLists != null);
                break;
            }
            case CMD_listAlbumUuid: {
                // obj is the url followed by a start:end range, from listAlbumUuid.
                InternetAlbumInfoList genreAlbumLists = mConnection.listAlbumUuid(msg.obj.toString());
                bundle.putSerializable("LISTALBUMUUID", genreAlbumLists);
                rst = (genreAlbumLists != null);
                break;
            }
            case 150: {
                InternetGenreList genreList = mConnection.moodList();
                bundle.putSerializable("MOODLIST", genreList);
                rst = (genreList != null);
                break;
            }

            case CMD_addall: {
                // Writes one tpm add line per track inside a command list, with
                // Connection.serversType on every line. Unlike adduuid it sends add rather than
                // addid, so no ids come back and RESULT is the plain boolean from runCommand. For
                // vtuner only the uuid follows; other services get the same tags as adduuid.
                InternetTrackInfoList trackInfoList = (InternetTrackInfoList) msg.obj;
                List<InternetTrackInfo> trackInfos = trackInfoList.trackInfos;
                if (trackInfos == null || trackInfos.isEmpty()) {
                    return true;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("command_list_begin\n");
                for (int i = 0; i < trackInfoList.trackInfos.size(); i++) {
                    InternetTrackInfo trackInfo = trackInfoList.trackInfos.get(i);
                    sb.append("tpm ").append(Connection.serversType)
                            .append(" add ").append(trackInfo.uuid);
                    if (!Connection.serversType.equals("vtuner")) {
                        if (!TextUtils.isEmpty(trackInfo.audioQuality)
                                && trackInfo.audioQuality.equals("HI_RES")) {
                            sb.append(" audioQuality HI_RES");
                        }
                        sb.append(" title \"");
                        if (trackInfo.title.isEmpty()) {
                            sb.append(Utils.replace(trackInfo.title));
                        } else {
                            sb.append(Utils.replace(trackInfo.title));
                        }
                        sb.append("\"");
                        sb.append(" album \"")
                                .append(trackInfo.album != null && !trackInfo.album.title.isEmpty() ? Utils.replace(trackInfo.album.title) : "")
                                .append("\"");
                        sb.append(" artist \"")
                                .append(trackInfo.artist != null && !trackInfo.artist.name.isEmpty() ? Utils.replace(trackInfo.artist.name) : "")
                                .append("\"");
                        sb.append(" uuid \"")
                                .append(trackInfo.uuid == null ? "" : Utils.replace(trackInfo.uuid))
                                .append("\"");
                        sb.append(" albumuri \"")
                                .append(trackInfo.album != null && !trackInfo.album.cover.isEmpty() ? trackInfo.album.cover : "")
                                .append("\"");
                        sb.append(" duration_ms \"")
                                .append(trackInfo.duration_ms < 0 ? 0 : trackInfo.duration_ms)
                                .append("\"");
                    }
                    sb.append("\n");
                }
                sb.append("command_list_end");
                rst = mConnection.runCommand(sb.toString());
                break;
            }

            case CMD_myMusic: {
                // Service chosen by arg1 as in listuuid; unlike that case, the result's source is
                // not set here.
                InternetTrackInfoList myMusic = null;
                if(msg.arg1 == 1) {
                    myMusic = mConnection.myMusic("spotify", msg.obj.toString());
                }
                else if(msg.arg1 == 2) {
                    myMusic = mConnection.myMusic("tidal", msg.obj.toString());
                }
                else {
                    myMusic = mConnection.myMusic(Connection.serversType, msg.obj.toString());
                }
                bundle.putSerializable("MYMUSIC", myMusic);
                rst = (myMusic != null);
                break;
            }

            case CMD_soundqualityNext: {
                // Service chosen by arg1 in the same way; obj is the uuid as posted.
                String serverName = (msg.arg1 == 1) ? "spotify"
                        : (msg.arg1 == 2) ? "tidal" : Connection.serversType;
                InternetSoundquality soundquality = mConnection.soundqualityNext(serverName,
                        msg.obj.toString());
                bundle.putSerializable("SOUNDQUALITYNEXT", soundquality);
                rst = (soundquality != null);
                break;
            }

            case CMD_bt_sourcemode: {
                int frameIndex = msg.arg1;
                // arg1 1 sends on and any other value sends off; bt_sourcemode posts 1 or 0.
                rst = mConnection.runCommand("bt sourcemode "+(frameIndex == 1 ?"on":"off"));
                break;
            }

            case CMD_bt_status: {
                BT_Status bt_status = mConnection.bt_status();
                bundle.putSerializable("BT_STATUS", bt_status);
                rst = (bt_status != null);
            }
            break;

            case CMD_bt_search:
                rst = mConnection.runCommand("bt search");
                break;

            case CMD_bt_connect:
                rst = mConnection.runCommand("bt connect "+(String) msg.obj);
                break;

            case CMD_bt_disconnect:
                rst = mConnection.runCommand("bt disconnect");
                break;

            case CMD_loadqueue:
                rst = mConnection.runCommand("loadqueue");
                break;

            case CMD_listRenameSources: {
                SetRenameSource renameSourceList = mConnection.listRenameSources();
                bundle.putSerializable("LISTRENAMESOURCES", renameSourceList);
                rst = (renameSourceList != null);
            }
            break;

            case CMD_renameSourceName:
                rst = mConnection.renameSourceName((RenamePlaylist) msg.obj);
                break;

            case CMD_listSources: {
                ListSource sourceList = mConnection.listSources();
                bundle.putSerializable("LISTSOURCES", sourceList);
                rst = (sourceList != null);
            }
            break;

            case CMD_setAiosStartup:
                // obj is appended as is after dmsstartup, the same command word that command 88
                // builds from a Startup enum.
                rst = mConnection.runCommand("dmsstartup "+(String) msg.obj);
                break;

            case CMD_getAiosStartup: {
                StartupSource startupSource = mConnection.aiosStartup();
                bundle.putSerializable("GETAIOSSTARTUP", startupSource);
                rst = (startupSource != null);
            }
            break;

            case CMD_getPaOut: {
                PaOut paOut = mConnection.getPaOut();
                bundle.putSerializable("GETPAOUT", paOut);
                rst = (paOut != null);
            }
            break;

            case CMD_setPaOut: {
                // The outcome is also stored under SETPAOUT, in addition to RESULT.
                rst = mConnection.setPaOut(msg.arg1 != 0);
                it.putExtra("SETPAOUT", rst);
            }
            break;

            case CMD_getPreOut: {
                // Stored under GETPEROUT.
                PreOut preOut = mConnection.getPreOut();
                bundle.putSerializable("GETPEROUT", preOut);
                rst = (preOut != null);
            }
            break;

            case CMD_setPreOut:
                rst = mConnection.setPreOut(msg.arg1 != 0);
                break;

            case CMD_setKeybacklightMode:
                // The Keybacklight object is handed to Connection as posted; command 172 reads the
                // mode back.
                rst = mConnection.setKeybacklightMode((Keybacklight) msg.obj);
                break;

            case CMD_getKeybacklightMode: {
                KeybacklightMode mode = mConnection.getKeybacklightMode();
                bundle.putSerializable("GETKEYBACKLIGHTMODE", mode);
                rst = (mode != null);
            }
            break;

            case CMD_displayColor:
                // obj from displayColor is appended unquoted.
                rst = mConnection.runCommand("displaycolor " + (String) msg.obj);
                break;

            case CMD_getVolume: {
                String sourceName = (String) msg.obj;
                // obj names the source whose volume is read, from getVolume(String).
                Volume getvolume = mConnection.getVolume(sourceName);
                bundle.putSerializable("GETVOLUME", getvolume);
                rst = (getvolume != null);
            }
            break;

            case CMD_displayKeyColor: {
                String sourceName = (String) msg.obj;
                rst = mConnection.runCommand("displaykeycolor "+sourceName);
            }
            break;

            case CMD_getMainIn: {
                // Stored under GETMAINAMP.
                MainIn mainIn = mConnection.getMainIn();
                bundle.putSerializable("GETMAINAMP", mainIn);
                rst = (mainIn != null);
            }
            break;

            case CMD_setMainIn: {
                rst = mConnection.setMainIn(msg.arg1 != 0);
            }
            break;

            case CMD_getDisplayColor: {
                // The read passes the command word with a trailing space and no argument; the
                // display-color and key-color reads differ only in that word.
                ColorValue color = mConnection.getDisplayColor("displaycolor ");
                bundle.putSerializable("GETDISPLAYCOLOR", color);
                rst = (color != null);
                break;
            }

            case CMD_getPowerTrigger: {
                PowerTrigger  powerTtrigger = mConnection.getPowerTrigger();
                bundle.putSerializable("GETPOWERTRIGGER", powerTtrigger);
                rst = (powerTtrigger != null);
                break;
            }

            case CMD_setPowerTrigger:
                // Any nonzero arg1 turns the trigger on. setPowerTrigger, setMainIn, setPaOut and
                // setPreOut all post 1 or 0.
                rst = mConnection.setPowerTrigger(msg.arg1 != 0);
                break;

            case CMD_getDisplayKeyColor: {
                ColorValue colorKey = mConnection.getDisplayKeyColor("displaykeycolor ");
                bundle.putSerializable("GETDISPLAYKEYCOLOR", colorKey);
                rst = (colorKey != null);
                break;
            }

            case CMD_save_eq:
                // Saves with filter save equalizer, a different filter name from the
                // equalizer_advanced commands; the name is quoted.
                rst = mConnection.runCommand("filter save equalizer \"" + msg.obj + "\"");
                break;

            case CMD_eqNext: {
                Equalizer equalizer = mConnection.eqNext((String) msg.obj);
                bundle.putSerializable("EQNEXT", equalizer);
                rst = (equalizer != null);
                break;
            }

            case CMD_resetAllName:
                rst = mConnection.runCommand("resetsourcename");
                break;

            case CMD_displayMode:
                rst = mConnection.runCommand("displaymode " + (String) msg.obj);
                break;

            case CMD_getDisplayMode: {
                // 186 reads the mode with a bare displaymode. 187 sends displaymode with a mode
                // name and parses the reply the same way, so it switches and reads back in one
                // request. 185 switches but reports only a boolean.
                DisplayModeValue displayMode = mConnection.getDisplayMode("displaymode");
                bundle.putSerializable("GETDISPLAYMODE", displayMode);
                rst = (displayMode != null);
                break;
            }

            case CMD_nextDisplayMode: {
                DisplayModeValue displayMode = mConnection.getDisplayMode("displaymode " + (String) msg.obj);
                bundle.putSerializable("GETDISPLAYMODE", displayMode);
                rst = (displayMode != null);
                break;
            }

            case CMD_temperature: {
                TemperatureValue temperature = mConnection.getTemperature("temperature");
                bundle.putSerializable("TEMPERATURE", temperature);
                rst = (temperature != null);
                break;
            }

            case CMD_getBrightness: {
                BrightnessLevel brightness = mConnection.getBrightness("dmsbrightness");
                bundle.putSerializable("GETBRIGHTNESS", brightness);
                rst = (brightness != null);
                break;
            }

            case CMD_bt_dfu: {
                rst = mConnection.runCommand("bt dfu");
                break;
            }
            case CMD_getVtunerLanguage: {
                InternetLanguageList language = mConnection
                        .getVtunerLanguage();
                bundle.putSerializable("GETVTUNERLANGUAGE", language);
                rst = (language != null);
                break;
            }
            case CMD_setVtunerLanguage: {
                rst = mConnection.setVtunerLanguage((String) msg.obj);
                break;
            }
            case CMD_vtunerlsinfo: {
                // Top level of the vtuner directory. 194 takes the quoted directory, optionally
                // followed by a window, from vtunerLsinfo(dir ...).
                VtunerHomeList Internetlist = mConnection.vtunerLsinfo();
                bundle.putSerializable("VTUNERLSINFO", Internetlist);
                rst = (Internetlist != null);
                break;
            }
            case CMD_vtunerlsinfodir: {
                VtunerHomeList InternetlistDir = mConnection
                        .vtunerLsinfo((String) msg.obj);
                bundle.putSerializable("VTUNERLSINFODIR", InternetlistDir);
                rst = (InternetlistDir != null);
                break;
            }
            case CMD_vtunersearch: {
                // obj from vtunerSearch is a quoted key, optionally followed by window start:end.
                // The key is not passed through Utils.replace.
                VtunerHomeList InternetlistSearch = mConnection
                        .vtunerSeachInfo((String) msg.obj);
                bundle.putSerializable("VTUNERSEARCH", InternetlistSearch);
                rst = (InternetlistSearch != null);
                break;
            }
            case CMD_vtunerbookmark: {
                rst = mConnection.vtunerBookmark((String) msg.obj);
                break;
            }
            case CMD_listservers: {
                InternetListServers servers = mConnection.listservers();
                bundle.putSerializable("LISTSERVERS", servers);
                rst = (servers != null);
                break;
            }
            case CMD_vtunerclearcache: {
                rst = mConnection.vtunerClearcache((String) msg.obj);
                break;
            }

            case CMD_playlistcreat: {
                // Service chosen by arg1; the name in obj is passed unquoted.
                InternetPlaylistInfoList list1 = null;
                if(msg.arg1 == 1) {
                    list1 = mConnection.playlistcreat("spotify", (String) msg.obj);
                }
                else if(msg.arg1 == 2) {
                    list1 = mConnection.playlistcreat("tidal", (String) msg.obj);
                }
                else {
                    list1 = mConnection
                            .playlistcreat(Connection.serversType, (String) msg.obj);
                }

                bundle.putSerializable("playlistcreat",list1);
                rst = (list1 != null);
            }
            break;

            case CMD_internetplaylistadd:
            {
                // The five internet playlist cases pick the service from arg1 with the same nested
                // test. Example: internetplaylistdelete with internet_tidal, playlist P and
                // position 3 posts arg1 2 and obj "P" 3. This case then calls
                // internetplaylistdelete("tidal", ...).
                rst = (msg.arg1 == 1)?mConnection.internetplaylistadd("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistadd("tidal", (String) msg.obj):
                                mConnection.internetplaylistadd(Connection.serversType, (String) msg.obj);
            }
            break;
            case CMD_internetplaylistclear: {
                rst = (msg.arg1 == 1)?mConnection.internetplaylistclear("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistclear("tidal", (String) msg.obj):
                                mConnection.internetplaylistclear(Connection.serversType, (String) msg.obj);
            }
            break;

            case CMD_internetplaylistdelete:
            {
                rst = (msg.arg1 == 1)?mConnection.internetplaylistdelete("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistdelete("tidal", (String) msg.obj):
                                mConnection.internetplaylistdelete(Connection.serversType, (String) msg.obj);
            }
            break;
            case CMD_internetplaylistupdate:
            {
                rst = (msg.arg1 == 1)?mConnection.internetplaylistupdate("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistupdate("tidal", (String) msg.obj):
                                mConnection.internetplaylistupdate(Connection.serversType, (String) msg.obj);
            }
            break;
            case CMD_internetplaylistrm:
            {
                rst = (msg.arg1 == 1)?mConnection.internetplaylistrm("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistrm("tidal", (String) msg.obj):
                                mConnection.internetplaylistrm(Connection.serversType, (String) msg.obj);
            }
            break;

            case 205: {
                // 205 and 206 read a page given as first:last, from myMusicAlbum and
                // myMusicArtists.
                InternetAlbumInfoList myMusicAlbum = mConnection.myMusicListAlbum(msg.obj.toString());
                bundle.putSerializable("MYMUSICALBUM", myMusicAlbum);
                rst = (myMusicAlbum != null);
                break;
            }
            case 206: {
                InternetArtistInfoList myMusicArtists = mConnection.myMusicArtist(msg.obj.toString());
                bundle.putSerializable("MYMUSICARTISTS", myMusicArtists);
                rst = (myMusicArtists != null);
                break;
            }
            case CMD_get_show_mqa_message: {
                // The MQA message setting is returned as an Equalizer object.
                Equalizer equalizer = mConnection.get_show_mqa_message();
                bundle.putSerializable("GETSHOWMQAMESSAGE", equalizer);
                rst = (equalizer != null);
                break;
            }
            case CMD_set_show_mqa_message: {
                // obj is the Boolean posted by set_show_mqa_message, which concatenation turns
                // into true or false. Example: set_show_mqa_message(true) sends filter set
                // equalizer show_mqa_message_when_enable_eq true.
                rst = mConnection.runCommand("filter set equalizer show_mqa_message_when_enable_eq " + msg.obj);
                break;
            }
            case CMD_mymusic_add: {
                // The item text from mymusicAdd is appended as is after the service name.
                rst = (msg.arg1 == 1)?mConnection.runCommand("tpm spotify mymusic add " + (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.runCommand("tpm tidal mymusic add " + (String) msg.obj):
                                mConnection.runCommand("tpm " + Connection.serversType
                                        + " mymusic add " + (String) msg.obj);
                break;
            }
            case CMD_internetrmplaylist: {
                rst = (msg.arg1 == 1)?mConnection.internetrmplaylist("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetrmplaylist("tidal", (String) msg.obj):
                                mConnection.internetrmplaylist(Connection.serversType, (String) msg.obj);
                break;
            }
            case CMD_myMusicPlaylist: {
                // obj is first:last, or the playlist name followed by first:last when
                // myMusicPlaylist got a name.
                InternetPlaylistInfoList playlistInfoLists = null;
                if(msg.arg1 == 1) {
                    playlistInfoLists = mConnection.myMusicPlaylists("spotify", msg.obj.toString());
                    if(playlistInfoLists != null) {
                        playlistInfoLists.source = "spotify";
                    }
                }
                else if(msg.arg1 == 2) {
                    playlistInfoLists = mConnection.myMusicPlaylists("tidal", msg.obj.toString());
                    if(playlistInfoLists != null) {
                        playlistInfoLists.source = "tidal";
                    }
                }
                else {
                    playlistInfoLists = mConnection.myMusicPlaylists(Connection.serversType, msg.obj.toString());
                    if(playlistInfoLists != null) {
                        playlistInfoLists.source = Connection.serversType;
                    }
                }

                bundle.putSerializable("myMusicPlaylist", playlistInfoLists);
                rst = (playlistInfoLists != null);
                break;
            }
            case CMD_masterPlaylist: {
                // Calls the same genrePlaylistList as 230 but stores the result under
                // myMusicPlaylist. obj comes from masterPlaylist as the name, recommended, window
                // and start:size.
                InternetPlaylistInfoList genre_playlist = mConnection.genrePlaylistList(msg.obj.toString());
                bundle.putSerializable("myMusicPlaylist", genre_playlist);
                rst = (genre_playlist != null);
                break;
            }

            case CMD_adduuidasycn: {
                // obj is the uuid, possibly followed by a position or a start:end range from the
                // posting overloads. Example: addUuidAsycn with internet_tidal, uuid abc and
                // position 2 sends async_tpm tidal addid abc 2.
                String uuid = (String) msg.obj;
                if (TextUtils.isEmpty(uuid)) {
                    return true;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("async_tpm ");
                if(msg.arg1 == 1) {
                    sb.append("spotify");
                }
                else if(msg.arg1 == 2) {
                    sb.append("tidal");
                }
                else {
                    sb.append(Connection.serversType);
                }
                sb.append(" addid ").append(uuid);
                int add_id = mConnection.addUuid(sb.toString());
                // The id goes under the key "ADD_ID_ASYCN", spelled as here, not "ADD_ID".
                // Receivers must use this exact key. As with 141, -1 counts as failure.
                it.putExtra("ADD_ID_ASYCN", add_id);
                rst = (add_id >= 0);
                break;
            }

            case CMD_listartistnew: {
                // In the AlbumInfoList cases, RESULT is true only when albumInfos has entries.
                AlbumInfoList albumInfoList = mConnection.listartistNew();
                bundle.putSerializable("LISTARTISTNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case CMD_listalbumnew: {
                AlbumInfoList albumInfoList = mConnection.listalbumNew();
                bundle.putSerializable("LISTALBUMNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;

            case CMD_readfoldercover: {
                // Folder cover. A good bitmap is cached under cover.folder rather than cover.file,
                // while a missing one still stores NONE under cover.file.
                cover = mConnection
                        .readfoldercover((String) msg.obj, msg.arg1);
                if (cover != null && cover.dataLength > 0 && cover.bitmap != null) {
                    ACache.get(mContext).put(cover.folder, cover.bitmap);
                    cover.bitmap.recycle();
                    cover.bitmap = null;
                } else if (cover != null && cover.bitmap == null) {
                    ACache.get(mContext).put(cover.file, "NONE");
                    LogUtil.d("MPD", "file " + cover.file + " = NONE");
                }
                if (cover != null) {
                    cover.data = new byte[1];
                    bundle.putSerializable("readfoldercover", cover);
                }
                // Advances the shared cover queue exactly as the file-cover case does, so a folder
                // cover also releases the next file cover.
                mLock.lock();
                if (readCoverlist.size() > 0) {
                    readCoverlist.removeFirst();
                }

                if (readCoverlist.size() > 0) {
                    Message m = (Message) readCoverlist.getFirst();
                    LogUtil.d("MPD","readCoverlist msg1 " + m.obj);
                    mHandler.sendMessage(m);
                }
                mLock.unlock();
                rst = (cover != null);
                break;
            }

            case CMD_listalbumofartistnew: {
                // Stored under LISTALBUMNEW, a key shared with 215, 220 and 227.
                AlbumInfoList albumInfoList = mConnection.listalbumofartistNew((String) msg.obj);
                bundle.putSerializable("LISTALBUMNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case CMD_listtrackofartistalbumnew: {

                List<Song> listtrackOfAlbumartist = mConnection.listtrackofalbumartistNew((ArtistAlbum) msg.obj);
                SettingsHelper.init(mContext);
                SettingsHelper.songs = listtrackOfAlbumartist;
                rst = (listtrackOfAlbumartist != null && listtrackOfAlbumartist.size() > 0);
            }
            break;
            case CMD_listalbumofcomposernew: {
                AlbumInfoList albumInfoList = mConnection.listalbumofcomposerNew((String) msg.obj);
                bundle.putSerializable("LISTALBUMNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case CMD_listartistofgenrenew: {
                AlbumInfoList albumInfoList = mConnection.listartistofgenreNew((String) msg.obj);
                bundle.putSerializable("LISTARTISTNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case CMD_listgenrenew: {
                AlbumInfoList albumInfoList = mConnection.listgenreNew();
                bundle.putSerializable("LISTGENRENEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case CMD_listcomposernew: {
                AlbumInfoList albumInfoList = mConnection.listcomposerNew();
                bundle.putSerializable("LISTCOMPOSERNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;

            case CMD_setconfig:
                // obj is the key and value separated by one space, from setConfig.
                rst = mConnection.setConfig((String) msg.obj);
                break;
            case CMD_getconfig: {
                // obj is the key passed to getConfig, and must not be null because toString is
                // called on it.
                Config config = mConnection.getConfig(msg.obj.toString());
                bundle.putSerializable("getConfig", config);
                rst = config != null;
                break;
            }

            case CMD_listalbumofgenreNew: {
                // Albums of a genre are requested with an ArtistAlbum, as posted by
                // listalbumGenreNew.
                AlbumInfoList albumInfoList = mConnection.listalbumofgenreNew((ArtistAlbum) msg.obj);
                bundle.putSerializable("LISTALBUMNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;

            case 228: {
                // 228 to 231 take a category or genre with a window, built by featured_track,
                // featured_playlist, genrePlayList and genreTrackList.
                InternetTrackInfoList feature_track = mConnection.featured_track(msg.obj.toString());
                bundle.putSerializable("FEATURED_TRACK", feature_track);
                rst = (feature_track != null);
                break;
            }
            case 229: {
                InternetPlaylistInfoList feature_playlist = mConnection.featured_playlist(msg.obj.toString());
                bundle.putSerializable("FEATURED_PLAYLIST", feature_playlist);
                rst = (feature_playlist != null);
                break;
            }
            case 230: {
                InternetPlaylistInfoList genre_playlist = mConnection.genrePlaylistList(msg.obj.toString());
                bundle.putSerializable("GENREPLAYLIST", genre_playlist);
                rst = (genre_playlist != null);
                break;
            }
            case 231: {
                InternetTrackInfoList genre_track = mConnection.genreTrackList(msg.obj.toString());
                bundle.putSerializable("GENRETRACKLIST", genre_track);
                rst = (genre_track != null);
                break;
            }

            case CMD_listfiles: {
                // A null listing still gives RESULT true when the connection holds a Parser, which
                // is read from Connection.mParser. The receiver must check for LISTFILES before
                // using it.
                DirectoryList list = mConnection.listfiles((String) msg.obj);
                if (list == null) {
                    bundle.putSerializable("PARSER", mConnection.mParser);
                    rst = (mConnection.mParser != null);
                } else {
                    bundle.putSerializable("LISTFILES", list);
                    bundle.putSerializable("PARSER", mConnection.mParser);
                    rst = (list != null);
                }
                break;
            }

            case 233:
                // obj from rmneighbor is appended unquoted.
                rst = mConnection.runCommand("rmneighbor " + (String) msg.obj);
                break;

            case CMD_setqobuzsound:
                // obj must be an Integer; setQobuzSoundquality autoboxes its int.
                rst = mConnection.runCommand("tpm qobuz soundquality " + ((Integer) msg.obj).intValue());
                break;

            case CMD_qobuz_addids: {
                StringBuilder stringBuilder = new StringBuilder();
                if(msg.arg1 == 0) {

                    List<Songinfo> songinfos = (List<Songinfo>) msg.obj;
                    stringBuilder.append("command_list_begin\n");
                    for(int i=0;i<songinfos.size();i++) {
                        Songinfo songinfo = songinfos.get(i);
                        stringBuilder.append("addid qobuz://track/").append(songinfo.songid)
                                .append(" artist \"").append(Utils.replace(songinfo.artist)).append("\"")
                                .append(" album \"").append(Utils.replace(songinfo.album)).append("\"")
                                .append(" title \"").append(Utils.replace(songinfo.title)).append("\"")
                                .append(" AlbumUri \"").append(songinfo.albumUri).append("\"")
                                .append(songinfo.duration==0?"":(" duration " + songinfo.duration))
                                .append(songinfo.track==0?"":(" Track " + songinfo.track))
                                .append(TextUtils.isEmpty(songinfo.audioQuality)?"":(" AudioQuality \"" + songinfo.audioQuality + "\""))
                                .append(TextUtils.isEmpty(songinfo.description)?"":(" Name \"" + Utils.replaceHttp1(songinfo.description) + "\""))
                                .append(songinfo.pos==0?"":(" " + songinfo.pos)).append("\n");
                    }

                    stringBuilder.append("command_list_end");

                } else {
                    Songinfo songinfo = (Songinfo) msg.obj;
                    stringBuilder.append("addid qobuz://track/").append(songinfo.songid)
                            .append(" artist \"").append(Utils.replace(songinfo.artist)).append("\"")
                            .append(" album \"").append(Utils.replace(songinfo.album)).append("\"")
                            .append(" title \"").append(Utils.replace(songinfo.title)).append("\"")
                            .append(" AlbumUri \"").append(songinfo.albumUri).append("\"")
                            .append(songinfo.duration==0?"":(" duration " + songinfo.duration))
                            .append(songinfo.track==0?"":(" Track " + songinfo.track))
                            .append(TextUtils.isEmpty(songinfo.audioQuality)?"":(" AudioQuality \"" + songinfo.audioQuality + "\""))
                            .append(TextUtils.isEmpty(songinfo.description)?"":(" Name \"" + Utils.replaceHttp1(songinfo.description) + "\""))
                            .append(songinfo.pos==0?"":(" " + songinfo.pos));
                }

                // The ids come back as a list, which is stored under ADD_ID in the bundle.
                List<Integer> addidList = mConnection.addids(stringBuilder.toString());
                bundle.putSerializable("ADD_ID", (Serializable) addidList);
                rst = (addidList != null);
                break;
            }

            case CMD_addids:
            case CMD_addids_pos: {
                // arg1 0 is one Songinfo, placed at the position in arg2 unless arg2 is 0. arg1 1
                // is a list with no positions. Both are wrapped in a command list.
                // addids(songinfo) leaves arg2 at 0 and addids(songInfo, position) sets it, so
                // position 0 cannot be requested and is left out.
                StringBuilder stringBuilder = new StringBuilder();
                if(msg.arg1 == 0) {
                    Songinfo songinfo = (Songinfo) msg.obj;
                    stringBuilder.append("command_list_begin\n");
                    stringBuilder.append("addid \"")
                            .append(songinfo.url).append("\"")
                            .append(TextUtils.isEmpty(Utils.replace(songinfo.title))?"":(" title \"" + Utils.replace(songinfo.title)+"\""))
                            .append(TextUtils.isEmpty(Utils.replace(songinfo.album))?"":(" album \"" + Utils.replace(songinfo.album)+"\""))
                            .append(TextUtils.isEmpty(Utils.replace(songinfo.artist))?"":(" artist \"" + Utils.replace(songinfo.artist)+"\""))
                            .append(TextUtils.isEmpty(Utils.replace(songinfo.suffix))?"":(" Suffix \"" + Utils.replace(songinfo.suffix)+"\""))
                            .append(songinfo.track==0?"":(" Track " + songinfo.track))
                            .append(songinfo.duration==0?"":(" duration " + songinfo.duration))
                            .append(TextUtils.isEmpty(Utils.replace(songinfo.albumUri))?"":(" AlbumUri \"" + Utils.replace(songinfo.albumUri)+"\""))
                            .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceIcon))?"":(" SourceIcon \"" + Utils.replace(songinfo.SourceIcon)+"\""))
                            .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceName))?"":(" SourceName \"" + Utils.replace(songinfo.SourceName)+"\""))
                            .append(TextUtils.isEmpty(Utils.replace(songinfo.Source))?"":(" Source \"" + Utils.replace(songinfo.Source)+"\""))
                            .append(msg.arg2==0?"":(" " + msg.arg2))
                            .append("\n");
                    stringBuilder.append("command_list_end");

                } else if(msg.arg1 == 1) {
                    List<Songinfo> songinfos = (List<Songinfo>) msg.obj;
                    stringBuilder.append("command_list_begin\n");
                    for(int i=0;i<songinfos.size();i++) {
                        Songinfo songinfo = songinfos.get(i);
                        stringBuilder.append("addid \"")
                                .append(songinfo.url).append("\"")
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.title))?"":(" title \"" + Utils.replace(songinfo.title)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.album))?"":(" album \"" + Utils.replace(songinfo.album)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.artist))?"":(" artist \"" + Utils.replace(songinfo.artist)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.suffix))?"":(" Suffix \"" + Utils.replace(songinfo.suffix)+"\""))
                                .append(songinfo.track==0?"":(" Track " + songinfo.track))
                                .append(songinfo.duration==0?"":(" duration " + songinfo.duration))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.albumUri))?"":(" AlbumUri \"" + Utils.replace(songinfo.albumUri)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceIcon))?"":(" SourceIcon \"" + Utils.replace(songinfo.SourceIcon)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.SourceName))?"":(" SourceName \"" + Utils.replace(songinfo.SourceName)+"\""))
                                .append(TextUtils.isEmpty(Utils.replace(songinfo.Source))?"":(" Source \"" + Utils.replace(songinfo.Source)+"\""))
                                .append("\n");
                    }

                    stringBuilder.append("command_list_end");
                }

                List<Integer> addidList = mConnection.addids(stringBuilder.toString());
                bundle.putSerializable("ADD_ID", (Serializable) addidList);
                rst = (addidList != null);
                break;
            }

            case CMD_lsinfo2: {
                // obj from lsinfo2 is a quoted upnp container path followed by start:end.
                ContainerList containerList = mConnection.lsinfo2((String) msg.obj);
                bundle.putSerializable("CONTAINERLIST", containerList);
                rst = (containerList != null);
                break;
            }

            case CMD_search2_artist:
            case CMD_search2_album: {
                // search2_album and search2_artist put the last index into arg1, so only a request
                // whose last index is 10 goes under CONTAINERLIST_SEARCH. Example:
                // search2_album(0, 10) fills CONTAINERLIST_SEARCH, and search2_album(0, 50) fills
                // CONTAINERLIST.
                ContainerList containerList = mConnection.search2((String) msg.obj);
                if (msg.arg1 == 10) {
                    bundle.putSerializable("CONTAINERLIST_SEARCH", containerList);
                } else {
                    bundle.putSerializable("CONTAINERLIST", containerList);
                }
                rst = (containerList != null);
                break;
            }

            // the result of these two commands is not reported
            case CMD_enable_samba_server: {
                // Inside the list, enable_samba_server is written false and then true. The device
                // receives both writes in that order and ends at true. Dropping the false line
                // changes the sequence it sees, and swapping the two lines leaves it false.
                StringBuilder stringBuilder = new StringBuilder()
                        .append("command_list_begin\n")
                        .append("setconfig enable_local_master_browser true\n")
                        .append("setconfig enable_samba_server false\n")
                        .append("setconfig enable_samba_server true\n")
                        .append("command_list_end");
                rst = mConnection.runCommand(stringBuilder.toString());
                break;
            }

            case CMD_disable_samba_server: {
                // Turns off both settings in one command list, master browser first.
                StringBuilder stringBuilder = new StringBuilder()
                        .append("command_list_begin\n")
                        .append("setconfig enable_local_master_browser false\n")
                        .append("setconfig enable_samba_server false\n")
                        .append("command_list_end");
                rst = mConnection.runCommand(stringBuilder.toString());
                break;
            }

            case CMD_listconfig: {
                // Stored under getConfig, the same key used by 226.
                ListConfig listConfig = mConnection.getListConfig();
                bundle.putSerializable("getConfig", listConfig);
                rst = listConfig != null;
                break;
            }
            case CMD_move:
                // arg1 and arg2 are the from and to positions, from move.
                rst = mConnection.runCommand("move " + msg.arg1 + " " + msg.arg2);
                break;

            case CMD_Login_qobuz: {
                // obj is the quoted text from login_qobuz, after Utils.replacejson.
                InternetLoginInfo info = mConnection.login_qobuz(msg.obj.toString());
                bundle.putSerializable("LOGIN", info);
                rst = (info != null);
                break;
            }

            default:
                return false;
        }

        // RESULT is put directly on the intent, and putExtras then copies the bundle's entries
        // alongside it. No case writes RESULT into the bundle, so this value is never overwritten.
        it.putExtra("RESULT", rst);
        it.putExtras(bundle);

        // A failed broadcast is only logged; the method still returns rst.
        try {
            BroadcastHelper.getInstance(mContext).sendBroadcast(it);
        }
        catch(Exception e)
        {
            LogUtil.e("intent error" + e.getMessage());
        }
        return rst;
    }

    public void Source()
    {
    	Message msg = new Message();
    	msg.what= CMD_get_source;
    	mHandler.sendMessage(msg);
    }
    
    public void SetSource(Source.SOURCE msource)
    {
    	Message msg = new Message();
    	msg.what= CMD_set_source;
    	msg.obj = msource;
    	mHandler.sendMessage(msg);
    }
    
    public void SetSource_delay(String name)
    {
    	Message msg = new Message();
    	msg.what = CMD_set_source_network;
    	msg.obj = name;
    	// Posts the network source switch after one second. Unlike SetSource(String), it leaves
    	// Connection.serversType unchanged.
    	mHandler.sendMessageDelayed(msg, 1000L);
    }
    
    public void Src()
    {
    	Message msg = new Message();
    	msg.what= CMD_get_src;
    	mHandler.sendMessage(msg);
    }
    
    public void SetSRC(String name)
    {
    	Message msg = new Message();
    	msg.what= CMD_set_src;
    	msg.obj = name;
    	mHandler.sendMessage(msg);
    }
    
    public void SetInputSource(Source.SOURCE msource)
    {
    	Message msg = new Message();
    	msg.what= CMD_set_inputsource;
    	msg.obj = msource;
    	mHandler.sendMessage(msg);
    }
    
    public void close()
    {
    	// Cleared first, so both polling loops stop at their next check and runCommandThread stops
    	// trying to reconnect.
    	mConnectionRunning = false;
        if(mConnectionThread != null)
        {
       	   // interrupt ends a loop that is sleeping, since both loops break on
       	   // InterruptedException.
       	   mConnectionThread.interrupt();
       	   mConnectionThread = null;
        }
        if(mIdleThread != null)
        {
       	   mIdleThread.interrupt();
       	   mIdleThread = null;
        }
     	mIdleIsConnected = false;
        mConnectionThread = null;
    	mIsConnected = false;
      // the sockets are closed off the caller's thread
      new Thread() 
      {
        @Override
        public void run() 
        {
      	  // mConnection is closed only when it is non-null and still connected; mIdle is
      	  // closed whenever it is non-null.
      	  if(null != mConnection && mConnection.isConnected())
      	  {
            	  mConnection.close();
      	  }
         	  if(null != mIdle)
         	  {
            	  mIdle.close();
         	  }
        }
      }.start();
    }
    
    public boolean isConnected()
    {
    	// mIsConnected comes from the poll thread's last attempt and may lag behind; the live
    	// check on mConnection catches a link that dropped between polls.
    	return mIsConnected && mConnection.isConnected();
    }
    
    public void currentSong()
    {
    	Message msg = new Message();
    	msg.what= CMD_current_song;
    	mHandler.sendMessage(msg);
    }

    public void ir()
    {
    	Message msg = new Message();
    	msg.what = CMD_get_ir;
    	mHandler.sendMessage(msg);
    }
    
    public void load(String name)
    {
    	Message msg = new Message();
    	msg.what = CMD_load;
        // The name is quoted but not passed through Utils.replace, unlike add and addid.
        msg.obj = "\"" + name + "\"";
    	mHandler.sendMessage(msg);
    }
    
    public void loadnoclear(String name)
    {
    	Message msg = new Message();
    	msg.what = CMD_loadnoclear;
        msg.obj = "\"" + name + "\"";
    	mHandler.sendMessage(msg);
    }
    
    public void add(String name,boolean bclear)
    {
        // Empty or null names are dropped without posting, so no broadcast follows.
        if (!TextUtils.isEmpty(name))
        {
        	Message msg = new Message();
	    	msg.what = CMD_add;
	        String str2 = Utils.replace(name);
	    	msg.obj = "\"" + str2 + "\"";
	    	// A value of 0 or 1 makes the add case call Connection.add with a clear flag instead
	    	// of sending a raw add.
	    	msg.arg1 = bclear?1:0;
	    	mHandler.sendMessage(msg);
	    }    	
    }
    
    public void addAll(InternetTrackInfoList list)
    {
    	Message msg = new Message();
    	msg.what = CMD_addall;
    	msg.obj = list;
    	mHandler.sendMessage(msg);
    }
    
    public void clear()
    {
    	Message msg = new Message();
    	msg.what = CMD_clear;
    	mHandler.sendMessage(msg); 
    }

    public void delete(int pos)
    {
    	Message msg = new Message();
    	msg.what = CMD_delete;
    	msg.arg1 = pos;
    	mHandler.sendMessage(msg);  
    }  
    
    public void clearError()
    {
    	Message msg = new Message();
    	msg.what = CMD_clear_error;
    	mHandler.sendMessage(msg);
    }
    
    public void listplaylists()
    {
    	Message msg = new Message();
    	msg.what = CMD_listplaylists;
    	mHandler.sendMessage(msg);
    }
    
    public void listplaylistinfo(String name)
    {
    	Message msg = new Message();
    	msg.what = CMD_listplaylistinfo;
    	msg.obj = name;
    	mHandler.sendMessage(msg);
    }
    
    public void lsinfo()
    {
    	Message msg = new Message();
    	msg.what = CMD_lsinfo;
    	mHandler.sendMessage(msg);
    }
    
   public void lsinfo2(String name,int start,int end)
   {
	   // An empty or null name posts nothing.
	   if (!TextUtils.isEmpty(name))
	   {
		   Message msg = new Message();
		   msg.what = CMD_lsinfo2;
		   name = Utils.replace(name);
		   msg.obj = "\"upnp://container/"+ name+ "\"" + " " + start+":"+end;
		   mHandler.sendMessage(msg);
	   }
   }

   public void listfiles(String name)
   {
	   Message msg = new Message();
	   msg.what = CMD_listfiles;
	   msg.obj = name;
	   mHandler.sendMessage(msg);
   }  
      
    public void listlocals()
    {
    	Message msg = new Message();
    	msg.what = CMD_listlocals;
    	mHandler.sendMessage(msg);
    }
    
    public void listservers()
    {
    	Message msg = new Message();
    	msg.what = CMD_listservers;
    	mHandler.sendMessage(msg);
    }
    
    public void aiosstartup()
    {
    	Message msg = new Message();
    	msg.what= CMD_getAiosStartup;
    	mHandler.sendMessage(msg);
    }

    public void listUserPlaylists(int start,int end)
    {
    	Message msg = new Message();
    	msg.what= CMD_listUserPlaylists;
    	// 0 makes the case use Connection.serversType as the service.
    	msg.arg1 = 0;
    	msg.obj = start+":"+end;
    	mHandler.sendMessage(msg);
    }
    
    public void listSources()
    {
    	Message msg= new Message();
    	msg.what = CMD_listSources;
    	mHandler.sendMessage(msg);
    }
    
    public void listRenameSources()
    {
    	Message msg= new Message();
    	msg.what = CMD_listRenameSources;
    	mHandler.sendMessage(msg);
    }
    
    public void loadqueue()
    {
    	Message msg = new Message();
    	msg.what = CMD_loadqueue;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_sourcemode(boolean mode)
    {
    	Message msg = new Message();
    	msg.what = CMD_bt_sourcemode;
    	msg.arg1 = mode?1:0;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_status()
    {
    	Message msg = new Message();
    	msg.what = CMD_bt_status;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_search()
    {
    	Message msg = new Message();
    	msg.what = CMD_bt_search;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_connect(String ID)
    {
    	Message msg = new Message();
    	msg.what = CMD_bt_connect;
    	msg.obj = ID;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_disconnect()
    {
    	Message msg = new Message();
    	msg.what = CMD_bt_disconnect;
    	mHandler.sendMessage(msg);
    }
    
    public void login_qobuz(String QID)
    {
    	Message msg = new Message();
    	msg.what = CMD_Login_qobuz;
    	QID = Utils.replacejson(QID);
    	msg.obj = "\""+QID+"\"";
    	mHandler.sendMessage(msg);
    }
    
    public void disable_samba_server()
    {
    	Message msg = new Message();
    	msg.what = CMD_disable_samba_server;
    	mHandler.sendMessage(msg);
    }
    
    public void enable_samba_server()
    {
    	Message msg = new Message();
    	msg.what = CMD_enable_samba_server;
    	mHandler.sendMessage(msg);
    }
    
    public void listConfig()
    {
    	Message msg = new Message();
    	msg.what = CMD_listconfig;
    	mHandler.sendMessage(msg);
    }    
    
    /**
     * The two-argument add methods post arg2 -1, the no-position marker that selects the plain
     * Connection call in runCommandThread. The overloads that take a position put it in arg2
     * instead.
     */
    public void addArtist(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = CMD_addartist;
        msg.obj = name;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }

    public void addArtistAlbum(ArtistAlbum album, boolean bclear) {
        Message msg = new Message();
        msg.what = CMD_addartistalbum;
        msg.obj = album;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;       
        mHandler.sendMessage(msg);
    }
    
    public void addGenre(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = CMD_addgenre;
        msg.obj = name;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }

    public void addComposer(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = CMD_addcomposer;
        msg.obj = name;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }

    public void addComposerAlbum(ComposerAlbum album, boolean bclear) {
        Message msg = new Message();
        msg.what = CMD_addcomposeralbum;
        msg.obj = album;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }

    public void addAlbum(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = CMD_addalbum;
        msg.obj = name;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }
    
    public void findadd(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = CMD_findadd;
        msg.obj = name;
        // 1 wraps clear and findadd in one command list in runCommandThread; 0 only appends.
        msg.arg1 = bclear?1:0;
        mHandler.sendMessage(msg);
    }
    
    public void getPowerTrigger()
    {
    	Message msg = new Message();
    	msg.what = CMD_getPowerTrigger;
    	mHandler.sendMessage(msg);
    }
    
    public void getDisplayColor()
    {
    	Message msg = new Message();
    	msg.what = CMD_getDisplayColor;
    	mHandler.sendMessage(msg);
    }
    
    public void displayColor(String color)
    {
    	Message msg = new Message();
    	msg.what = CMD_displayColor;
    	msg.obj = color;
    	mHandler.sendMessage(msg);
    }
    
    public void getKeybacklightMode()
    {
    	Message msg = new Message();
    	msg.what = CMD_getKeybacklightMode;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * An empty mode turns this into a read, the same as keybacklight().
     */
    public void keybacklight(String mode)
    {
    	Message msg = new Message();
    	msg.what = CMD_dmskeybacklight;
    	msg.obj = mode;
    	mHandler.sendMessage(msg);
    }
    
    public void backlight(String mode)
    {
    	Message msg = new Message();
    	msg.what = CMD_dmsbacklight;
    	msg.obj = mode;
    	mHandler.sendMessage(msg);
    }
    
    public void getVolume(String mode)
    {
    	Message msg = new Message();
    	msg.what = CMD_getVolume;
    	msg.obj = mode;
    	mHandler.sendMessage(msg);
    }
    
    public void getMainIn()
    {
    	Message msg = new Message();
    	msg.what = CMD_getMainIn;
    	mHandler.sendMessage(msg);
    }
    
	public void getDisplayKeyColor()
	{
		Message msg = new Message();
		msg.what = CMD_getDisplayKeyColor;
		mHandler.sendMessage(msg);
	}
	
	public void displayKeyColor(String name)
	{
		Message msg = new Message();
		msg.what = CMD_displayKeyColor;
		msg.obj = name;
		mHandler.sendMessage(msg);
	}
	
	public void getPreOut()
	{
		Message msg = new Message();
		msg.what = CMD_getPreOut;
		mHandler.sendMessage(msg);
	}
	
	public void getPaOut()
	{
		Message msg = new Message();
		msg.what = CMD_getPaOut;
		mHandler.sendMessage(msg);
	}
	
	public void eqNext(String mode)
	{
		Message msg = new Message();
		msg.what = CMD_eqNext;
		msg.obj = mode;
		mHandler.sendMessage(msg);
	}
	
	public void getDisplayMode()
	{
		Message msg = new Message();
		msg.what = CMD_getDisplayMode;
		mHandler.sendMessage(msg);
	}
	
	public void displayMode(String mode)
	{
		Message msg = new Message();
		msg.what = CMD_displayMode;
		msg.obj = mode;
		mHandler.sendMessage(msg);
	}
	
	public void getVtunerLanguage()
	{
		Message msg = new Message();
		msg.what = CMD_getVtunerLanguage;
		mHandler.sendMessage(msg);
	}
	
	public void btDfu()
	{
		Message msg = new Message();
		msg.what = CMD_bt_dfu;
		mHandler.sendMessage(msg);
	}
	
	public void getBrightness()
	{
		Message msg = new Message();
		msg.what = CMD_getBrightness;
		mHandler.sendMessage(msg);
	}
	
	public void brightness(String value)
	{
		Message msg = new Message();
		msg.what = CMD_brightness;
		msg.obj = value;
		mHandler.sendMessage(msg);
	}
	
    // arg1 selects the service: 1 spotify, 2 tidal, 0 any other source
    public void internetplaylistadd(Source.SOURCE source,String value)
    {
    	Message msg = new Message();
    	msg.what = CMD_internetplaylistadd;
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	msg.obj = value;
    	mHandler.sendMessage(msg);    	
    }
    
    public void internetplaylistclear(Source.SOURCE source,String value)
    {
    	Message msg = new Message();
    	msg.what = CMD_internetplaylistclear;
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	msg.obj = value;
    	mHandler.sendMessage(msg); 
    }
    
    public void internetplaylistdelete(Source.SOURCE source,String value,int postion)
    {
    	Message msg = new Message();
    	msg.what = CMD_internetplaylistdelete;
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	// Example: value P and position 3 post "P" 3. The value is quoted without Utils.replace.
    	msg.obj = "\""+value+"\"" +" " +postion;
    	mHandler.sendMessage(msg);
    }
    
    public void internetplaylistupdate(Source.SOURCE source,String value,String newvalue)
    {
    	Message msg = new Message();
    	msg.what = CMD_internetplaylistupdate;
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	// Old and new names are each quoted, giving for example "A" "B".
    	msg.obj = "\""+value+"\"" +" " +"\""+newvalue+"\"";
    	mHandler.sendMessage(msg);
    }
    
    public void internetplaylistrm(Source.SOURCE source,String value)
    {
    	Message msg = new Message();
    	msg.what = CMD_internetplaylistrm;
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	msg.obj = value;
    	mHandler.sendMessage(msg);   	
    }
    
	public void get_show_mqa_message()
    {
    	Message msg = new Message();
    	msg.what = CMD_get_show_mqa_message;
    	mHandler.sendMessage(msg);
    }
    
	public void getConfig(String Network)
	{
		Message msg = new Message();
		msg.what = CMD_getconfig;
		msg.obj = Network;
		mHandler.sendMessage(msg);
	}
	
	public void get_eq_base_info()
	{
		Message msg = new Message();
		msg.what = CMD_get_eq_base_info;
		mHandler.sendMessage(msg);

	}
	
	public void list_eq_info(String name)
	{
		Message msg = new Message();
		msg.what = CMD_list_eq_info;
		msg.obj = name;
		mHandler.sendMessage(msg);
	}
	
	public void close_eq()
	{
		Message msg = new Message();
		msg.what = CMD_close_eq;
		mHandler.sendMessage(msg);
	}
	
	public void getLoginInfo(String rawjson)
	{
		Message msg = new Message();
		msg.what = CMD_getLoginInfo;
		msg.obj = rawjson;
		mHandler.sendMessage(msg);
	}
	
	public void login(String name,String pass)
	{
		Message msg = new Message();
		msg.what = CMD_Login;
		// Both values are quoted as given, without Utils.replace or replacejson.
		msg.obj = "\""+name+"\""+" "+"\""+pass+"\"";
		mHandler.sendMessage(msg);
	}
	
	public void logout()
	{
		Message msg = new Message();
		msg.what = CMD_Logout;
		mHandler.sendMessage(msg);
	}
	
	public void listTrackUuid(String Url,int start,int end)
	{
		Message msg = new Message();
		msg.what = CMD_listuuid;
		// Example: listTrackUuid(u, 0, 20) posts u type toptrack 0:20. arg1 stays 0, so the
		// current service is used.
		msg.obj = Url+" "+"type toptrack"+" "+start+":"+end;
		mHandler.sendMessage(msg);
	}
	
	public void listAlbumUuid(String Url,int start,int end)
	{
		Message msg = new Message();
		msg.what = CMD_listAlbumUuid;
		msg.obj = Url+" "+start+":"+end;
		mHandler.sendMessage(msg);
	}
	
	public void addtagid(Songinfo songinfo)
	{
		Message msg = new Message();
		msg.what = CMD_addtagid;
		msg.obj = songinfo;
		mHandler.sendMessage(msg);
	}
	
	public void aliasname(String name)
	{
		Message msg = new Message();
		msg.what = CMD_aliasname;
		msg.obj = name;
		mHandler.sendMessage(msg);
	}
	
	public void cancelupdate()
	{
		Message msg = new Message();
		msg.what = CMD_cancelupdate;
		mHandler.sendMessage(msg);
	}
	
	public void kill()
	{
		Message msg = new Message();
		msg.what = CMD_kill;
		mHandler.sendMessage(msg);
	}
    
    public void clearReadCovers()
    {
    	// Clears under the same lock as the cover chain. A read already posted when the list is
    	// cleared finds the list empty when it finishes, so it removes nothing and posts nothing
    	// more.
    	mLock.lock();
    	try {
    		readCoverlist.clear();
    	} finally {
    		mLock.unlock();
    	}
    }
   
    public void featured(String category,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = CMD_featured;
    	// Example: featured("top", 0, 20) posts top window 0:20.
    	msg.obj = category+" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }
    
    public void listneighbors()
    {
    	Message msg = new Message();
    	msg.what= CMD_listneighbors;
    	mHandler.sendMessage(msg);
    }

    public void addqueuetoplaylist(String name)
    {
    	Message msg = new Message();
	    msg.what = CMD_addqueuetoplaylist;
	    msg.obj = name;
    	mHandler.sendMessage(msg);
    }
  
    public void findaddpl(String name)
    {
    	Message msg = new Message();
    	msg.what= CMD_findaddpl;
    	msg.obj = name;
    	mHandler.sendMessage(msg);
    }
    
    public void findsavepl(String name)
    {
    	Message msg = new Message();
    	msg.what= CMD_findsavepl;
    	msg.obj = name;
    	mHandler.sendMessage(msg);
    }
    
    public void genreList(String category)
    {
    	Message msg = new Message();
    	msg.what = CMD_genreList;
    	msg.obj = category;
    	mHandler.sendMessage(msg);
    }
    
    public void genreTrackList(String genreName,String startLetter,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = 231;
    	msg.obj = "\""+genreName+"\""+" "+"\""+startLetter+"\""
    		                     +" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }

    public void genrePlayList(String genreName,String startLetter,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = 230;
    	msg.obj = "\""+genreName+"\""+" "+"\""+startLetter+"\""
    		                     +" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }
    
    public void genreAlbumList(String genreName,String startLetter,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = CMD_genreAlbumList;
    	msg.obj = "\""+genreName+"\""+" "+"\""+startLetter+"\""
    			+" window "+start+":"+count;
        mHandler.sendMessage(msg);
    }
    
    public void featured_track(String category,int start,int count)
    {
       	Message msg = new Message();
    	msg.what = 228;
    	msg.obj = category+" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }
    
    public void featured_playlist(String category,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = 229;
    	msg.obj = category+" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }
    
    public void listalbumartistNew(String artist)
    {
    	Message msg = new Message();
    	msg.what = CMD_listalbumofartistnew;
    	msg.obj = artist;
    	mHandler.sendMessage(msg);
    }
    
    public void listtrackalbumNew(ArtistAlbum artistalbum)
    {
    	Message msg = new Message();
    	msg.what = CMD_listtrackofartistalbumnew;
    	msg.obj = artistalbum;
    	mHandler.sendMessage(msg);
    }
    
    public void listtrackalbum(ComposerAlbum composeralbum)
    {
    	Message msg = new Message();
    	msg.what = CMD_listtrackofcomposeralbum;
    	msg.obj = composeralbum;
    	mHandler.sendMessage(msg);
    }
    
    public void listtrackofalbum(String album)
    {
    	Message msg = new Message();
    	msg.what = CMD_listtrackofalbum;
    	msg.obj = album;
    	mHandler.sendMessage(msg);
    }
    
    public void listartistNew()
    {
    	Message msg = new Message();
    	msg.what = CMD_listartistnew;
    	mHandler.sendMessage(msg);
    }
    
    public void listgenreNew()
    {
    	Message msg = new Message();
    	msg.what = CMD_listgenrenew;
    	mHandler.sendMessage(msg);
    }
    
    public void listartistofgenreNew(String genre)
    {
    	Message msg = new Message();
    	msg.what = CMD_listartistofgenrenew;
    	msg.obj = genre;
    	mHandler.sendMessage(msg);
    }
    
    public void listalbumGenreNew(ArtistAlbum artistalbum)
    {
    	Message msg = new Message();
    	msg.what = CMD_listalbumofgenreNew;
    	msg.obj = artistalbum;    	
    	mHandler.sendMessage(msg); 
    }
    
    public void listcomposerNew()
    {
    	Message msg = new Message();
    	msg.what = CMD_listcomposernew;   	
    	mHandler.sendMessage(msg); 
    }
    
    public void listalbumcomposerNew(String composer)
    {
    	Message msg = new Message();
    	msg.what = CMD_listalbumofcomposernew;
    	msg.obj = composer;
    	mHandler.sendMessage(msg);     	
    }
    
    public void listalbumNew()
    {
    	Message msg = new Message();
    	msg.what = CMD_listalbumnew;
    	mHandler.sendMessage(msg);    	
    }
    
    public void addUuidAsycn(String url)
    {
    	Message msg = new Message();
    	msg.what = CMD_adduuidasycn;
    	msg.obj = url;
    	msg.arg1 = 0;
    	mHandler.sendMessage(msg);
    }
    
    public void addUuid(InternetTrackInfo info)
    {
    	Message msg = new Message();
    	msg.what = CMD_adduuid;
    	msg.obj = info;
    	mHandler.sendMessage(msg);
    }

    public void addids(Songinfo songinfo)
    {
    	Message msg = new Message();
    	msg.what = CMD_addids;
    	msg.obj = songinfo;
    	msg.arg1 = 0;
    	mHandler.sendMessage(msg);
    }
    
    public void addid(String path)
    {
    	if (TextUtils.isEmpty(path))
    	{
    		return;
    	}
    	Message msg = new Message();
    	msg.what = CMD_addid;
    	path = Utils.replace(path);
    	msg.obj =  "\""+path+"\"";
    	mHandler.sendMessage(msg);
    }
    
    public void listUuid(String favorites,int start,int end)
    {
    	Message msg = new Message();
    	msg.what = CMD_listuuid;
    	msg.arg1 = 0;
    	msg.obj = favorites+" "+start+":"+end;
    	mHandler.sendMessage(msg);
    }


    public void masterPlaylist(String dmr_name, int start, int size) {
        Message msg = new Message();
        msg.what = CMD_masterPlaylist;
        // Example: masterPlaylist("room", 0, 10) posts room recommended window 0:10.
        String id = dmr_name + " recommended window " + start + ":" + size;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void moodList() {
        Message msg = new Message();
        msg.what = 150;
        mHandler.sendMessage(msg);
    }

    public void move(int from, int to) {
        Message msg = new Message();
        msg.what = CMD_move;
        msg.arg1 = from;
        msg.arg2 = to;
        mHandler.sendMessage(msg);
    }

    public void mute(int flag) {
        Message msg = new Message();
        msg.what = CMD_mute;
        msg.arg1 = flag;
        mHandler.sendMessage(msg);
    }

    public void myMusic(int first, int last) {
        Message msg = new Message();
        msg.what = CMD_myMusic;
        msg.arg1 = 0;
        // The page is sent as first:last with arg1 0, so the current service is used.
        String id = first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void myMusicAlbum(int first, int last) {
        Message msg = new Message();
        msg.what = 205;
        String id = first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void myMusicArtists(int first, int last) {
        Message msg = new Message();
        msg.what = 206;
        String id = first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void myMusicPlaylist(Source.SOURCE source, String playlistname, int first, int last) {
        Message msg = new Message();
        msg.what = CMD_myMusicPlaylist;
        switch (source) {
            case internet_spotify:
                msg.arg1 = 1;
                break;
            case internet_tidal:
                msg.arg1 = 2;
                break;
            default:
                msg.arg1 = 0;
                break;
        }
        String id;
        // Without a name only the range is sent; with one, the name comes before the range.
        if (TextUtils.isEmpty(playlistname)) {
            id = first + ":" + last;
        } else {
            id = playlistname + " " + first + ":" + last;
        }
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void mymusicAdd(Source.SOURCE source, String info) {
        Message msg = new Message();
        msg.what = CMD_mymusic_add;
        switch (source) {
            case internet_spotify:
                msg.arg1 = 1;
                break;
            case internet_tidal:
                msg.arg1 = 2;
                break;
            default:
                msg.arg1 = 0;
                break;
        }
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    public void neighboroptions() {
        LogUtil.d("mpdp", "neighboroptions");
        Message msg = new Message();
        msg.what = CMD_neighboroptions;
        mHandler.sendMessage(msg);
    }

    public void next() {
        Message msg = new Message();
        msg.what = CMD_next;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void nextDisplayMode(String nextName) {
        Message msg = new Message();
        msg.what = CMD_nextDisplayMode;
        msg.obj = nextName;
        mHandler.sendMessage(msg);
    }

    public void open_eq(String eqname) {
        Message msg = new Message();
        msg.what = CMD_open_eq;
        msg.obj = eqname;
        mHandler.sendMessage(msg);
    }

    public void pause() {
        Message msg = new Message();
        msg.what = CMD_pause;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void pause_in_bar() {
        Message msg = new Message();
        msg.what = CMD_pause_in_bar;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void play() {
        Message msg = new Message();
        msg.what = CMD_play;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void play_in_bar() {
        Message msg = new Message();
        msg.what = CMD_play_in_bar;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void playid(int id) {
        Message msg = new Message();
        msg.what = CMD_playid;
        msg.arg1 = id;
        mHandler.sendMessage(msg);
    }

    public void playlistInfo() {
        Message msg = new Message();
        msg.what = CMD_playlist_info;
        // Leaves arg1 and arg2 at 0, which asks for the whole queue.
        mHandler.sendMessage(msg);
    }

    public void playlistadd(String info) {
        Message msg = new Message();
        msg.what = CMD_playlistadd;
        msg.obj = info;
        msg.arg1 = 0;
        mHandler.sendMessage(msg);
    }

    public void playlistcreat(Source.SOURCE source, String playlist) {
        Message msg = new Message();
        msg.what = CMD_playlistcreat;
        switch (source) {
            case internet_spotify:
                msg.arg1 = 1;
                break;
            case internet_tidal:
                msg.arg1 = 2;
                break;
            default:
                msg.arg1 = 0;
                break;
        }
        msg.obj = playlist;
        mHandler.sendMessage(msg);
    }

    public void playlistdelete(String playlistname, int pos) {
        Message msg = new Message();
        msg.what = CMD_playlistdelete;
        msg.obj = playlistname;
        msg.arg1 = pos;
        mHandler.sendMessage(msg);
    }

    public void playlistsave(String playlistname) {
        Message msg = new Message();
        msg.what = CMD_playlistsave;
        msg.obj = playlistname;
        msg.arg1 = 0;
        mHandler.sendMessage(msg);
    }

    public void poweron(String mac) {
        Message msg = new Message();
        msg.what = CMD_poweron;
        msg.obj = mac;
        mHandler.sendMessage(msg);
    }

    public void previous() {
        Message msg = new Message();
        msg.what = CMD_previous;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void qobuz_addids(List<Songinfo> songs) {
        // An empty list is dropped before posting.
        if (songs.size() == 0) {
            return;
        }
        Message msg = new Message();
        msg.what = CMD_qobuz_addids;
        msg.obj = songs;
        msg.arg1 = 0;
        mHandler.sendMessage(msg);
    }

    public void readCovers(String id, int flag) {
        Message msg = new Message();
        msg.what = CMD_get_readCovers;
        msg.obj = id;
        msg.arg1 = flag;

        // The check and the add both run under mLock, so the handler thread cannot remove the head
        // in between. Requests are compared by obj and arg1 together.
        mLock.lock();
        if(readCoverlist.size() > 0){
            // skip a request that is already queued
            boolean res = false;
            for(int i = 0; i < readCoverlist.size(); i++) {
                Message mes = (Message) readCoverlist.get(i);
                if (mes.obj.equals(msg.obj) && mes.arg1 == msg.arg1) {
                    res = true;
                    break;
                }
            }
            if(res == true) {
                LogUtil.d("MPD", "readCovers is Same " + readCoverlist.size());
                // The lock is released by hand on this early return, since there is no try/finally
                // here.
                mLock.unlock();
                return;
            }
            readCoverlist.addLast(msg);
        }
        else {
            readCoverlist.addLast(msg);
        }

        // send right away only when the queue was empty
        if(readCoverlist.size() == 1) {
            // A size of 1 after the add means this request is the head. Example: queue empty, A is
            // added, size is 1, A is posted; B then arrives, the queue is [A, B], and B waits
            // until A's case posts it.
            mHandler.sendMessage(msg);
        }
        mLock.unlock();
        LogUtil.d("MPD", "readCovers readCoverlist size = " + readCoverlist.size());
    }

    public void readfoldercover(String filepath, int flag) {
        Message msg = new Message();
        msg.what = CMD_readfoldercover;
        msg.obj = filepath;
        msg.arg1 = flag;

        mLock.lock();
        // Same queue and same rules as readCovers, but a duplicate is dropped without a log line.
        if(readCoverlist.size() > 0){
            boolean res = false;
            for(int i = 0; i < readCoverlist.size(); i++) {
                Message mes = (Message) readCoverlist.get(i);
                if (mes.obj.equals(msg.obj) && mes.arg1 == msg.arg1) {
                    res = true;
                    break;
                }
            }
            if(res == true) {
                mLock.unlock();
                return;
            }
            readCoverlist.addLast(msg);
        }
        else {
            readCoverlist.addLast(msg);
        }

        if(readCoverlist.size() == 1) {
            mHandler.sendMessage(msg);
        }
        mLock.unlock();
    }

    public void renameSourceName(RenamePlaylist rename) {
        Message msg = new Message();
        msg.what = CMD_renameSourceName;
        msg.obj = rename;
        mHandler.sendMessage(msg);
    }

    public void renameplaylist(RenamePlaylist rename) {
        Message msg = new Message();
        msg.what = CMD_renameplaylist;
        msg.obj = rename;
        mHandler.sendMessage(msg);
    }

    public void rescan() {
        Message msg = new Message();
        msg.what = CMD_rescan;
        mHandler.sendMessage(msg);
    }

    public void resetAllName() {
        Message msg = new Message();
        msg.what = CMD_resetAllName;
        mHandler.sendMessage(msg);
    }

    public void reset_eq(String eqname) {
        Message msg = new Message();
        msg.what = CMD_reset_eq;
        msg.obj = eqname;
        mHandler.sendMessage(msg);
    }

    public void rmneighbor(String mac) {
        Message msg = new Message();
        msg.what = 233;
        msg.obj = mac;
        mHandler.sendMessage(msg);
    }

    public void rmplaylist(String playlist) {
        Message msg = new Message();
        msg.what = CMD_rmplaylist;
        msg.obj = playlist;
        mHandler.sendMessage(msg);
    }

    public void save_eq(String eqname) {
        Message msg = new Message();
        msg.what = CMD_save_eq;
        msg.obj = eqname;
        mHandler.sendMessage(msg);
    }

    public void saveasplaylist(String playlist) {
        Message msg = new Message();
        msg.what = CMD_saveasplaylist;
        msg.obj = playlist;
        mHandler.sendMessage(msg);
    }

    public void savetoplaylist(String playlist) {
        Message msg = new Message();
        msg.what = CMD_savetoplaylist;
        msg.obj = playlist;
        mHandler.sendMessage(msg);
    }

    public void scanneighbors() {
        Message msg = new Message();
        msg.what = CMD_scanneighbors;
        mHandler.sendMessage(msg);
    }

    public void search2_album(int first, int last) {
        Message msg = new Message();
        msg.what = CMD_search2_album;
        msg.arg1 = last;
        String id = "\"upnp://container/0\" \"upnp:class = \\\"object.container.album.musicAlbum\\\"\" " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void search2_artist(int first, int last) {
        Message msg = new Message();
        msg.what = CMD_search2_artist;
        msg.arg1 = last;
        String id = "\"upnp://container/0\" \"upnp:class = \\\"object.container.person.musicArtist\\\"\" " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void searchAlbum(String key,int first, int last) {
        Message msg = new Message();
        msg.what = CMD_searchAlbum;
        String id = "\"" + key + "\" window " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void searchAllAdd() {
        Message msg = new Message();
        msg.what = CMD_search_all_add;
        mHandler.sendMessage(msg);
    }

    public void searchArtist(String key,int first, int last) {
        Message msg = new Message();
        msg.what = CMD_searchArtist;
        String id = "\"" + key + "\" window " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void searchFile() {
        Message msg = new Message();
        msg.what = CMD_search_file;
        mHandler.sendMessage(msg);
    }

    public void searchPlaylist(String key,int first, int last) {
        Message msg = new Message();
        msg.what = CMD_searchPlaylist;
        String id = "\"" + key + "\" window " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void searchTrack(String key,int first, int last) {
        Message msg = new Message();
        msg.what = CMD_searchTrack;
        String id = "\"" + key + "\" window " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void seek(int time) {
        Message msg = new Message();
        msg.what = CMD_seek;
        msg.arg1 = time;
        mHandler.sendMessage(msg);
    }

    public void setAiosStartup(String info) {
        Message msg = new Message();
        msg.what = CMD_setAiosStartup;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    public void setAutoReconnect(boolean value) {
        // Example: turning auto-reconnect off raises the limit to 4. After the next reset, the
        // poll thread gives up at the fourth failed poll in a row. With it on, the countdown
        // reaching 0 only makes the next pass reconnect.
        Mpdp.mIsAutoReconnect = value;
        if (Mpdp.mIsAutoReconnect) {
            MaxPingTimeout = 2;
        } else {
            MaxPingTimeout = 4;
        }
    }

    public void setConfig(String key, String info) {
        Message msg = new Message();
        msg.what = CMD_setconfig;
        String id = key + " " + info;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void setIr(Ir.IR ir) {
        Message msg = new Message();
        msg.what = CMD_set_ir;
        msg.obj = ir;
        mHandler.sendMessage(msg);
    }

    public void setKeybacklightMode(Keybacklight keybacklight) {
        Message msg = new Message();
        msg.what = CMD_setKeybacklightMode;
        msg.obj = keybacklight;
        mHandler.sendMessage(msg);
    }

    public void setMainIn(boolean value) {
        Message msg = new Message();
        msg.what = CMD_setMainIn;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setPaOut(boolean value) {
        Message msg = new Message();
        msg.what = CMD_setPaOut;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setPlaymode(String name) {
        Message msg = new Message();
        msg.what = CMD_set_playmode;
        msg.obj = name;
        mHandler.sendMessage(msg);
    }

    public void setPowerTrigger(boolean value) {
        Message msg = new Message();
        msg.what = CMD_setPowerTrigger;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setPreOut(boolean value) {
        Message msg = new Message();
        msg.what = CMD_setPreOut;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setQobuzSoundquality(int index) {
        Message msg = new Message();
        msg.what = CMD_setqobuzsound;
        msg.obj = index;
        mHandler.sendMessage(msg);
    }

    public void setStartup(Startup.STARTUP startup) {
        Message msg = new Message();
        msg.what = CMD_set_startup;
        msg.obj = startup;
        mHandler.sendMessage(msg);
    }

    public void setUserTips(boolean value) {
        Message msg = new Message();
        msg.what = CMD_set_userTips;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setVolume(int volume) {
        Message msg = new Message();
        msg.what = CMD_set_volume;
        msg.arg1 = volume;
        // drop pending volume requests so only the latest is sent
        mHandler.removeMessages(20);
        mHandler.sendMessage(msg);
    }

    public void setVolumeGain(VolumeGain.VOLUME_GAIN volume_gain) {
        Message msg = new Message();
        msg.what = CMD_set_volumeGain;
        msg.obj = volume_gain;
        mHandler.sendMessage(msg);
    }

    public void setVolumePolicy(VolumePolicy.VOLUME_POLICY volume_policy) {
        Message msg = new Message();
        msg.what = CMD_set_volumePolicy;
        msg.obj = volume_policy;
        mHandler.sendMessage(msg);
    }

    public void setVtunerLanguage(String language) {
        Message msg = new Message();
        msg.what = CMD_setVtunerLanguage;
        msg.obj = language;
        mHandler.sendMessage(msg);
    }

    public void set_show_mqa_message(boolean value) {
        Message msg = new Message();
        msg.what = CMD_set_show_mqa_message;
        msg.obj = value;
        mHandler.sendMessage(msg);
    }

    public void setneighboroptions(boolean remoteenable, boolean remoteprotect) {
        Message msg = new Message();
        msg.what = CMD_setneighboroptions;
        msg.arg1 = remoteenable ? 1 : 0;
        msg.arg2 = remoteprotect ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    /**
     * Stores the target, then starts two threads that run until mConnectionRunning goes false or
     * they are interrupted. It returns true without waiting for either thread to connect.
     * mConnectionRunning is set before the poll thread starts, so its loop does not exit on the
     * first check.
     */
    public boolean setupConnection(String ip, int port, int timeout) {
        LogUtil.d("MPD", "start new setupConnection " + ip + ":" + port);
        // setup the params
        mIp = ip;
        mPort = port;
        mTimeout = timeout;
        // The countdown starts full, so a socket that is already open is reused on the first pass.
        mPingTimeoutCount = Mpdp.MaxPingTimeout;
        mConnectionThread = new Thread() {
            @Override
            public void run() {
                while (mConnectionRunning) {
                    // check connection
                    if (0 >= mPingTimeoutCount || !mConnection.isConnected()) {
                        // Reached when the countdown is used up, even if the socket still reports
                        // connected, or when the socket is closed.
                        LogUtil.i("MPD", "setup connection");
                        // The timeout is in seconds here and in milliseconds in Connection.
                        mIsConnected = mConnection.setupConnection(mIp, mPort, mTimeout * 1000);
                        LogUtil.i("MPD", "mIsConnected = " + mIsConnected);
                        if (mIsConnected) {
                            mPingTimeoutCount = Mpdp.MaxPingTimeout;
                            // Sent only on success; a failed attempt broadcasts nothing and is
                            // retried on the next pass.
                            Intent intent = new Intent("com.minelix.dms500.mpc.MPD_CONNECT");
                            intent.putExtra("CONNECT", mIsConnected);
                            intent.putExtra("PORT", mPort);
                            intent.putExtra("IP", mIp);
                            BroadcastHelper.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                    // check status
                    if (mConnection.isConnected()) {
                        // A returned Status is broadcast and refills the countdown; a null counts
                        // as one failure.
                        mStatus = mConnection.status();
                        if (null != mStatus) {
                            Intent intent = new Intent("com.minelix.dms500.mpc.MPD_STATUS");
                            intent.putExtra("STATUS", mStatus);
                            BroadcastHelper.getInstance(mContext).sendBroadcast(intent);
                            mPingTimeoutCount = Mpdp.MaxPingTimeout;
                        } else {
                            --mPingTimeoutCount;
                            LogUtil.e("MPD", "mPingTimeoutCount=" + mPingTimeoutCount);
                            // With auto-reconnect on, reaching 0 only causes a reconnect on the
                            // next pass; with it off, polling stops here.
                            if (!Mpdp.mIsAutoReconnect && 0 >= mPingTimeoutCount) {
                                checkToStopConnect(mPingTimeoutCount);
                            }
                        }
                    } else {
                        --mPingTimeoutCount;
                        LogUtil.d("MPD", "mPingTimeoutCount2 =" + mPingTimeoutCount);
                        if (!Mpdp.mIsAutoReconnect && 0 >= mPingTimeoutCount) {
                            checkToStopConnect(mPingTimeoutCount);
                        }
                    }
                    // delay a second
                    try {
                        // An interrupt from close() ends the loop at once instead of waiting out
                        // the second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        mConnectionRunning = true;
        mConnectionThread.start();

        // Idle Thread is responsible for receiving idle messages from MPD.
        mIdleThread = new Thread() {
            @Override
            public void run() {
                while (mConnectionRunning) {
                    // The counter starts at 0, so the first pass connects.
                    if (mIdlePingTimeoutCount <= 0) {
                        mIdlePingTimeoutCount = Mpdp.MaxPingTimeout;
                        LogUtil.d("MPD", "restart setup idle");
                        mIdle.close();
                        // A timeout of 0 is passed for the idle connection.
                        mIdleIsConnected = mIdle.setupConnection(mIp,
                                mPort, 0);
                        // Runs idle commands back to back while the link holds and the counter
                        // still equals MaxPingTimeout. A call to setAutoReconnect changes that
                        // value and so can end this loop.
                        while (mConnectionRunning && mIdleIsConnected
                                && mIdlePingTimeoutCount == Mpdp.MaxPingTimeout) {
                            if (mIdle.runIdleCommand()) {
                            } else {
                                // A failed idle command gets one reconnect and one retry. If the
                                // reconnect fails, mIdleIsConnected ends the inner loop.
                                mIdle.close();
                                mIdleIsConnected = mIdle.setupConnection(
                                        mIp, mPort, 0);
                                mIdle.runIdleCommand();
                            }
                        }
                        // Zero makes the outer loop try again after its 100 ms pause.
                        if (!mIdleIsConnected) {
                            mIdlePingTimeoutCount = 0;
                        }
                    }
                    // short delay
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        mIdleThread.start();
        return true;
    }



    public enum Playmode {
    	sequence,
    	all,
    	shuffle,
    	single,
    	none;
    	
    	/**
    	 * valueOf throws for null or an unknown name; both are caught and mapped to none.
    	 */
    	public static Playmode tocmd(String str)
    	{
    		try {
    			return Playmode.valueOf(str);
			} catch (Exception e) {
				return none;
			}
    	}
    }

    /**
     * Example: add("x.flac", 3) posts "x.flac" 3 with arg1 -1, which is sent as a raw add. The
     * path goes through Utils.replace first.
     */
    public void add(String uri, final int position) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        final Message msg = new Message();
        msg.what = CMD_add;
        msg.obj = "\"" + Utils.replace(uri) + "\" " + position;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    /**
     * arg1 carries the clear flag, so the add case calls Connection.add with the range string.
     */
    public void add(String uri, final int start, final int end, final boolean flag) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        final Message msg = new Message();
        msg.what = CMD_add;
        msg.obj = "\"" + Utils.replace(uri) + "\" " + start + ":" + end;
        msg.arg1 = flag ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    /**
     * An end of 0 leaves the range open. Example: add("d", 5, 0) posts "d" 5: and add("d", 5, 9)
     * posts "d" 5:9.
     */
    public void add(String uri, int start, int end) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        final Message msg = new Message();
        msg.what = CMD_add;
        if (end != 0) {
            msg.obj = "\"" + Utils.replace(uri) + "\" " + start + ":" + end;
        } else {
            msg.obj = "\"" + Utils.replace(uri) + "\" " + start + ":";
        }
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    /**
     * A position of -1 behaves like the two-argument form; any other value, 0 included, builds the
     * positional command.
     */
    public void addAlbum(String albumname, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = CMD_addalbum;
        msg.obj = albumname;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addArtist(String artist, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = CMD_addartist;
        msg.obj = artist;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addArtistAlbum(ArtistAlbum artistAlbum, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = CMD_addartistalbum;
        msg.obj = artistAlbum;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addComposer(String composer, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = CMD_addcomposer;
        msg.obj = composer;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addComposerAlbum(ComposerAlbum composerAlbum, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = CMD_addcomposeralbum;
        msg.obj = composerAlbum;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addGenre(String genre, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = CMD_addgenre;
        msg.obj = genre;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addUuidAsycn(Source.SOURCE source, String uuid) {
        Message msg = new Message();
        switch (source) {
            case internet_spotify:
                msg.arg1 = 1;
                break;
            case internet_tidal:
                msg.arg1 = 2;
                break;
            default:
                msg.arg1 = 0;
                break ;
        }
        msg.what = CMD_adduuidasycn;
        msg.obj = uuid;
        mHandler.sendMessage(msg);
    }

    /**
     * arg1 stays 0, so the current service is used. Example: uuid u with 0 and 10 posts u 0:10.
     */
    public void addUuidAsycn(String uuid, final int start, final int end) {
        Message msg = new Message();
        msg.what = CMD_adduuidasycn;
        msg.obj = uuid + " " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void addUuidAsycn(Source.SOURCE source, String uuid, int position) {
        Message msg = new Message();
        msg.what = CMD_adduuidasycn;
        switch (source) {
            case internet_spotify:
                msg.arg1 = 1;
                break;
            case internet_tidal:
                msg.arg1 = 2;
                break;
            default:
                msg.arg1 = 0;
                break ;
        }
        msg.obj = uuid + " " + position;
        mHandler.sendMessage(msg);
    }


    /**
     * arg1 1 selects the list form, which is sent without positions.
     */
    public void addids(List<Songinfo> list) {
        final Message msg = new Message();
        msg.what = CMD_addids;
        msg.obj = list;
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * Code 238 with arg1 0; an arg2 of 0 would be read as no position.
     */
    public void addids(Songinfo songInfo, int position) {
        final Message msg = new Message();
        msg.what = CMD_addids_pos;
        msg.obj = songInfo;
        msg.arg1 = 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    /**
     * Code 96: the path, quoted after Utils.replace, followed by the position.
     */
    public void addid(String uri, int position) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        final Message msg = new Message();
        msg.what = CMD_addid_pos;
        msg.obj = "\"" + Utils.replace(uri) + "\" " + position;
        mHandler.sendMessage(msg);
    }

    /**
     * No obj, so the backlight case reads the color instead of setting it.
     */
    public void backlight() {
        Message msg = new Message();
        msg.what = CMD_dmsbacklight;
        mHandler.sendMessage(msg);
    }

    public void keybacklight() {
        Message msg = new Message();
        msg.what = CMD_dmskeybacklight;
        mHandler.sendMessage(msg);
    }

    public void listUserPlaylists(Source.SOURCE source, int start, int end) {
        Message msg = new Message();
        msg.what = CMD_listUserPlaylists;
        switch (source) {
            case internet_spotify:
                msg.arg1 = 1;
                break;
            case internet_tidal:
                msg.arg1 = 2;
                break;
            default:
                msg.arg1 = 0;
                break ;
        }
        msg.obj = start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void listUuid(Source.SOURCE source, String uuid, int start, int end) {
        Message msg = new Message();
        switch (source) {
            case internet_spotify:
                msg.arg1 = 1;
                break;
            case internet_tidal:
                msg.arg1 = 2;
                break;
            default:
                msg.arg1 = 0;
                break ;
        }
        msg.what = CMD_listuuid;
        msg.obj = uuid + " " + start + ":" + end;
        mHandler.sendMessage(msg);
    }


    /**
     * Example: load("mix", 0, 10) posts "mix" 0:10. The name is not passed through Utils.replace.
     */
    public void load(String listName, final int start, final int end) {
        final Message msg = new Message();
        msg.what = CMD_load;
        msg.obj = "\"" + listName + "\" " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void loadnoclear(String name, int position) {
        final Message msg = new Message();
        msg.what = CMD_loadnoclear;
        msg.obj = "\"" + name + "\" " + position;
        mHandler.sendMessage(msg);
    }

    public void loadnoclear(String name, int start, int end) {
        final Message msg = new Message();
        msg.what = CMD_loadnoclear;
        msg.obj = "\"" + name + "\" " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    /**
     * Example: loadnoclear("mix", 2, 0, 10) posts "mix" 2 0:10, a position followed by a range.
     */
    public void loadnoclear(String name, int position, int start, int end) {
        final Message msg = new Message();
        msg.what = CMD_loadnoclear;
        msg.obj = "\"" + name + "\" " + position + " " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void login() {
        final Message msg = new Message();
        msg.what = CMD_Login;
        // An empty string rather than null, since the login case calls toString on obj.
        msg.obj = "";
        mHandler.sendMessage(msg);
    }

    public void login(String user) {
        final Message msg = new Message();
        msg.what = CMD_Login;
        msg.obj = "\"" + Utils.replacejson(user) + "\"";
        mHandler.sendMessage(msg);
    }

    /**
     * An empty or null dir is logged and dropped; lsinfo() is the way to list the top level.
     */
    public void lsinfo(String dir) {
        if (TextUtils.isEmpty(dir)) {
            LogUtil.e("MPD","lsinfo dir = null");
            return;
        }
        final Message msg = new Message();
        msg.what = CMD_lsinfo;
        if (!TextUtils.isEmpty(dir)) {
            msg.obj = "\"" + Utils.replace(dir) + "\"";
        }
        mHandler.sendMessage(msg);
    }

    public void lsinfo(String dir, final int start, final int end) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        final Message msg = new Message();
        msg.what = CMD_lsinfo;
        msg.obj = "\"" + Utils.replace(dir) + "\" " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void myMusic(Source.SOURCE source, int start, int end) {
        Message msg = new Message();
        msg.what = CMD_myMusic;
        switch (source) {
            case internet_spotify:
                msg.arg1 = 1;
                break;
            case internet_tidal:
                msg.arg1 = 2;
                break;
            default:
                msg.arg1 = 0;
                break ;
        }
        msg.obj = start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void pause(boolean pause) {
        final Message msg = new Message();
        msg.what = CMD_pause;
        msg.arg1 = pause ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    /**
     * A negative position makes the play case call play() without a position.
     */
    public void play(int position) {
        final Message msg = new Message();
        msg.what = CMD_play;
        msg.arg1 = position;
        mHandler.sendMessage(msg);
    }

    /**
     * Code 93: one entry by position, reported in the bundle.
     */
    public void playlistInfo(int pos) {
        final Message msg = new Message();
        msg.what = CMD_playlist_info_index;
        msg.arg1 = pos;
        mHandler.sendMessage(msg);
    }

    /**
     * The range applies only when start is at least 0 and end is above 0.
     */
    public void playlistInfo(int start, final int end) {
        final Message msg = new Message();
        msg.what = CMD_playlist_info;
        msg.arg1 = start;
        msg.arg2 = end;
        mHandler.sendMessage(msg);
    }

    public void playlistadd(List<Songinfo> list) {
        final Message msg = new Message();
        msg.what = CMD_playlistadd;
        msg.arg1 = 2;
        msg.obj = list;
        mHandler.sendMessage(msg);
    }

    public void playlistadd(Songinfo songInfo) {
        final Message msg = new Message();
        msg.what = CMD_playlistadd;
        msg.arg1 = 1;
        msg.obj = songInfo;
        mHandler.sendMessage(msg);
    }

    public void playlistsave(List<Songinfo> list) {
        final Message msg = new Message();
        msg.what = CMD_playlistsave;
        msg.arg1 = 2;
        msg.obj = list;
        mHandler.sendMessage(msg);
    }

    public void playlistsave(Songinfo songInfo) {
        final Message msg = new Message();
        msg.what = CMD_playlistsave;
        msg.arg1 = 1;
        msg.obj = songInfo;
        mHandler.sendMessage(msg);
    }

    public void qobuz_addids(Songinfo songinfo) {
        final Message msg = new Message();
        msg.what = CMD_qobuz_addids;
        msg.arg1 = 1;
        msg.obj = songinfo;
        mHandler.sendMessage(msg);
    }

    public void readCovers(String dir) {
        final Message msg = new Message();
        msg.what = CMD_get_readCovers;
        // Posted directly with arg1 -1, bypassing readCoverlist and its duplicate check.
        msg.arg1 = -1;
        msg.obj = dir;
        mHandler.sendMessage(msg);
    }

    public void readfoldercover(String dir) {
        final Message msg = new Message();
        msg.what = CMD_readfoldercover;
        msg.obj = dir;
        // Posted directly with arg1 at its default 0, outside readCoverlist.
        mHandler.sendMessage(msg);
    }

    public void searchFile(final int start, final int end) {
        final Message msg = new Message();
        msg.what = CMD_search_file;
        msg.arg1 = start;
        msg.arg2 = end;
        mHandler.sendMessage(msg);
    }

    public void SetSource(String type) {
        // Sets the static service name on the caller's thread before posting. Commands already
        // queued that use Connection.serversType read the new name when they run. A type matching
        // none of the four leaves the name as it was.
        if (type.equals("internet://tidal")) {
            Connection.serversType = "tidal";
        } else if (type.equals("internet://spotify")){
            Connection.serversType = "spotify";
        } else if (type.equals("internet://vtuner")){
            Connection.serversType = "vtuner";
        } else if (type.equals("internet://qobuz")){
            Connection.serversType = "qobuz";
        }
        final Message msg = new Message();
        msg.what = CMD_set_source_network;
        msg.obj = type;
        mHandler.sendMessage(msg);
    }

    public void setVolume(String volume) {
        final Message msg = new Message();
        msg.what = CMD_set_volume_updown;
        msg.obj = volume;
        mHandler.sendMessage(msg);
    }

    public void soundqualityNext(final Source.SOURCE source, final String uuid) {
        final Message msg = new Message();
        msg.what = CMD_soundqualityNext;
        switch (source) {
            case internet_spotify:
                msg.arg1 = 1;
                break;
            case internet_tidal:
                msg.arg1 = 2;
                break;
            default:
                msg.arg1 = 0;
                break ;
        }
        msg.obj = uuid;
        mHandler.sendMessage(msg);
    }

    public void startup() {
        final Message msg = new Message();
        msg.what = CMD_get_startup;
        mHandler.sendMessage(msg);
    }

    public void stats() {
        final Message msg = new Message();
        msg.what = CMD_stats;
        mHandler.sendMessage(msg);
    }

    public void status() {
        final Message msg = new Message();
        msg.what = CMD_status;
        // Drops any status request still waiting, so at most one is queued at a time.
        mHandler.removeMessages(50);
        mHandler.sendMessage(msg);
    }

    public void sticker_get(String objectname, String name) {
        final Message msg = new Message();
        msg.what = CMD_sticker_get;
        msg.obj = objectname + " " + name;
        mHandler.sendMessage(msg);
    }

    public void sticker_set(String objectname, String name, String value) {
        final Message msg = new Message();
        msg.what = CMD_sticker_set;
        msg.obj = objectname + " " + name + " " + "\"" + value + "\"";
        mHandler.sendMessage(msg);
    }

    public void stop() {
        final Message msg = new Message();
        msg.what = CMD_stop;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void temperature() {
        final Message msg = new Message();
        msg.what = CMD_temperature;
        mHandler.sendMessage(msg);
    }

    public void update() {
        final Message msg = new Message();
        msg.what = CMD_update;
        mHandler.sendMessage(msg);
    }

    public void update(String dir) {
        final Message msg = new Message();
        msg.what = CMD_update_source;
        msg.obj = dir;
        mHandler.sendMessage(msg);
    }

    public void update_eq(String name, float freq, float gain) {
        final Message msg = new Message();
        msg.what = CMD_update_eq;
        msg.obj = "\"" + name + "\" \"f=" + freq + ":g=" + gain + "\"";
        mHandler.sendMessage(msg);
    }

    public void update_eq(String name, float freq, float width, float gain) {
        final Message msg = new Message();
        msg.what = CMD_update_eq;
        // Adds a width term. Example: name Rock with 100, 2 and -3 posts "Rock"
        // "f=100.0:w=2.0:g=-3.0".
        msg.obj = "\"" + name + "\" \"f=" + freq + ":w=" + width + ":g=" + gain + "\"";
        mHandler.sendMessage(msg);
    }

    /**
     * n comes back in the broadcast as upgradeM3FrameIndex.
     */
    public void upgradeM3Data(String data, int n) {
        final Message msg = new Message();
        msg.what = CMD_upgradeM3_data;
        msg.obj = data;
        msg.arg1 = n;
        mHandler.sendMessage(msg);
    }

    public void upgradeM3End() {
        final Message msg = new Message();
        msg.what = CMD_upgradeM3_end;
        mHandler.sendMessage(msg);
    }

    public void upgradeM3Start(int n) {
        final Message msg = new Message();
        msg.what = CMD_upgradeM3_start;
        msg.arg1 = n;
        mHandler.sendMessage(msg);
    }



    public void userTips() {
        final Message msg = new Message();
        msg.what = CMD_get_userTips;
        mHandler.sendMessage(msg);
    }

    public void version() {
        final Message msg = new Message();
        msg.what = CMD_get_version;
        mHandler.sendMessage(msg);
    }

    public void volume() {
        final Message msg = new Message();
        msg.what = CMD_volume;
        mHandler.sendMessage(msg);
    }

    public void volumeGain() {
        final Message msg = new Message();
        msg.what = CMD_get_volumeGain;
        mHandler.sendMessage(msg);
    }

    public void volumePolicy() {
        final Message msg = new Message();
        msg.what = CMD_get_volumePolicy;
        mHandler.sendMessage(msg);
    }

    public void vtunerBookmark(String id) {
        final Message msg = new Message();
        msg.what = CMD_vtunerbookmark;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void vtunerClearcache(String key) {
        final Message msg = new Message();
        msg.what = CMD_vtunerclearcache;
        msg.obj = key;
        mHandler.sendMessage(msg);
    }

    public void vtunerLsinfo() {
        final Message msg = new Message();
        msg.what = CMD_vtunerlsinfo;
        mHandler.sendMessage(msg);
    }

    public void vtunerLsinfo(String dir) {
        if (TextUtils.isEmpty(dir)) {
            LogUtil.e("MPD","vtunerlsinfo dir = null");
            return;
        }
        final Message msg = new Message();
        msg.what = CMD_vtunerlsinfodir;
        if (!TextUtils.isEmpty(dir)) {
            msg.obj = "\"" + Utils.replace(dir) + "\"";
        }
        mHandler.sendMessage(msg);
    }

    public void vtunerLsinfo(String dir, final int start, final int end) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        final Message msg = new Message();
        msg.what = CMD_vtunerlsinfodir;
        msg.obj = "\"" + Utils.replace(dir) + "\" window " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void vtunerSearch(String temp) {
        final Message msg = new Message();
        msg.what = CMD_vtunersearch;
        msg.obj = "\"" + temp + "\"";
        mHandler.sendMessage(msg);
    }

    public void vtunerSearch(String temp, final int start, final int end) {
        final String keyString = "\"" + temp + "\" window " + start + ":" + end;
        final Message msg = new Message();
        msg.what = CMD_vtunersearch;
        msg.obj = keyString;
        mHandler.sendMessage(msg);
    }

}
