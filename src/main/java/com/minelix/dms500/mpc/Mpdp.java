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

/**
 * Holds the command codes and key strings used across the client, the connection and idle helpers,
 * and one background handler thread that processes posted messages in order. Normally reached
 * through getMpdp.
 */
public class Mpdp {
	/**
	 * Intent actions. INTENT_MPD_StopAutoConnect is broadcast through BroadcastHelper by
	 * checkToStopConnect when reconnection gives up.
	 */
	public static final String INTENT_MPD_connect = "com.minelix.dms500.mpc.MPD_CONNECT";
	public static final String INTENT_MPD_StopAutoConnect = "com.minelix.dms500.mpc.StopAutoConnect";
	public static final String INTENT_MPD_cmd_receive = "com.minelix.dms500.mpc.MPD_CMD_RECEIVE";
	public static final String INTENT_MPD_status = "com.minelix.dms500.mpc.MPD_STATUS";
	public static final String INTENT_MPD_idle = "com.minelix.dms500.mpc.MPD_IDLE";
	
	/**
	 * Key strings. All values differ except KEY_masterPlaylist and KEY_myMusicPlaylist. Letter
	 * case is part of the value and varies, for example KEY_readCovers and KEY_getconfig, so match
	 * it exactly.
	 */
	public static final String KEY_listlocals = "LISTLOCALS";
	public static final String KEY_listservers = "LISTSERVERS";
	public static final String KEY_parser = "PARSER";
	public static final String KEY_CMD = "CMD";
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
	public static final String KEY_readCovers = "keyreadcovers";
	public static final String KEY_version = "VERSION";
	public static final String KEY_volumeGain = "VOLUME_GAIN";

	public static final String KEY_listalbum = "LISTALBUM";
	public static final String KEY_listalbumnew = "LISTALBUMNEW";
	public static final String KEY_listartist = "LISTARTIST";
	public static final String KEY_listartistnew = "LISTARTISTNEW";
	public static final String KEY_listgenre = "LISTGENRE";
	public static final String KEY_listgenrenew = "LISTGENRENEW";
	public static final String KEY_listcomposer = "LISTCOMPOSER";
	public static final String KEY_listcomposernew = "LISTCOMPOSERNEW";
	public static final String KEY_listplaylists = "LISTPLAYLISTS";
	public static final String Key_listfiles = "LISTFILES";
	public static final String KEY_getconfig = "getConfig";
	/**
	 * Same string as KEY_myMusicPlaylist on the next line. A value stored under either key is read
	 * back under the other, so the two cannot be told apart.
	 */
	public static final String KEY_masterPlaylist = "myMusicPlaylist";
	public static final String KEY_myMusicPlaylist = "myMusicPlaylist";
	public static final String KEY_listRenameSources = "LISTRENAMESOURCES";
	public static final String KEY_listSources = "LISTSOURCES";
	public static final String KEY_temperature = "TEMPERATURE";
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
	public static final String KEY_CONTAINERLIST_SEARCH = "CONTAINERLIST_SEARCH"; 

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
	
	public static final String Key_Login ="LOGIN";
	public static final String Key_getLoginInfo="LOGIN_INFO";

	public static final String Key_moodList = "MOODLIST";
	public static final String Key_genreList = "GENRELIST";
	public static final String Key_genreAlbumList = "GENREALBUMLIST";
	public static final String Key_genrePlayList = "GENREPLAYLIST";
	public static final String Key_genreTrackList = "GENRETRACKLIST";

	public static final String KEY_myMusicArtists ="MYMUSICARTISTS";
	public static final String KEY_get_show_mqa_message = "GETSHOWMQAMESSAGE";
	public static final String KEY_playlistcreat = "playlistcreat";
	
	public static final String KEY_ADD_ID = "ADD_ID";
	public static final String KEY_ADD_ID_ASYCN = "ADD_ID_ASYCN";

	public static final String KEY_readfoldercover = "readfoldercover";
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

	public static final String KEY_result = "RESULT";
	public static final String KEY_connect = "CONNECT";
	public static final String KEY_setPaOut = "SETPAOUT";
	public static final String KEY_getPerOut = "GETPEROUT";

