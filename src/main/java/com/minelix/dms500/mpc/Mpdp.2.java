package com.minelix.dms500.mpc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import unnamed.BroadcastHelper;
import unnamed.SettingsHelper;
import unnamed.SettingsStore;

/**
 * 与MPD进行通信实现mpd协议格式的转换
 */
public class Mpdp {

    //其他线程执行标志
    public boolean mConnectionRunning;

    /**
     * The thread started by setupConnection. Its liveness decides whether a reconnect may start
     * another one.
     */
    public Thread mConnectionThread;

    /**
     * Guards readCoverlist. The head removal and the dispatch of the next cover message are both
     * done while holding this lock.
     */
    public Lock mLock;

    public LinkedList readCoverlist;//cover消息队列

    //上下文
    public Context mContext;
    //连接类
    public Connection mConnection;
    //主handler
    public Handler mHandler;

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
        Cover cover = null;
        Intent it = new Intent("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        Bundle bundle = new Bundle();
        boolean rst = false;
        Parser parser = null;
        Source src = null;

        it.putExtra("CMD", msg.what);

        if(mConnection == null) {
            return false;
        }
        // The reconnect path runs only while mConnectionRunning is set. When mConnectionRunning is
        // false, a disconnected connection still falls through to the switch and the command is
        // dispatched anyway. When the path does run, the message is dropped and returns false
        // without a broadcast, and it is not re-queued. The caller has to resend it after the
        // connection comes back.
        if(!mConnection.isConnected() && mConnectionRunning) {
            LogUtil.d("MPD", "MPD isnot Connected msg = " + msg.what);
            mConnection.close();

            // A new connect thread starts only when none exists or the previous one has finished.
            // Without this check, every command arriving during an outage would start another
            // setupConnection thread.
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
            case 10:
            case 11:
                // A non-negative arg1 plays that position. Any negative arg1 uses the
                // argument-less play.
                if (msg.arg1 >= 0) {
                    rst = mConnection.play(msg.arg1);
                } else {
                    rst = mConnection.play();
                }
                break;
            case 12:
                rst = mConnection.stop();
                break;
            case 13:
                rst = mConnection.previous();
                break;
            case 14:
                rst = mConnection.next();
                break;
            case 15:
            case 17:
                // A non-negative arg1 passes true only for exactly 1, so 0 and values such as 2
                // both pass false. A negative arg1 uses the argument-less pause.
                if (msg.arg1 >= 0) {
                    rst = mConnection.pause(msg.arg1 == 1);
                } else {
                    rst = mConnection.pause();
                }
                break;
            case 16:
                rst = mConnection.seek(msg.arg1);
                break;
            case 20:
                rst = mConnection.setVolume(msg.arg1);
                break;
            case 21:
                rst = mConnection.playmode((String)msg.obj);
                break;
            case 22:
                rst = mConnection.single(msg.arg1 > 0);
                break;
            case 23:
                rst = mConnection.repeat(msg.arg1 > 0);
                break;
            case 24:
                rst = mConnection.random(msg.arg1 > 0);
                break;
            case 30:
                // Only -1 selects the raw "add <obj>" form. Every other value, including other
                // negatives, goes to add(obj, arg1) as a position. obj is appended unquoted, so
                // the caller must supply any quoting.
                if(msg.arg1 != -1) {
                    rst = mConnection.add((String)msg.obj,msg.arg1);
                } else {
                    rst = mConnection.runCommand("add "+(String)msg.obj);
                }
                break;
            case 31:
                rst = mConnection.clear();
                break;
            case 32:
                rst = mConnection.delete(msg.arg1);
                break;
            case 33: {
                List<Song> songList;
                // A range is used only when arg1 is zero or more and arg2 is positive. For
                // example, arg1 0 and arg2 50 requests a window. Any other pair, such as arg2 0,
                // fetches the whole queue.
                if (msg.arg1 >= 0 && msg.arg2 > 0) {
                    songList = mConnection.playlistInfo(msg.arg1, msg.arg2);
                } else {
                    songList = mConnection.playlistInfo();
                }
                SettingsHelper.init(mContext);
                // The result list is not put into the bundle. It goes into the static
                // SettingsHelper.songList, and receivers read it from there. Cases 33, 60, 61, 63,
                // 65, 77 and 218 all overwrite this one field, so a later reply replaces an
                // earlier list before it is read. Here any non-null list, even an empty one,
                // counts as success.
                SettingsHelper.songList = songList;
                rst = (songList != null);
                break;
            }
            case 34:
                // The single & evaluates both operands, so searchAllAdd runs even when clear
                // fails. RESULT is true only when both calls succeed. Switching to && would skip
                // the add after a failed clear.
                rst = mConnection.clear() & mConnection.searchAllAdd();
                break;
            case 40:
                // A positive return counts as success. Zero or negative reports RESULT false.
                rst = (mConnection.update() > 0);
                break;
            case 41:
                rst = (mConnection.rescan() > 0);
                break;
            case 42:
                rst = mConnection.clearError();
                break;
            case 43: {
                Song currentSong = mConnection.currentSong();
                bundle.putSerializable("CURRENT_SONG", currentSong);
                rst = (currentSong != null);
                break;
            }
            case 44:
            case 103:
                rst = mConnection.SetSource((Source.SOURCE) msg.obj);
                break;
            case 45:
                parser = mConnection.runCommandError("dmssrc " + (String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                // This case also requires the parser to report MPD_PARSER_SUCCESS. Most
                // parser-returning cases only test for non-null.
                rst = (parser != null && parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS);
                break;
            case 46:
                rst = mConnection.setVolume((String) msg.obj);
                break;
            case 47:
                rst = mConnection.mute(msg.arg1);
                break;
            case 48: {
                src = mConnection.source();
                bundle.putSerializable("SOURCE", src);
                rst = (src != null);
            }
            break;
            case 49: {
                Src.SRC srcType = mConnection.src();
                bundle.putSerializable("SRC", srcType);
                rst = (srcType != null);
                break;
            }
            case 50: {
                Status status = mConnection.status();
                bundle.putSerializable("STATUS", status);
                rst = (status != null);
                break;
            }
            case 51: {
                Stats stats = mConnection.stats();
                bundle.putSerializable("STATS", stats);
                rst = (stats != null);
                break;
            }
            case 52: {
                Listlocals listlocals = mConnection.listlocals();
                bundle.putSerializable("LISTLOCALS", listlocals);
                rst = (listlocals != null);
                break;
            }
            case 53:
                rst = (mConnection.update((String) msg.obj) > 0);
                break;
            case 54: {
                List<String> listartistList = mConnection.listartist();
                bundle.putSerializable("LISTARTIST", (Serializable) listartistList);
                // An empty list is still put into the bundle, but it reports RESULT false. Cases
                // 54 to 64 share this rule.
                rst = (listartistList != null && listartistList.size() > 0);
                break;
            }
            case 55: {
                List<String> listalbumList = mConnection.listalbum();
                bundle.putSerializable("LISTALBUM", (Serializable) listalbumList);
                rst = (listalbumList != null && listalbumList.size() > 0);
                break;
            }
            case 56: {
                List<String> listgenreList = mConnection.listgenre();
                bundle.putSerializable("LISTGENRE", (Serializable) listgenreList);
                rst = (listgenreList != null && listgenreList.size() > 0);
                break;
            }
            case 59: {
                List<String> listalbumOfartistList = mConnection
                        .listalbumofartist((String) msg.obj);
                // The key LISTALBUM is shared with 55 and 62, and LISTARTIST with 54 and 64.
                // Receivers must tell the replies apart by the CMD extra.
                bundle.putSerializable("LISTALBUM", (Serializable) listalbumOfartistList);
                rst = (listalbumOfartistList != null && listalbumOfartistList.size() > 0);
                break;
            }
            case 60: {
                List<Song> listtrackOfAlbumartist = mConnection
                        .listtrackofalbumartist((ArtistAlbum) msg.obj);
                SettingsHelper.init(mContext);
                // Unlike 33 and 77, an empty list reports RESULT false even though
                // SettingsHelper.songList is still replaced with it.
                SettingsHelper.songList = listtrackOfAlbumartist;
                rst = (listtrackOfAlbumartist != null && listtrackOfAlbumartist.size() > 0);
                break;
            }
            case 61: {
                List<Song> listtrackOfAlbum = mConnection
                        .listtrackofalbum((String) msg.obj);
                SettingsHelper.init(mContext);
                SettingsHelper.songList = listtrackOfAlbum;
                rst = (listtrackOfAlbum != null && listtrackOfAlbum.size() > 0);
                break;
            }
            case 62: {
                List<String> listalbumOfcomposerList = mConnection
                        .listalbumofcomposer((String) msg.obj);
                bundle.putSerializable("LISTALBUM", (Serializable) listalbumOfcomposerList);
                rst = (listalbumOfcomposerList != null && listalbumOfcomposerList.size() > 0);
                break;
            }
            case 63: {
                List<Song> listtrackOfAlbumcomposer = mConnection
                        .listtrackofalbumcomposer((ComposerAlbum) msg.obj);
                SettingsHelper.init(mContext);
                SettingsHelper.songList = listtrackOfAlbumcomposer;
                rst = (listtrackOfAlbumcomposer != null && listtrackOfAlbumcomposer.size() > 0);
                break;
            }
            case 64: {
                List<String> listartistofgenreList = mConnection
                        .listartistofgenre((String) msg.obj);
                bundle.putSerializable("LISTARTIST", (Serializable) listartistofgenreList);
                rst = (listartistofgenreList != null && listartistofgenreList.size() > 0);
                break;
            }
            case 65: {
                List<Song> songList;
                if (msg.arg1 >= 0 && msg.arg2 > 0) {
                    songList = mConnection.searchfile(msg.arg1, msg.arg2);
                } else {
                    songList = mConnection.searchfile();
                }
                // SEARCHFILE_START is sent even when the full, unranged search ran. In that case
                // it holds the caller's arg1 as given, possibly negative.
                it.putExtra("SEARCHFILE_START", msg.arg1);
                SettingsHelper.init(mContext);
                SettingsHelper.songList = songList;
                rst = (songList != null && songList.size() > 0);
                break;
            }
            case 66: {
                DirectoryList list;
                // A null obj lists the top-level directory. Otherwise obj is the path to list.
                if (msg.obj == null) {
                    list = mConnection.lsinfo();
                } else {
                    list = mConnection.lsinfo((String) msg.obj);
                }
                SettingsHelper.init(mContext);
                SettingsHelper.dirList = list;
                rst = (list != null);
                break;
            }

            case 67: {
                // When arg2 is -1 the helper adds everything and arg1 is passed on. Otherwise arg2
                // is appended after the quoted value and the command goes through runAddCommand
                // with arg1. For example, obj "X" and arg2 4 give: findadd albumartist "X" 4.
                // Cases 68 to 72 follow the same scheme.
                if (msg.arg2 == -1) {
                    rst = mConnection.addartist((String) msg.obj, msg.arg1);
                } else {
                    String command = "findadd albumartist \"" + (String) msg.obj + "\" "
                            + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case 68: {
                if (msg.arg2 == -1) {
                    rst = mConnection.addartistalbum((ArtistAlbum) msg.obj, msg.arg1);
                } else {
                    ArtistAlbum artistAlbum = (ArtistAlbum) msg.obj;
                    // For example, artist "A", album "B" and arg2 2 give: findadd albumartist "A"
                    // album "B" 2.
                    String command = "findadd albumartist \"" + artistAlbum.artist
                            + "\" "
                            + "album " + "\"" + artistAlbum.album + "\" " + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case 69: {
                if (msg.arg2 == -1) {
                    rst = mConnection.addgenre((String) msg.obj, msg.arg1);
                } else {
                    String command = "findadd genre \"" + (String) msg.obj + "\" "
                            + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case 70: {
                if (msg.arg2 == -1) {
                    rst = mConnection.addcomposer((String) msg.obj, msg.arg1);
                } else {
                    String command = "findadd composer \"" + (String) msg.obj + "\" "
                            + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case 72: {
                if (msg.arg2 == -1) {
                    rst = mConnection.addcomposeralbum((ComposerAlbum) msg.obj, msg.arg1);
                } else {
                    ComposerAlbum composerAlbum = (ComposerAlbum) msg.obj;
                    String command = "findadd composer \"" + composerAlbum.composer
                            + "\" "
                            + "album " + "\"" + composerAlbum.album + "\" " + msg.arg2;
                    rst = mConnection.runAddCommand(command, msg.arg1);
                }
            }
            break;

            case 73: {
                if (msg.arg2 == -1) {
                    rst = mConnection.addalbum((String) msg.obj, msg.arg1);
                } else {
                    // In the three-argument form arg2 comes before arg1. In the two-argument form
                    // only arg1 is passed.
                    rst = mConnection.addalbum((String) msg.obj, msg.arg2, msg.arg1);
                }
            }
            break;
            case 74:
                parser = mConnection.saveasplaylist((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
                break;

            case 75: {
                List<Playlist> listplaylist = mConnection.listplaylists();
                bundle.putSerializable("LISTPLAYLISTS", (Serializable) listplaylist);
                rst = (listplaylist != null);
            }
            break;

            case 76:
                rst = mConnection.savetoplaylist((String) msg.obj);

                break;

            case 77: {
                List<Song> listplaylistinfo = mConnection
                        .listplaylistinfo((String) msg.obj);
                SettingsHelper.init(mContext);
                SettingsHelper.songList = listplaylistinfo;
                rst = (listplaylistinfo != null);
            }
            break;

            case 78:
                rst = mConnection.rmplaylist((String) msg.obj);

                break;

            case 79:
                parser = mConnection.renameplaylist((RenamePlaylist) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
                break;

            case 80: {
                List<Neighbor> listneighborsList = mConnection.listneighbors();
                bundle.putSerializable("LISTNEIGHBORS", (Serializable) listneighborsList);
                rst = (listneighborsList != null && listneighborsList.size() > 0);
                break;
            }

            case 81: {
                VolumePolicy volume_policy = mConnection.volumePolicy();
                bundle.putSerializable("VOLUME_POLICY", volume_policy);
                rst = (volume_policy != null);
                break;
            }

            case 82:
                rst = mConnection.setVolumePolicy((VolumePolicy.VOLUME_POLICY) msg.obj);
                break;

            case 83: {
                Ir ir = mConnection.ir();
                bundle.putSerializable("IR", ir);
                rst = (ir != null);
            }
            break;

            case 84:
                rst = mConnection.setIr((Ir.IR) msg.obj);
                break;

            case 85: {
                UserTips usertips = mConnection.userTips();
                bundle.putSerializable("USER_TIPS", usertips);
                rst = (usertips != null);
            }
            break;

            case 86:
                rst = mConnection.setUserTips(msg.arg1 != 0);
                break;

            case 87: {
                Startup startup = mConnection.startup();
                bundle.putSerializable("STARTUP", startup);
                rst = (startup != null);
            }
            break;

            case 88:
                rst = mConnection.runCommand("dmsstartup " + Startup
                        .toString((Startup.STARTUP) msg.obj));
                break;

            case 89: {
                parser = mConnection.SetSource((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
            }
            break;

            case 90: {
                cover = mConnection
                        .readCovers((String) msg.obj, msg.arg1);
                if(cover != null && cover.dataLength > 0 && cover.bitmap != null) {
                    if(!TextUtils.isEmpty(cover.file)) {
                        // A position of -2 also stores the same bitmap under the key file +
                        // "_big", in addition to the plain key. Both keys end up holding the same
                        // bitmap.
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
                    // recycle runs only after both ACache.put calls. Moving it above them would
                    // give the cache an already recycled bitmap. cover.bitmap is then cleared so
                    // the Cover placed in the bundle does not point at a recycled bitmap.
                    cover.bitmap.recycle();
                    cover.bitmap = null;
                } else if(cover != null && cover.bitmap == null) {
                    // A reply without a bitmap is cached as the string "NONE" under cover.file.
                    // Readers of ACache can tell "no cover" apart from "not yet fetched".
                    ACache.get(mContext).put(cover.file,"NONE");
                    LogUtil.d("MPD", "file " + cover.file + " = NONE");
                }
                if (cover != null) {
                    // The raw image bytes are replaced by a one-byte array before the Cover goes
                    // into the bundle. The broadcast then carries only the metadata, not the whole
                    // image payload. The picture itself is read from ACache under the file key.
                    cover.data = new byte[1];
                    bundle.putSerializable("keyreadcovers", cover);
                }
                // The head of readCoverlist is treated as the request just handled. It is removed,
                // and the next pending cover message, if any, is sent to mHandler. This chains
                // cover reads one after another. The remove and the peek happen under mLock so
                // that code adding to the list cannot interleave between them. If this block is
                // skipped, the next queued cover request is never sent.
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

            case 91:
                rst = mConnection.playlistdelete((String) msg.obj, msg.arg1);
                break;

            case 92: {
                Version version = mConnection.version();
                if (version != null) {
                    // Unlike most cases, a null version is not put into the bundle, so the key is
                    // absent rather than present with null.
                    bundle.putSerializable("VERSION", version);
                }
                rst = (version != null);
                break;
            }

            case 93: {
                int id = msg.arg1;
                Song playlistSong = mConnection.playlistInfo(id);
                bundle.putSerializable("PLAYLISTINFO", playlistSong);
                rst = (playlistSong != null);
                break;
            }

            case 94: {
                VolumeGain volumegain = mConnection.volumeGain();
                bundle.putSerializable("VOLUME_GAIN", volumegain);
                rst = (volumegain != null);
            }
            break;

            case 95:
                rst = mConnection.setVolumeGain((VolumeGain.VOLUME_GAIN) msg.obj);
                break;

            case 96:
            case 101: {
                parser = mConnection.addid((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                int id_add = -1;
                // The id is taken only from a successful reply whose field name is exactly "Id"
                // (case-sensitive). ADD_ID stays -1 when the call fails or the value does not
                // parse as an integer. A NumberFormatException is logged and does not escape.
                // RESULT is true only when an id was read.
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

            case 100:
                parser = mConnection.load((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
                break;

            case 102:
                rst = mConnection.playid(msg.arg1);
                break;

            case 104: {
                rst = mConnection.runCommand(
                        String.format("dmsupdate \"start %d\"", msg.arg1));
                break;
            }
            case 105: {
                rst = mConnection.runCommand("dmsupdate " + (String) msg.obj);
                // The frame index is sent back with the reply so the receiver can match it to the
                // frame it sent.
                it.putExtra("upgradeM3FrameIndex",msg.arg1);
                break;
            }
            case 106: {
                rst = mConnection.runCommand("dmsupdate end");
                break;
            }
            case 107: {
                Volume volume = mConnection.volume();
                bundle.putSerializable("VOLUME", volume);
                rst = (volume != null);
                break;
            }
            case 108:
                rst = mConnection.runCommand("dmsbrightness " + (String) msg.obj);
                break;

            case 109:
                // Returns the kill result directly, so no broadcast is sent for this command.
                return mConnection.runkill("kill");

            case 110:
                rst = mConnection.runCommand("poweron " + (String) msg.obj);
                break;

            case 111: {
                rst = mConnection.runCommand("cancelupdate");
                break;
            }

            case 112: {
                Songinfo songinfo = (Songinfo) msg.obj;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("command_list_begin\n");
                // One addtagid line is written per non-empty field. The emptiness check uses
                // Utils.replace, but suffix and audioQuality are appended without it. Track 0 is
                // left out. With every field empty, the list holds only the begin and end markers.
                // For example, songid 7 and title "A" give: command_list_begin, addtagid 7 title
                // "A", command_list_end, one per line.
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

            case 113:
                rst = mConnection.runCommand("scanneighbors");
                break;
            case 114:
                rst = mConnection.runCommand("aliasname \"" + (String) msg.obj + "\"");
                break;
            case 115: {
                Neighboroptions neighboroptions = mConnection.neighboroptions();

                bundle.putSerializable("NEIGHBOROPTIONS", neighboroptions);

                rst = neighboroptions != null;
                break;
            }
            case 116:
                rst = mConnection.runCommand(
                        "neighboroptions " + msg.arg1 + " " + msg.arg2);
                break;

            case 117: {
                if(TextUtils.isEmpty((String) msg.obj)) {
                    Backlight backlight = mConnection.runColor("dmsbacklight");
                    bundle.putSerializable("COLOR", backlight);
                    rst = (backlight != null);
                } else {
                    rst = mConnection.runCommand("dmsbacklight " + (String) msg.obj);
                }
                break;
            }
            case 118: {
                if(TextUtils.isEmpty((String) msg.obj)) {
                    Backlight backlight = mConnection.runColor("dmskeybacklight");
                    bundle.putSerializable("COLOR", backlight);
                    rst = (backlight != null);
                } else {
                    rst = mConnection.runCommand("dmskeybacklight " + (String) msg.obj);
                }
                break;
            }

            case 119: {

                StringBuilder stringBuilder = new StringBuilder();
                // arg1 selects the shape of obj. 0 means a ready argument String, sent through
                // runCommand and producing no PARSER entry. 1 means a single Songinfo. 2 means a
                // List<Songinfo> sent as one command list. Any other arg1 sends an empty command
                // through runCommandError.
                if(msg.arg1 == 0) {
                    rst = mConnection.runCommand("playlistadd " + (String) msg.obj);
                } else {

                    if(msg.arg1 == 1) {
                        Songinfo songinfo = (Songinfo) msg.obj;
                        stringBuilder.append("playlistadd \"")
                                .append(songinfo.playlistname).append("\" ")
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
                        stringBuilder.append("command_list_begin\n");
                        List<Songinfo> songinfos = (List<Songinfo>) msg.obj;
                        for(int i=0;i<songinfos.size();i++) {
                            Songinfo songinfo = songinfos.get(i);
                            stringBuilder.append("playlistadd \"")
                                    .append(songinfo.playlistname).append("\" ")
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

            case 120:
                rst = mConnection.runCommand("addqueuetoplaylist " + (String) msg.obj);
                break;

            case 121:
                rst = mConnection.runCommand("findaddpl " + (String) msg.obj);
                break;

            case 122: {
                String command = "findsavepl " + (String) msg.obj;
                parser = mConnection.runCommandError(command);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
            }
            break;

            case 123: {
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
                                .append(songinfo.playlistname).append("\" ")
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
                        stringBuilder.append("command_list_begin\n");
                        List<Songinfo> songinfos = (List<Songinfo>) msg.obj;
                        // The list must contain at least one entry, because get(0) throws
                        // IndexOutOfBoundsException on an empty list. Only the first entry is sent
                        // as playlistsave and the rest as playlistadd, so the order of the list
                        // decides which song opens the command.
                        Songinfo songinfo = songinfos.get(0);
                        stringBuilder.append("playlistsave \"")
                                .append(songinfo.playlistname).append("\" ")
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

                        // The loop starts at 1 because entry 0 was already written above.
                        for(int i=1;i<songinfos.size();i++) {
                            songinfo = songinfos.get(i);
                            stringBuilder.append("playlistadd \"")
                                    .append(songinfo.playlistname).append("\" ")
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

            case 124: {
                // arg1 1 sends clear and findadd in one command list, so the queue is emptied and
                // refilled in one batch. Any other value only appends.
                if (msg.arg1 == 1) {
                    rst = mConnection.runCommand("command_list_begin\nclear\nfindadd "
                            + (String) msg.obj + "\ncommand_list_end");
                } else {
                    rst = mConnection.runCommand("findadd " + (String) msg.obj);
                }
            }
            break;

            case 125: {
                rst = mConnection.runCommand("sticker set misc " + (String) msg.obj);
            }
            break;

            case 126: {
                Sticker sticker = mConnection.getStricker("sticker get misc " + (String) msg.obj);

                bundle.putSerializable("STICKER", sticker);

                rst = (sticker != null);
            }
            break;

            case 127: {
                Equalizer baseinfo = mConnection.get_eq_base_info();
                bundle.putSerializable("EQBASEINFO", baseinfo);
                rst = (baseinfo != null);
            }
            break;

            case 128: {
                List<equalizer_advanced> list = mConnection.list_eq_info((String) msg.obj);
                bundle.putSerializable("EQUALIZER", (Serializable) list);
                rst = (list.size() > 0);
            }
            break;

            case 129: {
                // A null, empty or whitespace-only obj enables the filter without a name.
                // Otherwise the name is wrapped in quotes.
                if(msg.obj == null || msg.obj.toString().trim().equals("")) {
                    rst = mConnection.runCommand("filter enable equalizer_advanced");
                } else {
                    rst = mConnection
                            .runCommand("filter enable equalizer_advanced \"" + msg.obj + "\"");
                }
            }
            break;

            case 130: {
                rst = mConnection
                        .runCommand("filter disable equalizer_advanced");
            }
            break;

            case 131: {
                // obj is appended unquoted. The caller must pass the arguments already formatted
                // for the device.
                String command = "filter update equalizer_advanced " + msg.obj;
                rst = mConnection.runCommand(command);
            }
            break;

            case 132: {
                rst = mConnection
                        .runCommand("filter reset equalizer_advanced \"" + msg.obj + "\"");
            }
            break;

            case 133:
                parser = mConnection.loadnoclear((String) msg.obj);
                bundle.putSerializable("PARSER", parser);
                rst = (parser != null);
                break;

            case 136: {
                InternetLoginInfo loginInfo;
                // An empty obj queries and stamps the current Connection.serversType. Otherwise
                // obj names the service. The name is copied into loginInfo.source so receivers
                // know which service answered.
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

            case 137: {
                // In this and the other toString cases obj must be non-null, or a
                // NullPointerException is thrown before any broadcast.
                InternetLoginInfo info = mConnection.login(msg.obj.toString());
                bundle.putSerializable("LOGIN", info);
                rst = (info != null);
                break;
            }

            case 138:
                rst = mConnection.logout();
                break;

            case 139:
            case 154: {
                InternetAlbumInfoList feature = mConnection.featured(msg.obj.toString());
                bundle.putSerializable("FEATURED", feature);
                rst = (feature != null);
                break;
            }

            case 140: {
                InternetTrackInfoList uuidList = null;
                // arg1 1 and 2 select the two fixed service names, and anything else uses
                // Connection.serversType. The chosen name is stamped into source. Cases 144 and
                // 211 follow the same rule. 153 picks the service the same way but does not stamp
                // source.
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

            case 141: {
                InternetTrackInfo trackInfo = (InternetTrackInfo) msg.obj;
                // A null track returns true without sending any broadcast.
                if (trackInfo == null) {
                    return true;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("tpm ").append(Connection.serversType)
                        .append(" addid ").append(trackInfo.uuid);
                // vtuner only takes the uuid, the other services also take the track tags
                if (!Connection.serversType.equals("vtuner")) {
                    // The quality tag is added only for the exact uppercase value "HI_RES". Any
                    // other value, including lowercase, leaves it out.
                    if (!TextUtils.isEmpty(trackInfo.audioQuality)
                            && trackInfo.audioQuality.equals("HI_RES")) {
                        sb.append(" audioQuality HI_RES");
                    }
                    // title must be non-null here. Each tag is always emitted with quotes, even
                    // when empty. For example, uuid "u1", serversType "s", title "T" and no album
                    // or artist give: tpm s addid u1 audioQuality omitted, title "T" album ""
                    // artist "" uuid "u1" albumuri "" duration_ms "0". This assumes Utils.replace
                    // leaves the values unchanged.
                    sb.append(" title \"")
                            .append(trackInfo.title.isEmpty() ? "" : Utils.replace(trackInfo.title))
                            .append("\"");
                    InternetAlbumInfo album = trackInfo.album;
                    // When an album is present, album.title and album.cover must be non-null,
                    // because isEmpty is called on them directly.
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
                    // A negative duration is sent as 0. For example, -1 becomes duration_ms "0".
                    sb.append(" duration_ms \"")
                            .append(trackInfo.duration_ms < 0 ? 0 : trackInfo.duration_ms)
                            .append("\"");
                }
                int add_id = mConnection.addUuid(sb.toString());
                it.putExtra("ADD_ID", add_id);
                // For this command a returned 0 means failure, unlike the -1 used by 96 and 101.
                // ADD_ID carries the raw value either way.
                rst = (add_id != 0);
                break;
            }

            case 142: {
                InternetGenreList genreList = mConnection.genreList();
                bundle.putSerializable("GENRELIST", genreList);
                rst = (genreList != null);
                break;
            }
            case 143: {
                InternetAlbumInfoList genreLists = mConnection.genreAlbumList(msg.obj.toString());
                bundle.putSerializable("GENREALBUMLIST", genreLists);
                rst = (genreLists != null);
                break;
            }

            case 144: {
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

            case 145: {
                InternetAlbumInfoList playlistInfoLists = mConnection.searchAlbum(msg.obj.toString());
                bundle.putSerializable("SEARCHALBUM", playlistInfoLists);
                rst = (playlistInfoLists != null);
                break;
            }
            case 146: {
                InternetPlaylistInfoList playlistInfoLists = mConnection.searchPlaylist(msg.obj.toString());
                bundle.putSerializable("SEARCHPLAYLIST", playlistInfoLists);
                rst = (playlistInfoLists != null);
                break;
            }
            case 147: {
                InternetTrackInfoList trackInfoLists = mConnection.searchTrack(msg.obj.toString());
                bundle.putSerializable("SEARCHTRACK", trackInfoLists);
                rst = (trackInfoLists != null);
                break;
            }
            case 148: {
                InternetArtistInfoList artistInfoLists = mConnection.searchArtist(msg.obj.toString());
                bundle.putSerializable("SEARCHARTIST", artistInfoLists);
                rst = (artistInfoLists != null);
                break;
            }
            case 149: {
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

            case 151: {
                InternetTrackInfoList trackInfoList = (InternetTrackInfoList) msg.obj;
                List<InternetTrackInfo> trackInfos = trackInfoList.trackInfos;
                // An empty or null track list returns true without a broadcast. msg.obj itself
                // must be a non-null InternetTrackInfoList.
                if (trackInfos == null || trackInfos.isEmpty()) {
                    return true;
                }
                StringBuilder sb = new StringBuilder();
                // All tracks go in one command list, so the device receives the whole batch in a
                // single exchange. RESULT reflects that one runCommand, not each track separately.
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
                                .append("\"\n");
                    }
                }
                sb.append("command_list_end");
                rst = mConnection.runCommand(sb.toString());
                break;
            }

            case 153: {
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

            case 155: {
                // The service is chosen as in 140: arg1 1 or 2 gives a fixed name, anything else
                // gives Connection.serversType.
                String serverName = (msg.arg1 == 1) ? "spotify"
                        : (msg.arg1 == 2) ? "tidal" : Connection.serversType;
                InternetSoundquality soundquality = mConnection.soundqualityNext(serverName,
                        msg.obj.toString());
                bundle.putSerializable("SOUNDQUALITYNEXT", soundquality);
                rst = (soundquality != null);
                break;
            }

            case 156: {
                int frameIndex = msg.arg1;
                // Only arg1 1 turns the mode on. Every other value, including 2, sends "off".
                rst = mConnection.runCommand("bt sourcemode "+(frameIndex == 1 ?"on":"off"));
                break;
            }

            case 157: {
                BT_Status bt_status = mConnection.bt_status();
                bundle.putSerializable("BT_STATUS", bt_status);
                rst = (bt_status != null);
            }
            break;

            case 158:
                rst = mConnection.runCommand("bt search");
                break;

            case 159:
                rst = mConnection.runCommand("bt connect "+(String) msg.obj);
                break;

            case 160:
                rst = mConnection.runCommand("bt disconnect");
                break;

            case 161:
                rst = mConnection.runCommand("loadqueue");
                break;

            case 162: {
                SetRenameSource renameSourceList = mConnection.listRenameSources();
                bundle.putSerializable("LISTRENAMESOURCES", renameSourceList);
                rst = (renameSourceList != null);
            }
            break;

            case 163:
                rst = mConnection.renameSourceName((RenamePlaylist) msg.obj);
                break;

            case 164: {
                ListSource sourceList = mConnection.listSources();
                bundle.putSerializable("LISTSOURCES", sourceList);
                rst = (sourceList != null);
            }
            break;

            case 165:
                rst = mConnection.runCommand("dmsstartup "+(String) msg.obj);
                break;

            case 166: {
                StartupSource startupSource = mConnection.aiosStartup();
                bundle.putSerializable("GETAIOSSTARTUP", startupSource);
                rst = (startupSource != null);
            }
            break;

            case 167: {
                PaOut paOut = mConnection.getPaOut();
                bundle.putSerializable("GETPAOUT", paOut);
                rst = (paOut != null);
            }
            break;

            case 168: {
                rst = mConnection.setPaOut(msg.arg1 != 0);
            }
            break;

            case 169: {
                PreOut preOut = mConnection.getPreOut();
                bundle.putSerializable("GETPEROUT", preOut);
                rst = (preOut != null);
            }
            break;

            case 170:
                rst = mConnection.setPreOut(msg.arg1 != 0);
                break;

            case 171:
                rst = mConnection.setKeybacklightMode((Keybacklight) msg.obj);
                break;

            case 172: {
                KeybacklightMode mode = mConnection.getKeybacklightMode();
                bundle.putSerializable("GETKEYBACKLIGHTMODE", mode);
                rst = (mode != null);
            }
            break;

            case 173:
                rst = mConnection.runCommand("displaycolor " + (String) msg.obj);
                break;

            case 174: {
                String sourceName = (String) msg.obj;
                Volume getvolume = mConnection.getVolume(sourceName);
                bundle.putSerializable("GETVOLUME", getvolume);
                rst = (getvolume != null);
            }
            break;

            case 175: {
                String sourceName = (String) msg.obj;
                rst = mConnection.runCommand("displaykeycolor "+sourceName);
            }
            break;

            case 176: {
                MainIn mainIn = mConnection.getMainIn();
                bundle.putSerializable("GETMAINAMP", mainIn);
                rst = (mainIn != null);
            }
            break;

            case 177: {
                rst = mConnection.setMainIn(msg.arg1 != 0);
            }
            break;

            case 178: {
                ColorValue color = mConnection.getDisplayColor("displaycolor ");
                bundle.putSerializable("GETDISPLAYCOLOR", color);
                rst = (color != null);
                break;
            }

            case 179: {
                PowerTrigger  powerTtrigger = mConnection.getPowerTrigger();
                bundle.putSerializable("GETPOWERTRIGGER", powerTtrigger);
                rst = (powerTtrigger != null);
                break;
            }

            case 180:
                rst = mConnection.setPowerTrigger(msg.arg1 != 0);
                break;

            case 181: {
                ColorValue colorKey = mConnection.getDisplayKeyColor("displaykeycolor ");
                bundle.putSerializable("GETDISPLAYKEYCOLOR", colorKey);
                rst = (colorKey != null);
                break;
            }

            case 182:
                rst = mConnection.runCommand("filter save equalizer \"" + msg.obj + "\"");
                break;

            case 183: {
                Equalizer equalizer = mConnection.eqNext((String) msg.obj);
                bundle.putSerializable("EQNEXT", equalizer);
                rst = (equalizer != null);
                break;
            }

            case 184:
                rst = mConnection.runCommand("resetsourcename");
                break;

            case 185:
                rst = mConnection.runCommand("displaymode " + (String) msg.obj);
                break;

            case 186: {
                DisplayModeValue displayMode = mConnection.getDisplayMode("displaymode");
                bundle.putSerializable("GETDISPLAYMODE", displayMode);
                rst = (displayMode != null);
                break;
            }

            case 187: {
                // This shares the GETDISPLAYMODE key with 186. Here obj is appended to the query.
                DisplayModeValue displayMode = mConnection.getDisplayMode("displaymode " + (String) msg.obj);
                bundle.putSerializable("GETDISPLAYMODE", displayMode);
                rst = (displayMode != null);
                break;
            }

            case 188: {
                TemperatureValue temperature = mConnection.getTemperature("temperature");
                bundle.putSerializable("TEMPERATURE", temperature);
                rst = (temperature != null);
                break;
            }

            case 189: {
                BrightnessLevel brightness = mConnection.getBrightness("dmsbrightness");
                bundle.putSerializable("GETBRIGHTNESS", brightness);
                rst = (brightness != null);
                break;
            }

            case 190: {
                rst = mConnection.runCommand("bt dfu");
                break;
            }
            case 191: {
                InternetLanguageList language = mConnection
                        .getVtunerLanguage();
                bundle.putSerializable("GETVTUNERLANGUAGE", language);
                rst = (language != null);
                break;
            }
            case 192: {
                rst = mConnection.setVtunerLanguage((String) msg.obj);
                break;
            }
            case 193: {
                VtunerHomeList Internetlist = mConnection.vtunerLsinfo();
                bundle.putSerializable("VTUNERLSINFO", Internetlist);
                rst = (Internetlist != null);
                break;
            }
            case 194: {
                VtunerHomeList InternetlistDir = mConnection
                        .vtunerLsinfo((String) msg.obj);
                bundle.putSerializable("VTUNERLSINFODIR", InternetlistDir);
                rst = (InternetlistDir != null);
                break;
            }
            case 195: {
                VtunerHomeList InternetlistSearch = mConnection
                        .vtunerSeachInfo((String) msg.obj);
                bundle.putSerializable("VTUNERSEARCH", InternetlistSearch);
                rst = (InternetlistSearch != null);
                break;
            }
            case 196: {
                rst = mConnection.vtunerBookmark((String) msg.obj);
                break;
            }
            case 197: {
                InternetListServers servers = mConnection.listservers();
                bundle.putSerializable("LISTSERVERS", servers);
                rst = (servers != null);
                break;
            }
            case 198: {
                rst = mConnection.vtunerClearcache((String) msg.obj);
                break;
            }

            case 199: {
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

            case 200:
            {
                // arg1 picks the service as in 140. The returned boolean is used directly as
                // RESULT. Cases 201 to 210 follow the same rule.
                rst = (msg.arg1 == 1)?mConnection.internetplaylistadd("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistadd("tidal", (String) msg.obj):
                                mConnection.internetplaylistadd(Connection.serversType, (String) msg.obj);
            }
            break;
            case 201: {
                rst = (msg.arg1 == 1)?mConnection.internetplaylistclear("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistclear("tidal", (String) msg.obj):
                                mConnection.internetplaylistclear(Connection.serversType, (String) msg.obj);
            }
            break;

            case 202:
            {
                rst = (msg.arg1 == 1)?mConnection.internetplaylistdelete("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistdelete("tidal", (String) msg.obj):
                                mConnection.internetplaylistdelete(Connection.serversType, (String) msg.obj);
            }
            break;
            case 203:
            {
                rst = (msg.arg1 == 1)?mConnection.internetplaylistupdate("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistupdate("tidal", (String) msg.obj):
                                mConnection.internetplaylistupdate(Connection.serversType, (String) msg.obj);
            }
            break;
            case 204:
            {
                rst = (msg.arg1 == 1)?mConnection.internetplaylistrm("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetplaylistrm("tidal", (String) msg.obj):
                                mConnection.internetplaylistrm(Connection.serversType, (String) msg.obj);
            }
            break;

            case 205: {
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
            case 207: {
                Equalizer equalizer = mConnection.get_show_mqa_message();
                bundle.putSerializable("GETSHOWMQAMESSAGE", equalizer);
                rst = (equalizer != null);
                break;
            }
            case 208: {
                rst = mConnection.runCommand("filter set equalizer show_mqa_message_when_enable_eq " + msg.obj);
                break;
            }
            case 209: {
                // For example, arg1 0, serversType "s" and obj "id9" send: tpm s mymusic add id9.
                rst = (msg.arg1 == 1)?mConnection.runCommand("tpm spotify mymusic add " + (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.runCommand("tpm tidal mymusic add " + (String) msg.obj):
                                mConnection.runCommand("tpm " + Connection.serversType
                                        + " mymusic add " + (String) msg.obj);
                break;
            }
            case 210: {
                rst = (msg.arg1 == 1)?mConnection.internetrmplaylist("spotify", (String) msg.obj):
                        (msg.arg1 == 2)?mConnection.internetrmplaylist("tidal", (String) msg.obj):
                                mConnection.internetrmplaylist(Connection.serversType, (String) msg.obj);
                break;
            }
            case 211: {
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
            case 212: {
                InternetPlaylistInfoList genre_playlist = mConnection.genrePlaylistList(msg.obj.toString());
                // This reuses the key "myMusicPlaylist" from 211. Case 230 calls the same method
                // but reports under GENREPLAYLIST, so receivers must check CMD.
                bundle.putSerializable("myMusicPlaylist", genre_playlist);
                rst = (genre_playlist != null);
                break;
            }

            case 213: {
                String uuid = (String) msg.obj;
                // An empty uuid returns true without a broadcast.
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
                // Receivers must use this exact key. As with 141, 0 counts as failure.
                it.putExtra("ADD_ID_ASYCN", add_id);
                rst = (add_id!=0);
                break;
            }

            case 214 : {
                AlbumInfoList albumInfoList = mConnection.listartistNew();
                bundle.putSerializable("LISTARTISTNEW", albumInfoList);
                // A non-null AlbumInfoList must have non-null albumInfos. An empty albumInfos
                // reports RESULT false. Cases 215 to 227 use the same test.
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case 215 : {
                AlbumInfoList albumInfoList = mConnection.listalbumNew();
                bundle.putSerializable("LISTALBUMNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;

            case 216: {
                cover = mConnection
                        .readfoldercover((String) msg.obj, msg.arg1);
                if (cover != null && cover.dataLength > 0 && cover.bitmap != null) {
                    // Successful folder covers are cached under cover.folder, while the "NONE"
                    // marker below is written under cover.file. Readers must look up the matching
                    // key for each outcome.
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
                // Same hand-off as the cover read for 90. The finished head of readCoverlist is
                // dropped and the next queued message is sent, so folder and file cover reads
                // share one chain. The lock must be held across both the remove and the getFirst.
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

            case 217 : {
                AlbumInfoList albumInfoList = mConnection.listalbumofartistNew((String) msg.obj);
                bundle.putSerializable("LISTALBUMNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case 218 : {

                List<Song> listtrackOfAlbumartist = mConnection.listtrackofalbumartistNew((ArtistAlbum) msg.obj);
                SettingsHelper.init(mContext);
                SettingsHelper.songList = listtrackOfAlbumartist;
                rst = (listtrackOfAlbumartist != null && listtrackOfAlbumartist.size() > 0);
            }
            break;
            case 220 : {
                AlbumInfoList albumInfoList = mConnection.listalbumofcomposerNew((String) msg.obj);
                bundle.putSerializable("LISTALBUMNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case 222 : {
                AlbumInfoList albumInfoList = mConnection.listartistofgenreNew((String) msg.obj);
                bundle.putSerializable("LISTARTISTNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case 223 : {
                AlbumInfoList albumInfoList = mConnection.listgenreNew();
                bundle.putSerializable("LISTGENRENEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;
            case 224 : {
                AlbumInfoList albumInfoList = mConnection.listcomposerNew();
                bundle.putSerializable("LISTCOMPOSERNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;

            case 225:
                rst = mConnection.setConfig((String) msg.obj);
                break;
            case 226: {
                Config config = mConnection.getConfig(msg.obj.toString());
                bundle.putSerializable("getConfig", config);
                rst = config != null;
                break;
            }

            case 227 : {
                AlbumInfoList albumInfoList = mConnection.listalbumofgenreNew((ArtistAlbum) msg.obj);
                bundle.putSerializable("LISTALBUMNEW", albumInfoList);
                rst = (albumInfoList != null && albumInfoList.albumInfos.size() > 0);
            }
            break;

            case 228: {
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

            case 232: {
                DirectoryList list = mConnection.listfiles((String) msg.obj);
                // When no list comes back, the connection's last parser is still returned. RESULT
                // is then true whenever that parser exists, so RESULT true does not guarantee a
                // LISTFILES entry.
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
                rst = mConnection.runCommand("rmneighbor " + (String) msg.obj);
                break;

            case 234:
                // obj must be an Integer. Any other type throws ClassCastException before the
                // command is sent.
                rst = mConnection.runCommand("tpm qobuz soundquality " + ((Integer) msg.obj).intValue());
                break;

            case 236: {
                StringBuilder stringBuilder = new StringBuilder();
                // arg1 0 means obj is a List<Songinfo> sent as one command list. Any other arg1
                // means a single Songinfo sent without list markers. addids receives the whole
                // text in both cases.
                if(msg.arg1 == 0) {

                    List<Songinfo> songinfos = (List<Songinfo>) msg.obj;
                    stringBuilder.append("command_list_begin\n");
                    for(int i=0;i<songinfos.size();i++) {
                        Songinfo songinfo = songinfos.get(i);
                        // A pos of 0 is left out. Any other pos is appended as a trailing
                        // position. duration and track are dropped when 0, and description goes
                        // through Utils.replaceHttp1, not Utils.replace. For example, songid 42,
                        // pos 3 and zero duration and track end the line with " 3".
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

                List<Integer> addidList = mConnection.addids(stringBuilder.toString());
                bundle.putSerializable("ADD_ID", (Serializable) addidList);
                rst = (addidList != null);
                break;
            }

            case 237:
            case 238: {
                StringBuilder stringBuilder = new StringBuilder();
                // arg1 0 wraps one Songinfo in a command list and appends arg2 as the position (0
                // is omitted). arg1 1 sends a list with no positions. Any other arg1 passes an
                // empty string to addids.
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

            case 300: {
                ContainerList containerList = mConnection.lsinfo2((String) msg.obj);
                bundle.putSerializable("CONTAINERLIST", containerList);
                rst = (containerList != null);
                break;
            }

            case 301:
            case 302: {
                ContainerList containerList = mConnection.search2((String) msg.obj);
                // arg1 10 reports the result under CONTAINERLIST_SEARCH. Any other value uses
                // CONTAINERLIST, which is the same key as 300.
                if (msg.arg1 == 10) {
                    bundle.putSerializable("CONTAINERLIST_SEARCH", containerList);
                } else {
                    bundle.putSerializable("CONTAINERLIST", containerList);
                }
                rst = (containerList != null);
                break;
            }

            // the result of these two commands is not reported
            case 303: {
                // Inside the list, enable_samba_server is written false and then true. The device
                // receives both writes in that order and ends at true. Dropping the false line
                // changes the sequence it sees, and swapping the two lines leaves it false.
                // Because rst is never assigned here, RESULT is false and the method returns
                // false.
                StringBuilder stringBuilder = new StringBuilder()
                        .append("command_list_begin\n")
                        .append("setconfig enable_local_master_browser true\n")
                        .append("setconfig enable_samba_server false\n")
                        .append("setconfig enable_samba_server true\n")
                        .append("command_list_end");
                mConnection.runCommand(stringBuilder.toString());
                break;
            }

            case 304: {
                StringBuilder stringBuilder = new StringBuilder()
                        .append("command_list_begin\n")
                        .append("setconfig enable_local_master_browser false\n")
                        .append("setconfig enable_samba_server false\n")
                        .append("command_list_end");
                mConnection.runCommand(stringBuilder.toString());
                break;
            }

            case 305: {
                ListConfig listConfig = mConnection.getListConfig();
                bundle.putSerializable("getConfig", listConfig);
                rst = listConfig != null;
                break;
            }
            case 306:
                // For example, arg1 2 and arg2 5 give: move 2 5.
                rst = mConnection.runCommand("move " + msg.arg1 + " " + msg.arg2);
                break;

            case 307: {
                InternetLoginInfo info = mConnection.login_qobuz(msg.obj.toString());
                bundle.putSerializable("LOGIN", info);
                rst = (info != null);
                break;
            }

            default:
                return false;
        }

        // RESULT is set before the bundle is merged in. No case uses a "RESULT" bundle key, so the
        // extras do not overwrite it.
        it.putExtra("RESULT", rst);
        it.putExtras(bundle);

        // A failed broadcast is only logged. The method still returns rst, so the caller's view
        // and the receivers' view can differ.
        try {
            BroadcastHelper.getInstance(mContext).send(it);
        }
        catch(Exception e)
        {
            LogUtil.e("intent error" + e.getMessage());
        }
        return rst;
    }
}
