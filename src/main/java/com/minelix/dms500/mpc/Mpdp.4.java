package com.minelix.dms500.mpc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.minelix.dms500.mpc.local.Idle;
import com.minelix.dms500.mpc.local.RenamePlaylist;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.set.Ir;
import com.minelix.dms500.mpc.set.Keybacklight;
import com.minelix.dms500.mpc.set.Startup;
import com.minelix.dms500.mpc.set.VolumeGain;
import com.minelix.dms500.mpc.set.VolumePolicy;
import com.minelix.dms500.mpc.utils.LogUtil;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import unnamed.BroadcastHelper;

/**
 * Each command method fills an android Message with a "what" code plus arg1, arg2 or obj and posts
 * it to mHandler, so mHandler must be set before any of them is called.
 */
public class Mpdp {

    public static boolean mIsAutoReconnect = true;
    public static int MaxPingTimeout = 2;
    public String mIp;
    public int mPort;
    public int mTimeout;
    public boolean mConnectionRunning;
    public Thread mConnectionThread;
    public Thread mIdleThread;
    public boolean mIsConnected;
    public Handler mHandler;
    public Connection mConnection;
    public Status mStatus;
    public int mPingTimeoutCount;
    public Idle mIdle;
    public Context mContext;
    public int mIdlePingTimeoutCount;
    public boolean mIdleIsConnected;

    public void masterPlaylist(String dmr_name, int start, int size) {
        Message msg = new Message();
        msg.what = 212;
        // For "dmr", 0 and 20 this gives "dmr recommended window 0:20".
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
        msg.what = 306;
        msg.arg1 = from;
        msg.arg2 = to;
        mHandler.sendMessage(msg);
    }

    public void mute(int flag) {
        Message msg = new Message();
        msg.what = 47;
        msg.arg1 = flag;
        mHandler.sendMessage(msg);
    }

