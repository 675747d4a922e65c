package com.minelix.dms500.mpc;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.minelix.dms500.mpc.local.ArtistAlbum;
import com.minelix.dms500.mpc.local.ComposerAlbum;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import java.util.List;

/**
 * Each public method queues one Message on mHandler and does no I/O itself. what selects the
 * command, obj carries its argument or text, and arg1 and arg2 carry flags and numbers. mHandler
 * must be assigned before the first call, or the send throws NullPointerException.
 */
public class Mpdp {
    public Handler mHandler;

    public enum Playmode {
    	sequence,
    	all,
    	shuffle,
    	single,
    	none;
    	
    	/**
    	 * valueOf needs the exact, case-sensitive constant name. An unknown name or null throws,
    	 * and the catch turns that into none, so this never throws.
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

    public void add(String uri, final int position) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        final Message msg = new Message();
        msg.what = 30;
        msg.obj = "\"" + Utils.replace(uri) + "\" " + position;
        // arg1 -1 marks an add without a flag. The flag-taking variant puts 1 or 0 there under the
        // same what 30.
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void add(String uri, final int start, final int end, final boolean flag) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        final Message msg = new Message();
        msg.what = 30;
        msg.obj = "\"" + Utils.replace(uri) + "\" " + start + ":" + end;
        msg.arg1 = flag ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void add(String uri, int start, int end) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        final Message msg = new Message();
        msg.what = 30;
        // An end of 0 leaves the range open. For example, start 5 with end 0 gives "\"uri\" 5:",
        // while end 9 gives "\"uri\" 5:9".
        if (end != 0) {
            msg.obj = "\"" + Utils.replace(uri) + "\" " + start + ":" + end;
        } else {
            msg.obj = "\"" + Utils.replace(uri) + "\" " + start + ":";
        }
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    /**
     * No empty check is made here. The flag goes in arg1 as 1 or 0 and the position in arg2, the
     * same layout as the other addArtist, addComposer and addGenre calls.
     */
    public void addAlbum(String albumname, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = 73;
        msg.obj = albumname;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addArtist(String artist, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = 67;
        msg.obj = artist;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addArtistAlbum(ArtistAlbum artistAlbum, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = 68;
        msg.obj = artistAlbum;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addComposer(String composer, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = 70;
        msg.obj = composer;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addComposerAlbum(ComposerAlbum composerAlbum, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = 72;
        msg.obj = composerAlbum;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addGenre(String genre, int position, boolean flag) {
        final Message msg = new Message();
        msg.what = 69;
        msg.obj = genre;
        msg.arg1 = flag ? 1 : 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addUuidAsycn(Source.SOURCE source, String uuid) {
        Message msg = new Message();
        // source must not be null, because the switch would throw. Spotify maps to 1, Tidal to 2
        // and every other source to 0. listUuid, listUserPlaylists, myMusic, soundqualityNext and
        // the positional addUuidAsycn use the same mapping.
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
        msg.what = 213;
        msg.obj = uuid;
        mHandler.sendMessage(msg);
    }

    /**
     * arg1 is never set here, so it stays 0, the same value the source-taking variants use for
     * sources other than Spotify and Tidal.
     */
    public void addUuidAsycn(String uuid, final int start, final int end) {
        Message msg = new Message();
        msg.what = 213;
        msg.obj = uuid + " " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void addUuidAsycn(Source.SOURCE source, String uuid, int position) {
        Message msg = new Message();
        msg.what = 213;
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
     * A list goes out as what 237 with arg1 1. A single song with a position goes out as what 238
     * with arg1 0 and the position in arg2.
     */
    public void addids(List<Songinfo> list) {
        final Message msg = new Message();
        msg.what = 237;
        msg.obj = list;
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
    }

    public void addids(Songinfo songInfo, int position) {
        final Message msg = new Message();
        msg.what = 238;
        msg.obj = songInfo;
        msg.arg1 = 0;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    public void addid(String uri, int position) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        final Message msg = new Message();
        msg.what = 96;
        msg.obj = "\"" + Utils.replace(uri) + "\" " + position;
        mHandler.sendMessage(msg);
    }

    public void backlight() {
        Message msg = new Message();
        msg.what = 117;
        mHandler.sendMessage(msg);
    }

    public void keybacklight() {
        Message msg = new Message();
        msg.what = 118;
        mHandler.sendMessage(msg);
    }

    public void listUserPlaylists(Source.SOURCE source, int start, int end) {
        Message msg = new Message();
        msg.what = 144;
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
        msg.what = 140;
        msg.obj = uuid + " " + start + ":" + end;
        mHandler.sendMessage(msg);
    }


    public void load(String listName, final int start, final int end) {
        final Message msg = new Message();
        msg.what = 100;
        msg.obj = "\"" + listName + "\" " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void loadnoclear(String name, int position) {
        final Message msg = new Message();
        msg.what = 133;
        msg.obj = "\"" + name + "\" " + position;
        mHandler.sendMessage(msg);
    }

    public void loadnoclear(String name, int start, int end) {
        final Message msg = new Message();
        msg.what = 133;
        msg.obj = "\"" + name + "\" " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void loadnoclear(String name, int position, int start, int end) {
        final Message msg = new Message();
        msg.what = 133;
        // With position 3, start 0 and end 10, this gives "\"name\" 3 0:10".
        msg.obj = "\"" + name + "\" " + position + " " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void login() {
        final Message msg = new Message();
        msg.what = 137;
        // With no user, obj is an empty string rather than null. The overload below quotes the
        // user after Utils.replacejson.
        msg.obj = "";
        mHandler.sendMessage(msg);
    }

    public void login(String user) {
        final Message msg = new Message();
        msg.what = 137;
        msg.obj = "\"" + Utils.replacejson(user) + "\"";
        mHandler.sendMessage(msg);
    }

    /**
     * An empty or null dir is logged and dropped, and nothing is queued.
     */
    public void lsinfo(String dir) {
        if (TextUtils.isEmpty(dir)) {
            LogUtil.e("MPD","lsinfo dir = null");
            return;
        }
        final Message msg = new Message();
        msg.what = 66;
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
        msg.what = 66;
        msg.obj = "\"" + Utils.replace(dir) + "\" " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void myMusic(Source.SOURCE source, int start, int end) {
        Message msg = new Message();
        msg.what = 153;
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
        msg.what = 15;
        msg.arg1 = pause ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    /**
     * The position travels in arg1, not as text in obj.
     */
    public void play(int position) {
        final Message msg = new Message();
        msg.what = 10;
        msg.arg1 = position;
        mHandler.sendMessage(msg);
    }

    /**
     * A single position uses what 93 and a range uses what 33, so the two overloads are distinct
     * commands, not one command with optional bounds.
     */
    public void playlistInfo(int pos) {
        final Message msg = new Message();
        msg.what = 93;
        msg.arg1 = pos;
        mHandler.sendMessage(msg);
    }

    public void playlistInfo(int start, final int end) {
        final Message msg = new Message();
        msg.what = 33;
        msg.arg1 = start;
        msg.arg2 = end;
        mHandler.sendMessage(msg);
    }

    public void playlistadd(List<Songinfo> list) {
        final Message msg = new Message();
        msg.what = 119;
        // The same what 119 carries either a List or a single Songinfo in obj. arg1 tells them
        // apart, 2 for a list and 1 for one song, so the handler must check arg1 before casting
        // obj.
        msg.arg1 = 2;
        msg.obj = list;
        mHandler.sendMessage(msg);
    }

    public void playlistadd(Songinfo songInfo) {
        final Message msg = new Message();
        msg.what = 119;
        msg.arg1 = 1;
        msg.obj = songInfo;
        mHandler.sendMessage(msg);
    }

    public void playlistsave(List<Songinfo> list) {
        final Message msg = new Message();
        msg.what = 123;
        // As with playlistadd, arg1 2 marks a List in obj and 1 a single Songinfo, both under what
        // 123.
        msg.arg1 = 2;
        msg.obj = list;
        mHandler.sendMessage(msg);
    }

    public void playlistsave(Songinfo songInfo) {
        final Message msg = new Message();
        msg.what = 123;
        msg.arg1 = 1;
        msg.obj = songInfo;
        mHandler.sendMessage(msg);
    }

    public void qobuz_addids(Songinfo songinfo) {
        final Message msg = new Message();
        msg.what = 236;
        msg.arg1 = 1;
        msg.obj = songinfo;
        mHandler.sendMessage(msg);
    }

    /**
     * arg1 -1 is sent with every cover request, and dir may be null because it is not checked.
     */
    public void readCovers(String dir) {
        final Message msg = new Message();
        msg.what = 90;
        msg.arg1 = -1;
        msg.obj = dir;
        mHandler.sendMessage(msg);
    }

    public void readfoldercover(String dir) {
        final Message msg = new Message();
        msg.what = 216;
        msg.obj = dir;
        mHandler.sendMessage(msg);
    }

    public void searchFile(final int start, final int end) {
        final Message msg = new Message();
        msg.what = 65;
        msg.arg1 = start;
        msg.arg2 = end;
        mHandler.sendMessage(msg);
    }

    /**
     * type must not be null, since equals is called on it. Connection.serversType is set before
     * the message is queued, and only for the four listed sources. Any other type leaves it as it
     * was but is still sent with what 89.
     */
    public void SetSource(String type) {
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
        msg.what = 89;
        msg.obj = type;
        mHandler.sendMessage(msg);
    }

    public void setVolume(String volume) {
        final Message msg = new Message();
        msg.what = 46;
        msg.obj = volume;
        mHandler.sendMessage(msg);
    }

    public void soundqualityNext(final Source.SOURCE source, final String uuid) {
        final Message msg = new Message();
        msg.what = 155;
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
        msg.what = 87;
        mHandler.sendMessage(msg);
    }

    public void stats() {
        final Message msg = new Message();
        msg.what = 51;
        mHandler.sendMessage(msg);
    }

    public void status() {
        final Message msg = new Message();
        msg.what = 50;
        // Any status request still queued and not yet handled is dropped first, so repeated calls
        // leave a single pending request with what 50 instead of a backlog.
        mHandler.removeMessages(50);
        mHandler.sendMessage(msg);
    }

    public void sticker_get(String objectname, String name) {
        final Message msg = new Message();
        msg.what = 126;
        msg.obj = objectname + " " + name;
        mHandler.sendMessage(msg);
    }

    public void sticker_set(String objectname, String name, String value) {
        final Message msg = new Message();
        msg.what = 125;
        // Only value is wrapped in quotes. objectname and name are joined with single spaces as
        // given.
        msg.obj = objectname + " " + name + " " + "\"" + value + "\"";
        mHandler.sendMessage(msg);
    }

    public void stop() {
        final Message msg = new Message();
        msg.what = 12;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void temperature() {
        final Message msg = new Message();
        msg.what = 188;
        mHandler.sendMessage(msg);
    }

    public void update() {
        final Message msg = new Message();
        msg.what = 40;
        mHandler.sendMessage(msg);
    }

    public void update(String dir) {
        final Message msg = new Message();
        msg.what = 53;
        msg.obj = dir;
        mHandler.sendMessage(msg);
    }

    public void update_eq(String name, float freq, float gain) {
        final Message msg = new Message();
        msg.what = 131;
        // Floats are appended in Java's default form. For example, name "bass", freq 100 and gain
        // 3 give "\"bass\" \"f=100.0:g=3.0\"".
        msg.obj = "\"" + name + "\" \"f=" + freq + ":g=" + gain + "\"";
        mHandler.sendMessage(msg);
    }

    public void update_eq(String name, float freq, float width, float gain) {
        final Message msg = new Message();
        msg.what = 131;
        // The width goes between frequency and gain. For example, 100, 2 and 3 give
        // "f=100.0:w=2.0:g=3.0".
        msg.obj = "\"" + name + "\" \"f=" + freq + ":w=" + width + ":g=" + gain + "\"";
        mHandler.sendMessage(msg);
    }

    public void upgradeM3Data(String data, int n) {
        final Message msg = new Message();
        msg.what = 105;
        msg.obj = data;
        // n travels in arg1 next to the data in obj.
        msg.arg1 = n;
        mHandler.sendMessage(msg);
    }

    public void upgradeM3End() {
        final Message msg = new Message();
        msg.what = 106;
        mHandler.sendMessage(msg);
    }

    /**
     * Messages sent through the one handler are handled in send order. Calling start, then the
     * data chunks, then end keeps that sequence on the receiving side.
     */
    public void upgradeM3Start(int n) {
        final Message msg = new Message();
        msg.what = 104;
        msg.arg1 = n;
        mHandler.sendMessage(msg);
    }



    public void userTips() {
        final Message msg = new Message();
        msg.what = 85;
        mHandler.sendMessage(msg);
    }

    public void version() {
        final Message msg = new Message();
        msg.what = 92;
        mHandler.sendMessage(msg);
    }

    public void volume() {
        final Message msg = new Message();
        msg.what = 107;
        mHandler.sendMessage(msg);
    }

    public void volumeGain() {
        final Message msg = new Message();
        msg.what = 94;
        mHandler.sendMessage(msg);
    }

    public void volumePolicy() {
        final Message msg = new Message();
        msg.what = 81;
        mHandler.sendMessage(msg);
    }

    public void vtunerBookmark(String id) {
        final Message msg = new Message();
        msg.what = 196;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void vtunerClearcache(String key) {
        final Message msg = new Message();
        msg.what = 198;
        msg.obj = key;
        mHandler.sendMessage(msg);
    }

    public void vtunerLsinfo() {
        final Message msg = new Message();
        msg.what = 193;
        mHandler.sendMessage(msg);
    }

    public void vtunerLsinfo(String dir) {
        if (TextUtils.isEmpty(dir)) {
            LogUtil.e("MPD","vtunerlsinfo dir = null");
            return;
        }
        final Message msg = new Message();
        msg.what = 194;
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
        msg.what = 194;
        // Unlike lsinfo, the range is preceded by the word window. For example, dir "a", start 0
        // and end 20 give "\"a\" window 0:20".
        msg.obj = "\"" + Utils.replace(dir) + "\" window " + start + ":" + end;
        mHandler.sendMessage(msg);
    }

    public void vtunerSearch(String temp) {
        final Message msg = new Message();
        msg.what = 195;
        msg.obj = "\"" + temp + "\"";
        mHandler.sendMessage(msg);
    }

    public void vtunerSearch(String temp, final int start, final int end) {
        final String keyString = "\"" + temp + "\" window " + start + ":" + end;
        final Message msg = new Message();
        msg.what = 195;
        msg.obj = keyString;
        mHandler.sendMessage(msg);
    }

}