	public static final String KEY_IDLE_EVENT = "IDLE_EVENT";
	public static final String KEY_neighboroptions = "NEIGHBOROPTIONS";
	public static final String KEY_setPerOut = "SETPEROUT";

	public static final String KEY_color = "COLOR";
	
	/**
	 * Command codes are grouped by feature, not by value, and the numbering has gaps. Every code
	 * in this table is currently distinct. Check the whole table before adding one, since a
	 * repeated value would make two commands indistinguishable.
	 */
	public static final int CMD_play = 10;
	public static final int CMD_play_in_bar = 11;
	public static final int CMD_stop = 12;
	public static final int CMD_previous = 13;
	public static final int CMD_next = 14;
	public static final int CMD_pause = 15;
	public static final int CMD_seek = 16;
	public static final int CMD_pause_in_bar = 17;

	public static final int CMD_set_volume = 20;
	public static final int CMD_set_playmode = 21;
	public static final int CMD_repeat = 23;
	public static final int CMD_random = 24;
	/**
	 * Listed after repeat and random but numbered 22, which falls between set_playmode and repeat.
	 */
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
	public Context mContext;
	public Handler mHandler;
	public Thread mConnectionThread;
	public Connection mConnection;
	public Idle mIdle;
	public Lock mLock = new ReentrantLock();
	public String mIp;
	/**
	 * Cleared by checkToStopConnect once the count is exhausted with auto-reconnect off. The stop
	 * broadcast goes out only while this is true.
	 */
	public boolean mConnectionRunning;
	public boolean mIsConnected;
	public boolean mIdleIsConnected;
	public Status mStatus;
	public int mPort;
	public int mTimeout;
	public int mPingTimeoutCount;
	public int mIdlePingTimeoutCount;
	public Thread mIdleThread;

	// 是否为自动重连，默认为自动重连
	public static boolean mIsAutoReconnect = true;
	public static int MaxPingTimeout = 2; // 最大ping失败次数


	/**
	 * Filled lazily by getMpdp and null until its first call.
	 */
	public static Mpdp mMpdp;

	public LinkedList readCoverlist = new LinkedList<>();

	/**
	 * Lazily created single instance. The first caller's context is kept for the life of the
	 * instance, and the ctx passed on any later call is ignored.
	 */
	public static Mpdp getMpdp(Context ctx) {
		if (mMpdp == null) {
			mMpdp = new Mpdp(ctx);
		}

		return mMpdp;
	}

	public Mpdp(Context ctx) {
		// Stored as given. When reached through getMpdp, this is the context of the first caller.
		mContext = ctx;
		mConnection = new Connection();
		mIdle = new Idle(ctx);

		// Each constructed instance starts its own looper thread. Going through getMpdp keeps this
		// to one thread, as long as the constructor is not called directly.
		HandlerThread handlerThread;
		handlerThread = new HandlerThread("handler thread");
		handlerThread.start();
		// Every message posted to mHandler is handled on the background thread started above, one
		// at a time and in posting order. Work done in handleMessage never runs on the posting
		// thread, and two messages never overlap.
		mHandler = new Handler(handlerThread.getLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				runCommandThread(msg);
				// The base Handler implementation of handleMessage is empty, so this call adds no
				// behaviour.
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Acts only when automatic reconnection is off and the count has run out. Zero and negative
	 * counts both count as exhausted. With auto-reconnect on, which is the default, the call does
	 * nothing whatever the count.
	 */
	private void checkToStopConnect( int times ) {
		if( !mIsAutoReconnect )
		{
			if( times <= 0 )
			{
				if( mConnectionRunning ) {
					// The flag is cleared before broadcasting, so repeated calls with an exhausted
					// count send the stop intent once. It is sent again only after
					// mConnectionRunning has been set back to true.
					mConnectionRunning = false;
					LogUtil.d(TAG, "StopConnect=================" );
					Intent intent = new Intent(INTENT_MPD_StopAutoConnect);
					BroadcastHelper.getInstance( mContext ).sendBroadcast(intent);
				}
			}
			
		}
	}
}