    public void myMusic(int first, int last) {
        Message msg = new Message();
        msg.what = 153;
        msg.arg1 = 0;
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

    /**
     * Spotify maps to arg1 1, Tidal to 2, and every other source to 0. mymusicAdd and
     * playlistcreat use the same mapping.
     */
    public void myMusicPlaylist(Source.SOURCE source, String playlistname, int first, int last) {
        Message msg = new Message();
        msg.what = 211;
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
        // A null or empty name sends only the window, for example "0:50". Otherwise the name comes
        // first, as in "mine 0:50".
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
        msg.what = 209;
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
        msg.what = 115;
        mHandler.sendMessage(msg);
    }

    public void next() {
        Message msg = new Message();
        msg.what = 14;
        // arg1 is -1 for next, previous, play and pause alike.
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void nextDisplayMode(String nextName) {
        Message msg = new Message();
        msg.what = 187;
        msg.obj = nextName;
        mHandler.sendMessage(msg);
    }

    public void open_eq(String eqname) {
        Message msg = new Message();
        msg.what = 129;
        msg.obj = eqname;
        mHandler.sendMessage(msg);
    }

    public void pause() {
        Message msg = new Message();
        msg.what = 15;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void pause_in_bar() {
        Message msg = new Message();
        msg.what = 17;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void play() {
        Message msg = new Message();
        msg.what = 10;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void play_in_bar() {
        Message msg = new Message();
        msg.what = 11;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void playid(int id) {
        Message msg = new Message();
        msg.what = 102;
        msg.arg1 = id;
        mHandler.sendMessage(msg);
    }

    public void playlistInfo() {
        Message msg = new Message();
        msg.what = 33;
        mHandler.sendMessage(msg);
    }

    public void playlistadd(String info) {
        Message msg = new Message();
        msg.what = 119;
        msg.obj = info;
        msg.arg1 = 0;
        mHandler.sendMessage(msg);
    }

    public void playlistcreat(Source.SOURCE source, String playlist) {
        Message msg = new Message();
        msg.what = 199;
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
        msg.what = 91;
        msg.obj = playlistname;
        msg.arg1 = pos;
        mHandler.sendMessage(msg);
    }

    public void playlistsave(String playlistname) {
        Message msg = new Message();
        msg.what = 123;
        msg.obj = playlistname;
        msg.arg1 = 0;
        mHandler.sendMessage(msg);
    }

    public void poweron(String mac) {
        Message msg = new Message();
        msg.what = 110;
        msg.obj = mac;
        mHandler.sendMessage(msg);
    }

    public void previous() {
        Message msg = new Message();
        msg.what = 13;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    public void qobuz_addids(List<Songinfo> songs) {
        // An empty list posts nothing. songs must not be null.
        if (songs.size() == 0) {
            return;
        }
        Message msg = new Message();
        msg.what = 236;
        msg.obj = songs;
        msg.arg1 = 0;
        mHandler.sendMessage(msg);
    }

    public LinkedList readCoverlist;
    public Lock mLock ;
    /**
     * Cover requests are queued in readCoverlist under mLock, and only the request that finds the
     * list empty is posted here; later entries wait in the list and are not sent by this method.
     */
    public void readCovers(String id, int flag) {
        Message msg = new Message();
        msg.what = 90;
        msg.obj = id;
        msg.arg1 = flag;

        mLock.lock();
        if(readCoverlist.size() > 0){
            // skip a request that is already queued
            boolean res = false;
            for(int i = 0; i < readCoverlist.size(); i++) {
                Message mes = (Message) readCoverlist.get(i);
                // A match needs equal obj and equal arg1, but "what" is not compared, so a
                // folder-cover request with the same path and flag as a cover request counts as a
                // duplicate. Queued obj values are dereferenced, so id must not be null.
                if (mes.obj.equals(msg.obj) && mes.arg1 == msg.arg1) {
                    res = true;
                    break;
                }
            }
            if(res == true) {
                LogUtil.d("MPD", "readCovers is Same " + readCoverlist.size());
                // The early return must release the lock itself, because the unlock at the end is
                // skipped.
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
            mHandler.sendMessage(msg);
        }
        mLock.unlock();
        LogUtil.d("MPD", "readCovers readCoverlist size = " + readCoverlist.size());
    }

    /**
     * Shares readCoverlist and mLock with readCovers, so the two kinds of request are deduplicated
     * and serialised in one queue.
     */
    public void readfoldercover(String filepath, int flag) {
        Message msg = new Message();
        msg.what = 216;
        msg.obj = filepath;
        msg.arg1 = flag;

        mLock.lock();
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
        msg.what = 163;
        msg.obj = rename;
        mHandler.sendMessage(msg);
    }

    public void renameplaylist(RenamePlaylist rename) {
        Message msg = new Message();
        msg.what = 79;
        msg.obj = rename;
        mHandler.sendMessage(msg);
    }

    public void rescan() {
        Message msg = new Message();
        msg.what = 41;
        mHandler.sendMessage(msg);
    }

    public void resetAllName() {
        Message msg = new Message();
        msg.what = 184;
        mHandler.sendMessage(msg);
    }

    public void reset_eq(String eqname) {
        Message msg = new Message();
        msg.what = 132;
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
        msg.what = 78;
        msg.obj = playlist;
        mHandler.sendMessage(msg);
    }

    public void save_eq(String eqname) {
        Message msg = new Message();
        msg.what = 182;
        msg.obj = eqname;
        mHandler.sendMessage(msg);
    }

    public void saveasplaylist(String playlist) {
        Message msg = new Message();
        msg.what = 74;
        msg.obj = playlist;
        mHandler.sendMessage(msg);
    }

    public void savetoplaylist(String playlist) {
        Message msg = new Message();
        msg.what = 76;
        msg.obj = playlist;
        mHandler.sendMessage(msg);
    }

    public void scanneighbors() {
        Message msg = new Message();
        msg.what = 113;
        mHandler.sendMessage(msg);
    }

    public void search2_album(int first, int last) {
        Message msg = new Message();
        msg.what = 302;
        msg.arg1 = last;
        // The filter keeps its inner quotes escaped so it stays one quoted argument. With first 0
        // and last 50 the string ends in "0:50", and arg1 carries 50.
        String id = "\"upnp://container/0\" \"upnp:class = \\\"object.container.album.musicAlbum\\\"\" " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void search2_artist(int first, int last) {
        Message msg = new Message();
        msg.what = 301;
        msg.arg1 = last;
        String id = "\"upnp://container/0\" \"upnp:class = \\\"object.container.person.musicArtist\\\"\" " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void searchAlbum(String key,int first, int last) {
        Message msg = new Message();
        msg.what = 145;
        // key is inserted as given between quotes, so "abc" with 0 and 20 gives "\"abc\" window
        // 0:20".
        String id = "\"" + key + "\" window " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void searchAllAdd() {
        Message msg = new Message();
        msg.what = 34;
        mHandler.sendMessage(msg);
    }

    public void searchArtist(String key,int first, int last) {
        Message msg = new Message();
        msg.what = 148;
        String id = "\"" + key + "\" window " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void searchFile() {
        Message msg = new Message();
        msg.what = 65;
        mHandler.sendMessage(msg);
    }

    public void searchPlaylist(String key,int first, int last) {
        Message msg = new Message();
        msg.what = 146;
        String id = "\"" + key + "\" window " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void searchTrack(String key,int first, int last) {
        Message msg = new Message();
        msg.what = 147;
        String id = "\"" + key + "\" window " + first + ":" + last;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void seek(int time) {
        Message msg = new Message();
        msg.what = 16;
        msg.arg1 = time;
        mHandler.sendMessage(msg);
    }

    public void setAiosStartup(String info) {
        Message msg = new Message();
        msg.what = 165;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    /**
     * Changes static state shared by every instance. The new limit applies only when a counter is
     * next reset to MaxPingTimeout.
     */
    public void setAutoReconnect(boolean value) {
        Mpdp.mIsAutoReconnect = value;
        if (Mpdp.mIsAutoReconnect) {
            MaxPingTimeout = 2;
        } else {
            MaxPingTimeout = 4;
        }
    }

    public void setConfig(String key, String info) {
        Message msg = new Message();
        msg.what = 225;
        // Key and value are joined by a single space, so "a" and "b" give "a b".
        String id = key + " " + info;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    public void setIr(Ir.IR ir) {
        Message msg = new Message();
        msg.what = 84;
        msg.obj = ir;
        mHandler.sendMessage(msg);
    }

    public void setKeybacklightMode(Keybacklight keybacklight) {
        Message msg = new Message();
        msg.what = 171;
        msg.obj = keybacklight;
        mHandler.sendMessage(msg);
    }

    public void setMainIn(boolean value) {
        Message msg = new Message();
        msg.what = 177;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setPaOut(boolean value) {
        Message msg = new Message();
        msg.what = 168;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setPlaymode(String name) {
        Message msg = new Message();
        msg.what = 21;
        msg.obj = name;
        mHandler.sendMessage(msg);
    }

    public void setPowerTrigger(boolean value) {
        Message msg = new Message();
        msg.what = 180;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setPreOut(boolean value) {
        Message msg = new Message();
        msg.what = 170;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setQobuzSoundquality(int index) {
        Message msg = new Message();
        msg.what = 234;
        // The index travels boxed in obj rather than arg1, so the handler must read it from obj.
        msg.obj = index;
        mHandler.sendMessage(msg);
    }

    public void setStartup(Startup.STARTUP startup) {
        Message msg = new Message();
        msg.what = 88;
        msg.obj = startup;
        mHandler.sendMessage(msg);
    }

    public void setUserTips(boolean value) {
        Message msg = new Message();
        msg.what = 86;
        msg.arg1 = value ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public void setVolume(int volume) {
        Message msg = new Message();
        msg.what = 20;
        msg.arg1 = volume;
        // drop pending volume requests so only the latest is sent
        mHandler.removeMessages(20);
        mHandler.sendMessage(msg);
    }

    public void setVolumeGain(VolumeGain.VOLUME_GAIN volume_gain) {
        Message msg = new Message();
        msg.what = 95;
        msg.obj = volume_gain;
        mHandler.sendMessage(msg);
    }

    public void setVolumePolicy(VolumePolicy.VOLUME_POLICY volume_policy) {
        Message msg = new Message();
        msg.what = 82;
        msg.obj = volume_policy;
        mHandler.sendMessage(msg);
    }

    public void setVtunerLanguage(String language) {
        Message msg = new Message();
        msg.what = 192;
        msg.obj = language;
        mHandler.sendMessage(msg);
    }

    public void set_show_mqa_message(boolean value) {
        Message msg = new Message();
        msg.what = 208;
        // Unlike the other boolean setters, the value is boxed in obj instead of being encoded as
        // 1 or 0 in arg1.
        msg.obj = value;
        mHandler.sendMessage(msg);
    }

    public void setneighboroptions(boolean remoteenable, boolean remoteprotect) {
        Message msg = new Message();
        msg.what = 116;
        msg.arg1 = remoteenable ? 1 : 0;
        msg.arg2 = remoteprotect ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    public boolean setupConnection(String ip, int port, int timeout) {
        LogUtil.d("MPD", "start new setupConnection " + ip + ":" + port);
        // setup the params
        mIp = ip;
        mPort = port;
        mTimeout = timeout;
        mPingTimeoutCount = Mpdp.MaxPingTimeout;
        mConnectionThread = new Thread() {
            @Override
            public void run() {
                while (mConnectionRunning) {
                    // check connection
                    if (0 >= mPingTimeoutCount || !mConnection.isConnected()) {
                        LogUtil.i("MPD", "setup connection");
                        // mTimeout is in seconds and is converted to milliseconds here, so 5
                        // becomes 5000.
                        mIsConnected = mConnection.setupConnection(mIp, mPort, mTimeout * 1000);
                        LogUtil.i("MPD", "mIsConnected = " + mIsConnected);
                        if (mIsConnected) {
                            mPingTimeoutCount = Mpdp.MaxPingTimeout;
                            Intent intent = new Intent("com.minelix.dms500.mpc.MPD_CONNECT");
                            intent.putExtra("CONNECT", mIsConnected);
                            intent.putExtra("PORT", mPort);
                            intent.putExtra("IP", mIp);
                            BroadcastHelper.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                    // check status
                    if (mConnection.isConnected()) {
                        mStatus = mConnection.status();
                        if (null != mStatus) {
                            Intent intent = new Intent("com.minelix.dms500.mpc.MPD_STATUS");
                            intent.putExtra("STATUS", mStatus);
                            BroadcastHelper.getInstance(mContext).sendBroadcast(intent);
                            mPingTimeoutCount = Mpdp.MaxPingTimeout;
                        } else {
                            --mPingTimeoutCount;
                            LogUtil.e("MPD", "mPingTimeoutCount=" + mPingTimeoutCount);
                            // Without auto reconnect, the count keeps falling below zero and
                            // checkToStopConnect runs on every pass until the count is reset. The
                            // reconnect check above still runs regardless of this flag.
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
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        // Both loops test this flag, so it must be true before either thread starts, or they exit
        // at once.
        mConnectionRunning = true;
        mConnectionThread.start();

        // Idle Thread is responsible for receiving idle messages from MPD.
        mIdleThread = new Thread() {
            @Override
            public void run() {
                while (mConnectionRunning) {
                    // The idle count starts at zero, so the first pass always opens the idle
                    // connection.
                    if (mIdlePingTimeoutCount <= 0) {
                        mIdlePingTimeoutCount = Mpdp.MaxPingTimeout;
                        LogUtil.d("MPD", "restart setup idle");
                        mIdle.close();
                        mIdleIsConnected = mIdle.setupConnection(mIp,
                                mPort, 0);
                        // The inner loop leaves as soon as the count no longer equals
                        // MaxPingTimeout. This includes setAutoReconnect changing MaxPingTimeout,
                        // after which the positive count keeps the outer loop from reconnecting.
                        while (mConnectionRunning && mIdleIsConnected
                                && mIdlePingTimeoutCount == Mpdp.MaxPingTimeout) {
                            if (mIdle.runIdleCommand()) {
                            } else {
                                // A failed idle command triggers one reconnect and one retry. The
                                // retry's result is ignored, and the next iteration tries again.
                                mIdle.close();
                                mIdleIsConnected = mIdle.setupConnection(
                                        mIp, mPort, 0);
                                mIdle.runIdleCommand();
                            }
                        }
                        // A failed setup forces the count back to zero, so the outer loop retries
                        // after the 100 ms sleep.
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
        // Always returns true. The real outcome arrives later through the MPD_CONNECT broadcast,
        // which is sent only on success.
        return true;
    }


}
