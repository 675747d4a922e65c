/*
 * Talks to a player device over one TCP socket using a line-based MPD-style text protocol,
 * extended with device commands: dms… settings, tpm/async_tpm for online music services and filter
 * for the equalizer. Replies come back as typed result objects. setupConnection must succeed
 * first: it opens the socket, wraps it in a UTF-8 line reader and an auto-flushing writer, and
 * checks the "OK MPD " greeting; close sends "close" and tears everything down. Almost every
 * command method follows one cycle: take mLock, drain stale input, write one command line, then
 * read reply lines through Parser.parserFeed until an OK line, an unexpected result, a read error
 * or a timeout. Each name/value pair read along the way is fed to a result object. Query methods
 * return null when not connected and, for most of them, also when no pair arrived; boolean
 * commands report whether the first reply line was OK. The static serversType names the online
 * service inside most tpm commands and is shared by every instance.
 */
package com.minelix.dms500.mpc;

import android.text.TextUtils;

import com.minelix.dms500.mpc.Parser.ParserResult;
import com.minelix.dms500.mpc.internet.InternetAlbumInfoList;
import com.minelix.dms500.mpc.internet.InternetArtistInfoList;
import com.minelix.dms500.mpc.internet.InternetGenreList;
import com.minelix.dms500.mpc.internet.InternetListServers;
import com.minelix.dms500.mpc.internet.InternetLoginInfo;
import com.minelix.dms500.mpc.internet.InternetPlatformMain;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfoList;
import com.minelix.dms500.mpc.internet.InternetSoundquality;
import com.minelix.dms500.mpc.internet.InternetTrackInfoList;
import com.minelix.dms500.mpc.internet.spotify.InternetSpotifyLoginInfo;
import com.minelix.dms500.mpc.internet.spotify.InternetSpotifyStatusInfo;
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
import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Connection {
    public static final String TAG = "Connection";
    /**
     * Service name placed into most tpm and async_tpm commands. It is static, so setting it
     * through any instance changes the commands of all instances. An empty value yields commands
     * such as "tpm  list" with a doubled space.
     */
    public static String serversType = "";

    /**
     * Greeting text after the "OK MPD " prefix, stored by parseWelcome; stays null until a
     * greeting is accepted.
     */
    public String mVersion;
	/**
	 * Prefix the first line from the server must start with; it is seven characters long, which is
	 * why parseWelcome cuts the version at index 7.
	 */
	public final String MPD_WELCOME_MESSAGE = "OK MPD ";
	/**
	 * Non-null only between a successful setupConnection and close; runReadCovers also reads its
	 * raw input stream directly, bypassing mIn.
	 */
	public Socket mSocket;
	/**
	 * UTF-8 line reader over the socket. It is null when not connected, and every command method
	 * checks it before sending.
	 */
	public BufferedReader mIn;

	/**
	 * Auto-flushing PrintStream over the socket. PrintStream never throws on write errors, so each
	 * method calls checkError, which flushes and reports whether any write has failed so far.
	 */
	public PrintStream mOut;

	/**
	 * Host given to setupConnection; kept for reference and not reused by the methods shown.
	 */
	public String mIp;
	public int mPort;
	/**
	 * Read timeout in milliseconds passed to setSoTimeout; a silent server then makes readLine
	 * throw SocketTimeoutException, which the reply loops treat as the end of the reply. Zero
	 * would mean waiting forever.
	 */
	public int mTimeout;

	/**
	 * Parser for the most recently read reply line, overwritten by every command. After a call it
	 * still holds that call's last line, such as the error whose mMessage and mCode get logged.
	 */
	public Parser mParser;
	/**
	 * Serialises every command/reply exchange so replies stay paired with their commands; it is
	 * reentrant, so a thread holding it may still call close, which takes it again.
	 */
	public Lock mLock = new ReentrantLock();
	public Thread mThread;
	
	/**
	 * Set by setupConnection to its outcome and cleared by close; isConnected combines it with the
	 * socket state.
	 */
	public boolean mIsConnected = false;

    // Drops any lines still waiting from earlier replies.
    private void clearInBuffer() {
        try {
            if (mIn != null) {
                // ready() is true only while a read would not block, so this never waits: a reply
                // line that arrives after the check is not dropped and is read by the next loop.
                // An IOException is printed rather than thrown, so the command still goes out.
                while (mIn.ready()) {
                    mIn.readLine();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a double-quoted protocol argument.
    private static String escapeArgument(String value) {
        // Null comes back as null, and string concatenation then puts the four letters null
        // between the quotes, so addalbum(null, 0) sends findadd album "null".
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added. Example: x"y becomes x\"y, not x\\"y, which would close the quoted
        // argument early. CR and LF are removed so the value cannot end the command line.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\r", "").replace("\n", "");
    }

    /**
     * Sends dmssrc with the value appended unescaped; true only when the first reply line is OK,
     * with the runCommand rules for write failures.
     */
    public boolean SetSRC(String SRC) {
        return runCommand("dmssrc " + SRC);
    }

    /**
     * Sends the enum constant's toString after dmssource; the String overload further down returns
     * the full Parser instead of a boolean.
     */
    public boolean SetSource(Source.SOURCE SRC) {
        return runCommand("dmssource " + SRC.toString());
    }

    /**
     * The uri is appended without quotes or escaping, so a uri containing spaces reaches the
     * server as several arguments unless the caller quotes it.
     */
    public boolean add(String uri) {
        return runCommand("add " + uri);
    }
    /**
     * Sends the argument itself as the whole command line and returns the number from the first Id
     * pair in the reply. It returns -1 when not connected, when the write fails, when OK or an
     * error comes before any Id, or when the Id value is not an integer.
     */
    public int addUuid(String uuid) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return -1;
        }
        // Stale lines are drained first so the loop below only sees this command's reply.
        clearInBuffer();
        mOut.print(uuid+"\n");
        LogUtil.d(TAG, uuid);
        // checkError flushes the stream; a failed write skips the loop entirely and the method
        // returns -1 without closing the connection.
        boolean fail = mOut.checkError();

        int Id = -1;
        while(!fail){
            try {
                String response = mIn.readLine();
                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                // Each line is parsed into the shared mParser; a null result ends the loop with
                // the Id still -1.
                mParser = Parser.parserFeed(response);
                if(mParser == null) {
                    break;
                }
                // An OK reached before any Id pair means the command produced no id, so -1 is
                // returned.
                if(mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
                    break;
                }
                if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                    if(mParser.mName.equals("Id")){
                        try
                        {
                            // Integer.valueOf throws NumberFormatException for text such as "abc";
                            // it is caught below and Id stays -1. For "Id: 42" the method returns
                            // 42.
                            int I = Integer.valueOf(mParser.mValue).intValue();
                            Id = I;
                        }
                        catch (Exception err)
                        {
                            LogUtil.d(TAG, "add id err " + mParser.mValue);
                        }

                        // Reading stops at the Id line, leaving the trailing OK unread; the next
                        // command's clearInBuffer discards it if it has already arrived.
                        break;
                    }
                }
                else {
                    // Any result that is neither a pair nor OK, for example an error line, ends
                    // the exchange with -1.
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();

        return Id;
    }

    /**
     * Queues every song whose album tag matches via findadd, wrapped in a command list by
     * runAddCommand. Example: addalbum("Best Of", 1) sends command_list_begin, clear, findadd
     * album "Best Of", command_list_end, and returns true only if the single reply line is OK.
     */
    public boolean addalbum(String album, int addClear)
    {
        String command;
        command = "findadd album \"" + escapeArgument(album) + "\"";
        boolean ret = runAddCommand(command, addClear);
        return ret;
    }

    /**
     * Matches on the albumartist tag, not artist; addClear equal to 1 empties the queue in the
     * same command list first.
     */
    public  boolean addartist(String artist, int addClear)
    {
        String command;
        command = "findadd albumartist \"" + escapeArgument(artist) + "\"";
        boolean ret = runAddCommand(command, addClear);
        return ret;
    }

    /**
     * Both filters must match, so only songs of that album credited to that album artist are
     * queued; both values are escaped and quoted separately.
     */
    public  boolean addartistalbum(ArtistAlbum artistalbum, int addClear)
    {
        String command;
        command = "findadd albumartist \"" + escapeArgument(artistalbum.artist) + "\"" + " album " + "\"" + escapeArgument(artistalbum.album) + "\"";
        boolean ret = runAddCommand(command, addClear);
        return ret;
    }

    /**
     * Queues every song with the given composer tag; addClear 1 clears the queue first, any other
     * value appends.
     */
    public boolean addcomposer(String composer, int addClear) {
        String command;
        command = "findadd composer \"" + escapeArgument(composer) + "\"";
        boolean ret = runAddCommand(command, addClear);
        return ret;
    }

    /**
     * Combines a composer filter and an album filter in one findadd; values come from the
     * ComposerAlbum fields.
     */
    public boolean addcomposeralbum(ComposerAlbum composeralbum, int addClear)
    {
        String command;
        command = "findadd composer \"" + escapeArgument(composeralbum.composer) + "\"" + " album " + "\"" + escapeArgument(composeralbum.album) + "\"";
        boolean ret = runAddCommand(command, addClear);
        return ret;
    }

    /**
     * Queues every song of the genre; the genre string is escaped so quotes inside it stay part of
     * the value.
     */
    public boolean addgenre(String genre, int addClear)
    {
        String command;
        command = "findadd genre \"" + escapeArgument(genre) + "\"";
        boolean ret = runAddCommand(command, addClear);
        return ret;
    }

    /**
     * Goes through runCommandError, so a successful reply returns the OK Parser carrying the last
     * pair seen, typically the new song's Id, and an error returns the error Parser.
     */
    public Parser addid(String uri){
    	return runCommandError("addid "+uri);
    }

    /**
     * Sends the argument, which may hold several protocol lines, and collects every Id pair in
     * reply order. It returns an empty list for OK with no ids, null when not connected, on a
     * write failure, an error line, a null parse or a read error or timeout.
     */
    public List<Integer> addids(String context){
        List<Integer> Ids = new ArrayList<Integer>();

		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        clearInBuffer();
        // The command text gets one trailing newline; any inner newlines split it into several
        // protocol lines.
        mOut.print(context+"\n");
        LogUtil.d(TAG, "send:"+context);
        boolean fail = mOut.checkError();
        // On a write failure the lock is released before close, which takes it again, and the
        // connection is torn down.
        if (fail) {
            mLock.unlock();
            close();
            return null;
        }

        // The write state is rechecked on every pass, so a stream that has failed ends collection
        // with whatever ids were gathered.
        while(!mOut.checkError()){
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "recevice:"+response);
                mParser = Parser.parserFeed(response);
                if(mParser == null) {
                    mLock.unlock();
                    return null;
                }
                if(mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
                    break;
                }
                if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                    // Every Id pair is appended, so a reply with Id 5, Id 6 and then OK yields [5,
                    // 6]; a non-numeric value is logged and skipped.
                    if(mParser.mName.equals("Id")){

                        try
                        {
                            int Id = Integer.valueOf(mParser.mValue).intValue();
                            Ids.add(Integer.valueOf(Id));
                        }
                        catch (Exception err)
                        {
                            LogUtil.d(TAG, "add id err " + mParser.mValue);
                        }

                    }
                }
                else if (mParser.mResult == ParserResult.MPD_PARSER_ERROR) {
                    // An error line discards the ids collected so far and returns null, so the
                    // caller cannot get a partial list.
                    LogUtil.d(TAG, "mParser.mMessage ="+mParser.mMessage+" mParser.mCode = "+mParser.mCode);
                    Ids = null;
                    break;
				}
            } catch (IOException e) {
            	// A read timeout or other IOException also discards the collected ids and returns
            	// null.
            	Ids = null;
                LogUtil.d(TAG, "runCommandError readline timeout");
                break;
            }
        }
        mLock.unlock();

        LogUtil.e("MPD CommandError uLock");

        return Ids;
    }

    /**
     * Sends dmsstartup and feeds each reply pair into a StartupSource created on the first pair.
     * It returns null when not connected or when the reply has no pairs before OK.
     */
    public StartupSource aiosStartup(){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        StartupSource startupSource = null;
        clearInBuffer();
        mOut.print("dmsstartup\n");
        LogUtil.d(TAG, "send:"+"dmsstartup");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (startupSource == null) {
                                startupSource = new StartupSource();
                            }
                            // When StartupSource.parse returns false the loop stops early; lines
                            // still unread are left for the next clearInBuffer.
                            fail = !startupSource.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            // A line that is neither OK nor a pair, such as an error, ends the
                            // loop and keeps whatever was parsed so far.
                            LogUtil.d(TAG, "runStartup error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }

        mLock.unlock();
        return startupSource;
    }

    /**
     * Sends "bt status" and builds a BT_Status from the reply pairs; null when not connected or
     * when no pair arrives.
     */
    public BT_Status bt_status(){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        BT_Status bt_status = null;
        clearInBuffer();
        mOut.print("bt status"+"\n");
        LogUtil.d(TAG, "Send:"+"bt status");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "Receive:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {

                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (bt_status == null) {
                                bt_status = new BT_Status();
                            }
                            // A false return from BT_Status.parse ends the loop at that pair;
                            // otherwise reading continues to OK.
                            fail = !bt_status.parse(
                                    mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }

        mLock.unlock();
        return bt_status;

    }

    /**
     * Empties the play queue; true only when the reply is OK.
     */
    public boolean clear(){
        return runCommand("clear");
    }

    /**
     * Sends clearerror; true only for an OK reply.
     */
    public boolean clearError() {
        return runCommand("clearerror");
    }

    /**
     * Ends the session and releases the socket. It is safe to call when already closed, because
     * each stream is checked for null and every non-null one is set back to null.
     */
    public void close() {
        LogUtil.d(TAG, "close");

        // Taken before touching the streams so no command can be halfway through an exchange while
        // they close.
        mLock.lock();
        if(mOut != null){
            // The protocol close command is sent first so the server ends the session itself;
            // flush pushes it out before the streams go.
            mOut.print("close\n");
            mOut.flush();
        }
        try {
            if (mIn != null) {
                // Reader, writer and socket are closed in that order and each is nulled, which is
                // what makes the command methods' null checks report "not connected".
                mIn.close();
                mIn = null;
            }
            if (mOut != null) {
                mOut.close();
                mOut = null;
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "socket超时");
            e.printStackTrace();
        }
        // Cleared even when closing threw, so isConnected turns false after any close attempt.
        mIsConnected = false;
        mLock.unlock();
    }

    /**
     * Sends consume 1 for true and consume 0 for false.
     */
    public boolean consume(boolean mode) {
        return runCommand("consume " + (mode?"1":"0"));
    }

    /**
     * Sends the value as a decimal argument to crossfade, unchecked; a negative value is passed
     * through as is.
     */
    public boolean crossfade(int value) {
        return runCommand("crossfade " + String.valueOf(value));
    }
    /**
     * Returns the song from currentsong, or null when the reply has no file pair.
     */
    public Song currentSong() {
        return runSongInfo("currentsong");
    }

    /**
     * Removes the queue entry at that position; the range overload below removes several.
     */
    public boolean delete(int songpos) {
        return runCommand("delete " + String.valueOf(songpos));
    }

    /**
     * Removes by song id rather than by position, so the entry is found even after the queue is
     * reordered.
     */
    public boolean deleteId(int songid) {
        return runCommand("deleteid " + String.valueOf(songid));
    }

    /**
     * Sends filter <Productinfo> equalizer and fills one Equalizer from every reply pair. Its
     * parse result is ignored, so reading always runs to OK, a non-pair line, a null parse or a
     * read error.
     */
    public Equalizer eqNext(String Productinfo) {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Equalizer eq_info = null;
        clearInBuffer();
        mOut.print("filter "+Productinfo+" equalizer \n");
        LogUtil.d(TAG, "send:"+"filter " + Productinfo+" equalizer ");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "received: " + response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {

                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (eq_info == null) {
                                eq_info = new Equalizer();
                            }
                            eq_info.parse(
                                    mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return eq_info;
    }

    /**
     * Sends tpm <serversType> list album <category> with the category unquoted and fills an
     * InternetAlbumInfoList created on the first pair. It returns null when not connected or when
     * the reply carries no pairs.
     */
    public InternetAlbumInfoList featured(String category) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetAlbumInfoList albumInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" list album "+category+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" list album "+category);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                // A null line, meaning the stream ended, is logged and still handed to the parser;
                // the loop then stops unless that yields a pair.
                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumInfoList == null) {
                                albumInfoList = new InternetAlbumInfoList();
                            }
                            albumInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumInfoList;
    }

    /**
     * Same exchange as featured but asks for playlists, giving an InternetPlaylistInfoList or
     * null.
     */
    public InternetPlaylistInfoList featured_playlist(String category) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetPlaylistInfoList albumInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" list playlist "+category+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" list playlist "+category);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }

                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumInfoList == null) {
                                albumInfoList = new InternetPlaylistInfoList();
                            }
                            albumInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumInfoList;
    }

    /**
     * Same exchange as featured for tracks; each pair goes to one InternetTrackInfoList, null if
     * none arrive.
     */
    public InternetTrackInfoList featured_track(String category) {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetTrackInfoList albumInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" list track "+category+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" list track "+category);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumInfoList == null) {
                                albumInfoList = new InternetTrackInfoList();
                            }
                            albumInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumInfoList;
    }

    /**
     * Sends the same command shape as featured (tpm <service> list album <genre>), so the genre
     * string takes the category position.
     */
    public InternetAlbumInfoList genreAlbumList(String genre) {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetAlbumInfoList albumList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" list album"+" "+genre+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" list album"+" "+genre);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumList == null) {
                                albumList = new InternetAlbumInfoList();
                            }
                            albumList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumList;
    }

    /**
     * Sends tpm <service> list genre with no argument and collects the pairs into an
     * InternetGenreList; null when no pair arrives.
     */
    public InternetGenreList genreList() {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetGenreList genreInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" list genre"+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" list genre");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (genreInfoList == null) {
                                genreInfoList = new InternetGenreList();
                            }
                            genreInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return genreInfoList;
    }

    /**
     * Lists playlists for a genre using the list playlist form; the genre is appended unquoted.
     */
    public InternetPlaylistInfoList genrePlaylistList(String genre) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetPlaylistInfoList playlistList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" list playlist"+" "+genre+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" list playlist"+" "+genre);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (playlistList == null) {
                                playlistList = new InternetPlaylistInfoList();
                            }
                            playlistList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return playlistList;
    }

    /**
     * Lists tracks for a genre; each pair is added to one InternetTrackInfoList until OK.
     */
    public InternetTrackInfoList genreTrackList(String genre) {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetTrackInfoList albumTrackList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" list track"+" "+genre+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" list track"+" "+genre);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumTrackList == null) {
                                albumTrackList = new InternetTrackInfoList();
                            }
                            albumTrackList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumTrackList;
    }

    /**
     * The caller supplies the whole command line; reply pairs fill a BrightnessLevel until OK or
     * until its parse returns false.
     */
    public BrightnessLevel getBrightness(String command) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        BrightnessLevel getBrightnessLevel = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (getBrightnessLevel == null) {
                                getBrightnessLevel = new BrightnessLevel();
                            }
                            // A false return from parse stops reading at that pair, with later
                            // lines left for clearInBuffer.
                            fail = !getBrightnessLevel.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "rundisplayModeValue error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {

                break;
            }
        }
        mLock.unlock();
        return getBrightnessLevel;
    }

    /**
     * Sends getconfig <name> with the name unquoted and fills a Config from every pair; null when
     * not connected or when nothing came back.
     */
    public Config getConfig(String name){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        Config config = null;
        clearInBuffer();
        mOut.print("getconfig"+" "+name +"\n");
        LogUtil.d(TAG, "getconfig"+" "+name);
        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "received: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {

                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (config == null) {
                                config = new Config();
                            }
                            config.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return config;
    }
	/**
	 * Runs the given command and parses the reply into a ColorValue; a non-pair, non-OK line ends
	 * it with what was gathered.
	 */
	public ColorValue getDisplayColor(String command){
		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        
        ColorValue getDisplayColor = null;
		clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (getDisplayColor == null) {
                                getDisplayColor = new ColorValue();
                            }
                            fail = !getDisplayColor.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runColorValue error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {

                break;
            }
        }
		mLock.unlock();
        return getDisplayColor;
	}
    /**
     * Same exchange as getDisplayColor; the caller's command picks which colour is queried.
     */
    public ColorValue getDisplayKeyColor(String command){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        ColorValue getDisplayKeyColor = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (getDisplayKeyColor == null) {
                                getDisplayKeyColor = new ColorValue();
                            }
                            fail = !getDisplayKeyColor.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runColorValue error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {

                break;
            }
        }
        mLock.unlock();
        return getDisplayKeyColor;
    }
	/**
	 * Sends the caller's command and fills a DisplayModeValue; null if no pair arrives before OK.
	 */
	public DisplayModeValue getDisplayMode(String command){
		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        
        DisplayModeValue displayModeInfo = null;
		clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (displayModeInfo == null) {
                                displayModeInfo = new DisplayModeValue();
                            }
                            fail = !displayModeInfo.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "rundisplayModeValue error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
		mLock.unlock();
        return displayModeInfo;
	}

    /**
     * Hands out the shared reader; reading through it without holding mLock can take lines that
     * belong to another command's reply.
     */
    public BufferedReader getInput() {
		return mIn;
	}

    /**
     * Queries keybacklightmode through runKeybacklightMode.
     */
    public KeybacklightMode getKeybacklightMode(){
    	return runKeybacklightMode("keybacklightmode");
    }

    /**
     * Sends listconfig and feeds every reply pair to one ListConfig, ignoring parse results, until
     * OK or another stop condition.
     */
    public ListConfig getListConfig()
    {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        ListConfig listConfig = null;
        clearInBuffer();
        mOut.print("listconfig\n");
        LogUtil.d(TAG, "listconfig");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "received: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {

                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (listConfig == null) {
                                listConfig = new ListConfig();
                            }
                            listConfig.parse(
                                    mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return listConfig;

    }

    /**
     * Unlike most tpm queries this takes the service name as a parameter instead of reading
     * serversType; it sends tpm <server> status.
     */
    public InternetLoginInfo getLoginInfo(String server)
    {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetLoginInfo loginInfo = null;
        clearInBuffer();
        mOut.print("tpm "+server+" status"+"\n");
        LogUtil.d(TAG, "tpm "+server+" status");


        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (loginInfo == null) {
                                loginInfo = new InternetLoginInfo();
                            }
                            loginInfo.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return loginInfo;
    }
    
    /**
     * Queries mainin through runMainamp, returning null when the reply carries no pairs.
     */
    public MainIn getMainIn(){
    	return runMainamp("mainin");
    }
	/**
	 * Hands out the shared writer; lines written through it outside mLock can interleave with a
	 * running command.
	 */
	public PrintStream getOutStream() {
		return mOut;
	}

    /**
     * Queries paout through runPaOut.
     */
    public PaOut getPaOut(){
    	return runPaOut("paout");
    }

    /**
     * Sends tpm <serversType> list without logging the request and fills an InternetPlatformMain
     * from the reply pairs.
     */
    public InternetPlatformMain getPlatformMainInfo()
    {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
		
		InternetPlatformMain platformMainInfo = null;
		clearInBuffer();
		mOut.print("tpm "+serversType+" list\n");

		boolean fail = mOut.checkError();
		while (!fail) {
			try {
				String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
						if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
							if (platformMainInfo == null) {
								platformMainInfo = new InternetPlatformMain();
							}
							platformMainInfo.parse(mParser.mName, mParser.mValue);
							continue;
						}
						break;
					} else {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		mLock.unlock();
		return platformMainInfo;
	}

    /**
     * Queries powertrigger through runPowerTrigger.
     */
    public PowerTrigger getPowerTrigger(){
    	return runPowerTrigger("powertrigger");	
    }

    /**
     * Queries preout through runPreOut.
     */
    public PreOut getPreOut(){
    	return runPreOut("preout");
    }

    /**
     * Always returns OFF without contacting the server; setReplayGainMode sends changes but this
     * never reads them back.
     */
    public REPLAY_GAIN_MODE getReplayGainMode() {
        return REPLAY_GAIN_MODE.OFF;
    }

    /**
     * Sends the caller's command and feeds every pair into one Sticker, ignoring parse results.
     */
    public Sticker getStricker(String command){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Sticker strickers = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (strickers == null) {
                                strickers = new Sticker();
                            }
                            strickers.parse(mParser.mName, mParser.mValue);

                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return strickers;
    }
	/**
	 * Sends the caller's command and fills a TemperatureValue; a false parse result ends reading
	 * early.
	 */
	public TemperatureValue getTemperature(String command){
		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        
        TemperatureValue getTemperature = null;
		clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (getTemperature == null) {
                                getTemperature = new TemperatureValue();
                            }
                            fail = !getTemperature.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "rundisplayModeValue error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
		mLock.unlock();
        return getTemperature;
	}
    /**
     * Sends setvol with the value, so calling it changes the volume, then parses any reply pairs
     * into a Volume. Example: getVolume("30") sends "setvol 30"; a reply of just OK returns null.
     */
    public Volume getVolume(String value){
		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        
        Volume getVolume = null;
		clearInBuffer();
        mOut.print("setvol "+value+"\n");
        LogUtil.d(TAG, "send:"+"setvol "+value);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (getVolume == null) {
                                getVolume = new Volume();
                            }
                            fail = !getVolume.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runVolume error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
		mLock.unlock();
        return getVolume;
	}

    /**
     * Sends tpm <serversType> language and fills an InternetLanguageList, stopping early when its
     * parse returns false.
     */
    public InternetLanguageList getVtunerLanguage() {
		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        
        InternetLanguageList getVtunerLanguage = null;
		clearInBuffer();
        mOut.print("tpm "+serversType+" language\n");
        LogUtil.d(TAG, "send:"+"tpm "+serversType+" language");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (getVtunerLanguage == null) {
                                getVtunerLanguage = new InternetLanguageList();
                            }
                            fail = !getVtunerLanguage.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "getVtunerLanguage error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
		mLock.unlock();
        return getVtunerLanguage;
	}

    /**
     * Sends filter list equalizer and gathers the whole reply into one Equalizer; null if no
     * pairs.
     */
    public Equalizer get_eq_base_info() {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Equalizer eq_baseinfo = null;
        clearInBuffer();
        mOut.print("filter list equalizer\n");
        LogUtil.d(TAG, "send:"+"filter list equalizer");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "received: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {

                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (eq_baseinfo == null) {
                                eq_baseinfo = new Equalizer();
                            }
                            eq_baseinfo.parse(
                                    mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return eq_baseinfo;
    }

    /**
     * Asks for the single show_mqa_message_when_enable_eq setting of the equalizer filter,
     * returned inside an Equalizer object.
     */
    public Equalizer get_show_mqa_message(){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Equalizer mqa_show = null;
        clearInBuffer();
        mOut.print("filter get equalizer show_mqa_message_when_enable_eq\n");
        LogUtil.d(TAG, "send:"+"filter get equalizer show_mqa_message_when_enable_eq");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "received: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {

                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (mqa_show == null) {
                                mqa_show = new Equalizer();
                            }
                            mqa_show.parse(
                                    mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return mqa_show;
    }

    /**
     * Adds the uri to a playlist on the named service; server and uri are appended unquoted.
     */
    public boolean internetplaylistadd(String server, String uri){
		return runCommand("tpm "+server+" playlistadd "+uri);
	}
    /**
     * Sends tpm <server> playlistclear <uri>; true for an OK reply.
     */
    public boolean internetplaylistclear(String server, String uri)
    {
        return runCommand("tpm "+server+" playlistclear "+uri);
    }
    /**
     * Sends tpm <server> playlistdelete <uri>.
     */
    public boolean internetplaylistdelete(String server, String uri)
    {
        return runCommand("tpm "+server+" playlistdelete "+uri);
	}
    /**
     * Uses the mymusic delete form of the service command, not a playlist command.
     */
    public boolean internetplaylistrm(String server, String uri)
    {
        return runCommand("tpm "+server+" mymusic delete "+uri);
	}
    /**
     * Sends tpm <server> playlistupdate <uri>.
     */
    public boolean internetplaylistupdate(String server, String uri)
    {
        return runCommand("tpm "+server+" playlistupdate "+uri);
	}
    /**
     * Sends tpm <server> rm <uri>.
     */
    public boolean internetrmplaylist(String server, String uri) {
		return runCommand("tpm "+server+" rm "+uri);
	}
    /**
     * Queries dmsir through runIr.
     */
    public Ir ir(){
    	return runIr("dmsir");
    }
    /**
     * Needs the flag, a socket object and a socket not closed locally. isClosed does not detect a
     * peer that has gone away, so this can stay true until a command fails.
     */
    public boolean isConnected() {
    	if(mIsConnected && mSocket != null && !mSocket.isClosed())
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
	}

    /**
     * Sends the synchronous tpm <serversType> listuuid <uuid> and returns album info; listUuid
     * below uses async_tpm and returns tracks.
     */
    public InternetAlbumInfoList listAlbumUuid(String uuid) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetAlbumInfoList albumInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" listuuid "+uuid+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" listuuid "+uuid);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumInfoList == null) {
                                albumInfoList = new InternetAlbumInfoList();
                            }
                            albumInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumInfoList;
    }

    /**
     * Sends listsources and parses the reply into a SetRenameSource; listSources sends the same
     * command into a ListSource.
     */
    public SetRenameSource listRenameSources()
    {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        SetRenameSource getRenameSourceInfo = null;
        clearInBuffer();
        mOut.print("listsources\n");
        LogUtil.d(TAG, "listsources");
        boolean fail = mOut.checkError();
        while(!fail)
        {
            try {
                String response = mIn.readLine();
                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if(getRenameSourceInfo == null)
                            {
                                getRenameSourceInfo = new SetRenameSource();
                            }
                            getRenameSourceInfo.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return getRenameSourceInfo;
    }
    /**
     * Same listsources exchange as listRenameSources but fills a ListSource.
     */
    public ListSource listSources()
    {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        ListSource listSources = null;
        clearInBuffer();
        mOut.print("listsources\n");
        LogUtil.d(TAG, "listsources");
        boolean fail = mOut.checkError();
        while(!fail)
        {
            try {
                String response = mIn.readLine();
                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if(listSources == null)
                            {
                                listSources = new ListSource();
                            }
                            listSources.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return listSources;
    }

    /**
     * Sends tpm <server> listplaylists <name> and collects an InternetPlaylistInfoList; null
     * without pairs.
     */
    public InternetPlaylistInfoList listUserPlaylists(String server, String name) {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetPlaylistInfoList playlistInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+server+" listplaylists "+name+"\n");
        LogUtil.d(TAG, "tpm "+server+" listplaylists "+name);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (playlistInfoList == null) {
                                playlistInfoList = new InternetPlaylistInfoList();
                            }
                            playlistInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return playlistInfoList;
    }

    /**
     * Uses async_tpm with an explicit server; pairs fill an InternetTrackInfoList until OK.
     */
    public InternetTrackInfoList listUuid(String server, String uuid) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetTrackInfoList albumTrackList = null;
        clearInBuffer();
        mOut.print("async_tpm "+server+" listuuid "+uuid+"\n");
        LogUtil.d(TAG, "async_tpm "+server+" listuuid "+uuid);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumTrackList == null) {
                                albumTrackList = new InternetTrackInfoList();
                            }
                            albumTrackList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumTrackList;
    }

    /**
     * Sends filter list equalizer "<index>" and splits the reply into one equalizer_advanced per
     * record, each record starting at an "equalizer" key. Example: equalizer A, x 1, equalizer B,
     * OK gives two entries. It is null only when not connected.
     */
    public List<equalizer_advanced> list_eq_info(String index)
    {
        // Created before the connection check so every connected outcome returns a list, empty
        // when nothing parsed.
        List<equalizer_advanced> list_advanced = new ArrayList<equalizer_advanced>();

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        equalizer_advanced eq_advanced = null;
        clearInBuffer();
        mOut.print("filter list equalizer \"" + escapeArgument(index)+ "\"\n");
        LogUtil.d(TAG, "send filter list equalizer \"" + escapeArgument(index) + "\"");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null)
                {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS)
                    {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR)
                        {
                            // A new "equalizer" key closes the previous record, pushes it and
                            // opens a fresh one.
                            if(mParser.mName.compareTo("equalizer") == 0)
                            {
                                if(eq_advanced != null)
                                {
                                    list_advanced.add(eq_advanced);

                                }
                                eq_advanced = new equalizer_advanced();
                            }
                            // Pairs arriving before the first "equalizer" key have no record to go
                            // into and are dropped.
                            if(eq_advanced != null)
                            {
                                eq_advanced.parse(mParser.mName, mParser.mValue);
                            }
                            continue;
                        }
                        break;
                    } else {
                        // The final record is pushed only on OK; a break for any other reason
                        // leaves that last record out of the result.
                        if (eq_advanced != null)
                        {
                            list_advanced.add(eq_advanced);
                        }
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return list_advanced;
    }

    /**
     * Returns the values of every pair from list album, or null if the server answers with an
     * error.
     */
    public List<String> listalbum() {
		return runMediaLiblist("list album");
	}

    /**
     * Uses listext, whose pairs go through AlbumInfoList.parse rather than into a string list.
     */
    public AlbumInfoList listalbumNew() {
        return runMediaLiblistNew("listext album");
    }

    /**
     * Escapes the artist so quotes in it stay inside the quoted filter value.
     */
    public List<String> listalbumofartist(String artist) {
        artist = escapeArgument(artist);
        
		return runMediaLiblist("list album artist "+"\""+artist+"\"");
	}
    /**
     * Filters on albumartist, whereas the older string variant filters on artist.
     */
    public AlbumInfoList listalbumofartistNew(String artist) {
	    artist = escapeArgument(artist);
        return runMediaLiblistNew("listext album albumartist "+"\""+artist+"\"");
    }
	/**
	 * Lists album names filtered by composer, as plain strings.
	 */
	public List<String> listalbumofcomposer(String composer){
        composer = escapeArgument(composer);
		return runMediaLiblist("list album composer "+"\""+composer+"\"");
	}
    /**
     * Same composer filter as listalbumofcomposer but through listext into an AlbumInfoList.
     */
    public AlbumInfoList listalbumofcomposerNew(String composer) {
	    composer = escapeArgument(composer);
        return runMediaLiblistNew("listext album composer "+"\""+composer+"\"");
    }
    /**
     * Takes the genre from the album field of the ArtistAlbum and the album artist from its artist
     * field. For album "Jazz" and artist "X" it sends listext album genre "Jazz" albumartist "X".
     */
    public AlbumInfoList listalbumofgenreNew(ArtistAlbum genrealbum) {
        return runMediaLiblistNew("listext album genre \"" + escapeArgument(genrealbum.album) + "\" albumartist \"" + escapeArgument(genrealbum.artist) + "\"");
    }

	/**
	 * Returns artist names from list artist, or null on an error reply.
	 */
	public List<String> listartist() {
		return runMediaLiblist("list artist");
	}

    /**
     * Uses the albumartist tag through listext rather than artist.
     */
    public AlbumInfoList listartistNew() {
        return runMediaLiblistNew("listext albumartist");
    }

	/**
	 * Lists artist names that have songs in the escaped genre.
	 */
	public List<String> listartistofgenre(String genre) {
        genre = escapeArgument(genre);
		return runMediaLiblist("list artist genre "+"\""+genre+"\"");
	}

    /**
     * Sends listext albumArtist genre "<genre>", collecting album-artist info for that genre.
     */
    public AlbumInfoList listartistofgenreNew(String genre) {
		genre = escapeArgument(genre);
        return runMediaLiblistNew("listext albumArtist genre "+"\""+genre+"\"");
    }

    /**
     * Returns composer names from list composer.
     */
    public List<String> listcomposer(){
		return runMediaLiblist("list composer");
	}

    /**
     * listext composer parsed into an AlbumInfoList.
     */
    public AlbumInfoList listcomposerNew() {
        return runMediaLiblistNew("listext composer");
    }

    /**
     * Sends listfiles with the uri appended unquoted and parses entries into a DirectoryList.
     */
    public DirectoryList listfiles(String uri) {
    	return runDirectoryListInfo("listfiles "+uri);	
    }
    /**
     * Returns genre names from list genre.
     */
    public List<String> listgenre() {
		return runMediaLiblist("list genre");
	}

    /**
     * listext genre parsed into an AlbumInfoList.
     */
    public AlbumInfoList listgenreNew() {
        return runMediaLiblistNew("listext genre");
    }

    /**
     * Sends listlocals without logging either the request or the reply and fills a Listlocals from
     * every pair.
     */
    public Listlocals listlocals(){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Listlocals Listlocals_info = null;
        clearInBuffer();
        mOut.print("listlocals\n");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {

                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (Listlocals_info == null) {
                                Listlocals_info = new Listlocals();
                            }
                            Listlocals_info.parse(
                                    mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return Listlocals_info;
    }

    /**
     * Delegates to runListNeighbors; null only when not connected.
     */
    public List<Neighbor> listneighbors(){
    	return runListNeighbors();
    }
    /**
     * The playlist name is escaped and quoted; songs are split on their file keys by
     * runSongListInfo.
     */
    public List<Song> listplaylistinfo(String playlist){
        return runSongListInfo("listplaylistinfo "+"\""+escapeArgument(playlist)+"\"");
    }	
    /**
     * Delegates to runListPlaylists, one Playlist per playlist key.
     */
    public List<Playlist> listplaylists(){
    	return runListPlaylists();	
    }

    /**
     * The result object is created before the connection check, so a connected call always returns
     * an InternetListServers, empty if no pairs arrived; null means not connected.
     */
    public InternetListServers listservers(){

        InternetListServers loginInfo = new InternetListServers();
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        clearInBuffer();
        mOut.print("tpm listservers\n");
        LogUtil.d(TAG, "send tpm listservers");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            loginInfo.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return loginInfo;
	}

    /**
     * Finds songs whose album tag equals the escaped name and returns them in reply order.
     */
    public List<Song> listtrackofalbum(String album) {
	    album = escapeArgument(album);
        return runSongListInfo("find album "+ "\"" +album+ "\"");
    }

    /**
     * Filters on album plus the artist tag.
     */
    public List<Song> listtrackofalbumartist(ArtistAlbum artistalbum) {
        return runSongListInfo("find album "+ "\""+escapeArgument(artistalbum.album)+ "\""+" "
                + "artist "+  "\""+escapeArgument(artistalbum.artist)+ "\"");
    }

    /**
     * Same as listtrackofalbumartist but filters on albumArtist instead of artist.
     */
    public List<Song> listtrackofalbumartistNew(ArtistAlbum artistalbum) {
        return runSongListInfo("find album "+ "\""+escapeArgument(artistalbum.album)+ "\""+" "
                + "albumArtist "+ "\""+escapeArgument(artistalbum.artist)+ "\"");
    }

    /**
     * Filters on album plus composer, both escaped and quoted.
     */
    public List<Song> listtrackofalbumcomposer(ComposerAlbum composeralbum) {
        return runSongListInfo("find album "+ "\""+escapeArgument(composeralbum.album)+ "\""+" "
                + "composer "+ "\""+escapeArgument(composeralbum.composer)+ "\"");
    }

    /**
     * Wraps clear and load in one command list so the queue is replaced in a single exchange. The
     * name is not quoted, and the returned Parser reflects the outcome of the whole list.
     */
    public Parser load(String name){
    	return runCommandError("command_list_begin\n"
		     +"clear\n"
		     +"load " +name
		     +"\ncommand_list_end");
    }

    /**
     * Loads without clearing, appending the playlist to the current queue.
     */
    public Parser loadnoclear(String name){
        return runCommandError("load "+name);
    }

    /**
     * Sends tpm <serversType> login followed by the user string and fills an InternetLoginInfo.
     * Null means not connected or that nothing was parsed before an error or OK.
     */
    public InternetLoginInfo login(String user)
    {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetLoginInfo loginInfo = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" login "+user+"\n");
        // The user string is replaced by *** in the log, so credentials carried in it are not
        // logged.
        LogUtil.d(TAG, "tpm "+serversType+" login ***");


        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (loginInfo == null) {
                                loginInfo = new InternetLoginInfo();
                            }
                            loginInfo.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        else if (mParser.mResult == ParserResult.MPD_PARSER_ERROR) {

                            // An error line sets fail, so the loop exits at its next check and
                            // returns whatever login info was parsed before the error.
                            fail = true;
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return loginInfo;
    }

    /**
     * Same as login but always targets the service named qobuz, whatever serversType holds.
     */
    public InternetLoginInfo login_qobuz(String user)
    {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetLoginInfo loginInfo = null;
        clearInBuffer();
        mOut.print("tpm "+"qobuz"+" login "+user+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" login ***");


        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (loginInfo == null) {
                                loginInfo = new InternetLoginInfo();
                            }
                            loginInfo.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        else if (mParser.mResult == ParserResult.MPD_PARSER_ERROR) {

                            fail = true;
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return loginInfo;
    }

    /**
     * Sends tpm <serversType> logout; true only for an OK reply.
     */
    public boolean logout()
    {
        return runCommand("tpm "+serversType+" logout");
    }

    /**
     * Lists the root with lsinfo and no argument.
     */
    public DirectoryList lsinfo(){
    	return runDirectoryListInfo("lsinfo");
    }

    /**
     * Sends lsinfo2 with the name unquoted and parses records into a ContainerList.
     */
    public ContainerList lsinfo2(String name){
        return runContainerListInfo("lsinfo2 "+name);
    }

    /**
     * Sends the value as the mixrampdb argument.
     */
    public boolean mixrampdb(int deciBels){
    	return runCommand("mixrampdb "+String.valueOf(deciBels));
    }

    /**
     * Sends mixrampdelay with the value in seconds.
     */
    public boolean mixrampdelay(int seconds){
    	return runCommand("mixrampdelay "+String.valueOf(seconds));
    }

    /**
     * Same exchange as genreList but asks for list mood; mood entries come back in an
     * InternetGenreList.
     */
    public InternetGenreList moodList() {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetGenreList genreInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" list mood"+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" list mood");

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (genreInfoList == null) {
                                genreInfoList = new InternetGenreList();
                            }
                            genreInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return genreInfoList;
    }

    /**
     * Sends dmsmute with the integer unchecked.
     */
    public boolean mute(int mute)
    {
        return runCommand("dmsmute " + mute);
    }

    /**
     * Uses async_tpm with an explicit server for one page of saved tracks.
     */
    public InternetTrackInfoList myMusic(String server, String page) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetTrackInfoList albumInfoList = null;
        clearInBuffer();
        mOut.print("async_tpm "+server+" mymusic list track "+page+"\n");
        LogUtil.d(TAG, "async_tpm "+server+" mymusic list track "+page);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumInfoList == null) {
                                albumInfoList = new InternetTrackInfoList();
                            }
                            albumInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumInfoList;
    }

    /**
     * Reads one page of saved artists for serversType through synchronous tpm.
     */
    public InternetArtistInfoList myMusicArtist(String page) {
    	
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetArtistInfoList artistInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" mymusic list artist "+page+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" mymusic list artist "+page);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (artistInfoList == null) {
                                artistInfoList = new InternetArtistInfoList();
                            }
                            artistInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return artistInfoList;
    }

    /**
     * Reads one page of saved albums for serversType.
     */
    public InternetAlbumInfoList myMusicListAlbum(String page) {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetAlbumInfoList albumInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" mymusic list album "+page+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" mymusic list album "+page);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumInfoList == null) {
                                albumInfoList = new InternetAlbumInfoList();
                            }
                            albumInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumInfoList;
    }

    /**
     * Lists saved playlists of the given server and category.
     */
    public InternetPlaylistInfoList myMusicPlaylists(String server, String category)
    {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetPlaylistInfoList playlistInfoList = null;
        clearInBuffer();
        mOut.print("tpm "+server+" mymusic list playlist "+category+"\n");
        LogUtil.d(TAG, "tpm "+server+" mymusic list playlist "+category);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (playlistInfoList == null) {
                                playlistInfoList = new InternetPlaylistInfoList();
                            }
                            playlistInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return playlistInfoList;
    }

	/**
	 * Sends neighboroptions and gathers every pair into one Neighboroptions, ignoring parse
	 * results.
	 */
	public Neighboroptions neighboroptions(){	
		
		LogUtil.d(TAG, "neighboroptions");

		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        
        Neighboroptions nbops = null;
		clearInBuffer();
		mOut.print("neighboroptions\n");

		boolean fail = mOut.checkError();
		while (!fail) {
			try {
				String response = mIn.readLine();
				mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
						if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
							if (nbops == null) {
								nbops = new Neighboroptions();
							}
							nbops.parse(mParser.mName, mParser.mValue);
							continue;
						}
						break;
					} else {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		mLock.unlock();
        return nbops;
	}

    /**
     * Skips to the next queue entry.
     */
    public boolean next(){	
    	return runCommand("next");
    }
	
	/**
	 * Accepts only a non-null line starting with "OK MPD "; anything else, including null from a
	 * closed stream, returns false and leaves mVersion unchanged.
	 */
	public boolean parseWelcome(String welcome)
	{
		if (welcome != null) {
			if (welcome.startsWith(MPD_WELCOME_MESSAGE)) {
				// Index 7 is the length of the "OK MPD " prefix, so "OK MPD x.y" stores "x.y".
				mVersion = welcome.substring(7);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sends pause with no argument; the boolean overload sends an explicit 1 or 0.
	 */
	public boolean pause(){
		return runCommand("pause");
	}
	
	/**
	 * Used as a liveness check: false when not connected, on a write failure (which also closes)
	 * or when the reply is not OK.
	 */
	public boolean ping()
	{
		return runCommand("ping");
	}

	/**
	 * Starts playback at the current position; play(int) starts at a given one.
	 */
	public boolean play(){
		return runCommand("play");
	}

    /**
     * Sends playid with no id.
     */
    public boolean playId() {
        return runCommand("playid");
    }

    /**
     * Plays the queue entry with that song id.
     */
    public boolean playid(int value) {
        return runCommand("playid " + value);
    }

	/**
	 * Returns every queue song, split into Song objects on file keys.
	 */
	public List<Song> playlistInfo(){
		return runSongListInfo("playlistinfo");
	}

    /**
     * The result is created before the connection check, so a connected call always returns a
     * list, possibly empty; it sends tpm <server> playlistcreate <category>.
     */
    public InternetPlaylistInfoList playlistcreat(String server, String category)
    {
        InternetPlaylistInfoList playlistInfoList = new InternetPlaylistInfoList();
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        clearInBuffer();
        mOut.print("tpm "+server+" playlistcreate "+category+"\n");
        LogUtil.d(TAG, "send tpm "+server+" playlistcreate "+category);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            playlistInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return playlistInfoList;
    }

    /**
     * Removes the song at songpos from the named stored playlist; the name is escaped and quoted.
     */
    public boolean playlistdelete(String name, int songpos){
    	return runCommand("playlistdelete "+"\""+escapeArgument(name)+"\" "+songpos);
    }

    /**
     * Sends playmode with the mode text unchecked.
     */
    public boolean playmode(String mode){
		return runCommand("playmode " + mode);
	}
    
	/**
	 * Goes back to the previous queue entry.
	 */
	public boolean previous(){
		return runCommand("previous");
	}

    /**
     * Sends random 1 or random 0.
     */
    public boolean random(boolean mode){
		return runCommand("random " + (mode?"1":"0"));
	}

    /**
     * The offset does not go to the server; runReadCovers copies it into the Cover's position so
     * the caller can tell which request the result answers.
     */
    public Cover readCovers(String uri, int offset) {

        return runReadCovers("readcovers "+"\""+escapeArgument(uri)+"\"", offset);
    }

    /**
     * Same as readCovers but sends readfoldercover.
     */
    public Cover readfoldercover(String uri, int offset) {

        return runReadCovers("readfoldercover "+"\""+escapeArgument(uri)+"\"", offset);
    }

	/**
	 * Sends renamesourcename with both names escaped and quoted and reads a single reply line. It
	 * returns true only for OK; an error line is logged and a read failure quietly gives false.
	 */
	public boolean renameSourceName(RenamePlaylist renameplaylist) {
		mLock.lock();
		if (mOut == null || mIn == null) {
			mLock.unlock();
			return false;
		}
		boolean ret = false;
		clearInBuffer();
        mOut.print("renamesourcename "+"\""+escapeArgument(renameplaylist.OldPlaylistName) + "\""+" "+"\""+escapeArgument(renameplaylist.NewPlaylistName) + "\""+"\n");
        LogUtil.d(TAG, "renamesourcename "+"\""+escapeArgument(renameplaylist.OldPlaylistName) + "\""+" "+"\""+escapeArgument(renameplaylist.NewPlaylistName) + "\""+"\n");
        boolean fail = mOut.checkError();
		if (!fail)
		{
			try
			{
				// Only one line is read, so any pairs the server sent before OK would make this
				// false.
				String response = mIn.readLine();
				mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
						ret = true;
						LogUtil.d(TAG, "recevice:"+response);
					}
					else if(mParser.mResult == ParserResult.MPD_PARSER_ERROR)
					{
						LogUtil.d(TAG, "mParser.mMessage ="+mParser.mMessage+" mParser.mCode = "+mParser.mCode);
					}
				}
			}
			catch (IOException e) {

			}
		}
		mLock.unlock();

		return ret;
	}

    /**
     * Renames a stored playlist; the caller gets the error Parser when the server refuses, for
     * example when the old name does not exist.
     */
    public Parser renameplaylist(RenamePlaylist renameplaylist) {
        return runCommandError("rename "+"\""+escapeArgument(renameplaylist.OldPlaylistName) + "\""+" "+"\""+escapeArgument(renameplaylist.NewPlaylistName) + "\"");
    }

    /**
     * Sends repeat 1 or repeat 0.
     */
    public boolean repeat(boolean mode){
		return runCommand("repeat " + (mode?"1":"0"));
	}

    /**
     * Starts a full rescan; the return is the job id parsed by runUpdate, or -1.
     */
    public int rescan(){
    	return runUpdate("rescan");
    }
    
    /**
     * Deletes a stored playlist by escaped, quoted name.
     */
    public boolean rmplaylist(String name){
    	return runCommand("rm "+"\""+escapeArgument(name)+"\"");
    }

	/**
	 * Sends the command inside command_list_begin/command_list_end, preceded by clear when
	 * addClear is 1. It reads one reply line, since the server answers the whole list with a
	 * single OK or an error, and returns true only for OK.
	 */
	public boolean runAddCommand(String command, int addClear){
		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return false;
        }
		boolean ret = false;
		clearInBuffer();

        mOut.print("command_list_begin\n");
        // Only the value 1 clears; 0 or any other value appends to the queue.
        if(addClear == 1){
        	mOut.print("clear"+"\n");
        }
        mOut.print(command+"\n");
        mOut.print("command_list_end\n");

        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        if(!fail){
        	try {
				// A read timeout or an error line both leave the result false; the IOException is
				// swallowed.
				String response = mIn.readLine();
				LogUtil.d(TAG, "recevice:"+response);
	        	mParser = Parser.parserFeed(response);
		        if (mParser != null) {
		        	if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
		        		ret = true;
		        	}
                }
			} catch (IOException e) {

            }
		}
		mLock.unlock();
		return ret;
	}

	// Returns the value of the "Id" line in the reply, or -1.
	public int runAddID(String command){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return -1;
        }

        int id = -1;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while(!fail){
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    // An OK before any Id pair means no id was produced, so -1 is returned.
                    if(mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
                        break;
                    }
                    else
                    {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR){
                            if(mParser.mName.equals("Id")){
                                try
                                {
                                    id = Integer.valueOf(mParser.mValue);
                                }
                                catch (Exception err)
                                {
                                    LogUtil.d(TAG, "add id err "+mParser.mValue);
                                }
                                // Reading stops at the Id, leaving the trailing OK for the next
                                // clearInBuffer.
                                break;
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                else
                {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();

        return id;
    }

	/**
	 * Sends the caller's command and builds a Backlight from each pair's value alone.
	 */
	public Backlight runColor(String command){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Backlight color_info = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            // A fresh Backlight is made for every pair, so only the last pair's
                            // value survives; for two pairs the first is overwritten.
                            color_info = new Backlight();
                            color_info.parse(mParser.mValue);

                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return color_info;
    }

	/**
	 * Baseline for simple commands: write one line, read one line, return true only if that line
	 * is OK. Not connected gives false; a failed write also closes the connection; an error line
	 * is logged and gives false.
	 */
	public boolean runCommand(String command) {
		mLock.lock();
		if (mOut == null || mIn == null) {
			mLock.unlock();
			return false;
		}
		boolean ret = false;
		clearInBuffer();
		mOut.print(command+"\n");
		LogUtil.d(TAG, "send:"+command);

		boolean fail = mOut.checkError();
		// The lock is released before close because close takes it itself; the connection is then
		// unusable until setupConnection runs again.
		if(fail)
		{
            mLock.unlock();
            close();
            return false;
        }
        if(!fail){
			try {
                // Exactly one line is read, so a command answering with pairs before OK returns
                // false, and its remaining lines are left for the next clearInBuffer.
                String response = mIn.readLine();
		        mParser = Parser.parserFeed(response);
		        if (mParser != null) {
		        	if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
		        		ret = true;
                        LogUtil.d(TAG, "recevice:"+response);
		        	}
		        	else if(mParser.mResult == ParserResult.MPD_PARSER_ERROR)
		        	{
		        		LogUtil.d(TAG, "mParser.mMessage ="+mParser.mMessage+" mParser.mCode = "+mParser.mCode);
		        	}
		        }
                else {
                    LogUtil.e(TAG, "recevice is null");
                }
			} catch (IOException e) {
            }
        }

        LogUtil.e("MPD runCommand uLock");

        mLock.unlock();
		return ret;
	}

    /**
     * Sends one command and returns a Parser describing the outcome instead of a boolean. For OK
     * it is the OK Parser with the name and value of the last pair before it; for an error it is
     * the error Parser. An IOException returns null, as do not connected and a failed write.
     */
    public Parser runCommandError(String command){

        // Defaults used when nothing is read: a null parse returns this fresh Parser, and an OK
        // with no preceding pair carries the fields of the empty one below.
        Parser Parser_Last = new Parser();
        Parser Parser_Now = new Parser();

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        if(fail)
        {
            mLock.unlock();
            close();
            return null;
        }
        while (!mOut.checkError()) {
            try {
                String response = mIn.readLine();

                LogUtil.d(TAG, "recevice:"+response);
                Parser temp = Parser.parserFeed(response);
                mParser = temp;
                // A null parse returns Parser_Last, which at this point is still the default
                // Parser because it is only assigned just before a break.
                if(temp == null) {
                    mLock.unlock();
                    return Parser_Last;
                }
                else
                {
                    if(temp.mResult == ParserResult.MPD_PARSER_SUCCESS) {
                        // The OK line takes the last pair's name and value. Example: Id 7 then OK
                        // returns a SUCCESS Parser whose mName is "Id" and mValue is "7".
                        temp.mName = Parser_Now.mName;
                        temp.mValue = Parser_Now.mValue;

                        Parser_Last = temp;

                        break;
                    }
                    else
                    {
                        if(temp.mResult == ParserResult.MPD_PARSER_PAIR){
                            Parser_Now = temp;
                        }
                        else if (temp.mResult == ParserResult.MPD_PARSER_ERROR) {
                            // The error Parser is returned as is, so callers can read mMessage and
                            // mCode.
                            Parser_Last = temp;
                            LogUtil.d(TAG, "mParser.mMessage ="+mParser.mMessage+" mParser.mCode = "+mParser.mCode);
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                // A timeout or other read failure returns null, which callers must tell apart from
                // a refused command.
                Parser_Last = null;
                LogUtil.d(TAG, "runCommandError readline timeout");
                break;
            }
        }
        mLock.unlock();

        return Parser_Last;
    }

    /**
     * Sends the command and feeds every pair to one DirectoryList. It calls add() once on OK, so
     * an entry still open is only completed when the reply ends normally. The list is created
     * before the connection check: null means not connected, otherwise a list is returned even
     * after an error.
     */
    public DirectoryList runDirectoryListInfo(String command){
			
		DirectoryList directories = new DirectoryList();	
		mLock.lock();	
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
		
		clearInBuffer();
		mOut.print(command+"\n");
        LogUtil.d(TAG, "send "+command);

		boolean fail = mOut.checkError();
		while (!fail) {
			try {
				String response = mIn.readLine();
                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
						// add() runs only on OK; on an error line, a null parse or a read failure
						// the list is returned without it.
						directories.add();
						break;
					} else if(mParser.mResult == ParserResult.MPD_PARSER_PAIR){
						directories.parse(mParser.mName, mParser.mValue);
					} else {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		mLock.unlock();
		
		return directories;
	}

    /**
     * Same flow as runDirectoryListInfo for container listings; add() is called only when the
     * reply ends with OK.
     */
    public ContainerList runContainerListInfo(String command){

        ContainerList directories = new ContainerList();
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send "+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
                        directories.add();
                        break;
                    } else if(mParser.mResult == ParserResult.MPD_PARSER_PAIR){
                        directories.parse(mParser.mName, mParser.mValue);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();

        return directories;
    }


    /**
     * Sends the command and fills an Ir; reading stops at OK, at a non-pair line, or when Ir.parse
     * returns false.
     */
    public Ir runIr(String command){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Ir getIr = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (getIr == null) {
                                getIr = new Ir();
                            }
                            fail = !getIr.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runVolumePolicy error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return getIr;
    }

    /**
     * Sends the command and fills a KeybacklightMode, stopping early when its parse returns false.
     */
    public KeybacklightMode runKeybacklightMode(String command){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        KeybacklightMode keybacklightmodeInfo = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (keybacklightmodeInfo == null) {
                                keybacklightmodeInfo = new KeybacklightMode();
                            }
                            fail = !keybacklightmodeInfo.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runKeybacklightMode error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return keybacklightmodeInfo;
    }

    /**
     * Sends listneighbors and splits the reply into Neighbor records, each starting at a neighbor
     * key. Example: neighbor A, name X, neighbor B, OK gives two entries. Null means not
     * connected; otherwise a list, possibly empty.
     */
    public List<Neighbor> runListNeighbors(){
        List<Neighbor> list = new ArrayList<Neighbor>();
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        clearInBuffer();
        mOut.print("listneighbors\n");
        LogUtil.d(TAG, "send listneighbors");

        Neighbor entry = null;
        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
                        // The last open record is pushed only on OK; any other stop drops it.
                        if (entry != null) {
                            list.add(entry);
                        }
                        break;
                    } else if(mParser.mResult == ParserResult.MPD_PARSER_PAIR){

                        // A new neighbor key closes the previous record; pairs before the first
                        // such key are ignored.
                        if(mParser.mName.compareTo("neighbor") == 0){
                            if (entry != null) {
                                list.add(entry);
                            }
                            entry = new Neighbor();
                        }
                        if (entry!=null) {
                            entry.parse(mParser.mName, mParser.mValue);
                        }

                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return list;
    }
	/**
	 * Same record splitting as runListNeighbors, keyed on playlist; only an OK ending keeps the
	 * final record.
	 */
	public List<Playlist> runListPlaylists(){

        List<Playlist> list = new ArrayList<Playlist>();
		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
		
		clearInBuffer();
		mOut.print("listplaylists\n");
        LogUtil.d(TAG, "send listplaylists");
		
		Playlist entry = null;
		boolean fail = mOut.checkError();
		while (!fail) {
			try {
				String response = mIn.readLine();
                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
						if (entry != null) {
							list.add(entry);
						}
						break;
					} else if(mParser.mResult == ParserResult.MPD_PARSER_PAIR){
						
						// Each playlist key starts a new Playlist, so the fields after it, until
						// the next playlist key, belong to that entry.
						if(mParser.mName.compareTo("playlist") == 0){
							if (entry != null) {
								list.add(entry);
							}
							entry = new Playlist();
						}
						if (entry!=null) {
							entry.parse(mParser.mName, mParser.mValue);
						}
						
					} else {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}		
		mLock.unlock();
		return list;
	}
	
	/**
	 * Sends the command and fills a MainIn; a false parse result or a non-pair line ends reading.
	 */
	public MainIn runMainamp(String command){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        MainIn mainsetting = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (mainsetting == null) {
                                mainsetting = new MainIn();
                            }
                            fail = !mainsetting.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runMainin error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return mainsetting;
    }

    /**
     * Collects the value of every pair in order, ignoring the names. Example: Album A, Album B, OK
     * gives [A, B]. An error line gives null; a null parse or a read failure returns the values
     * gathered so far.
     */
    public List<String> runMediaLiblist(String command){
        List<String> list = new ArrayList<String>();
		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
		
		clearInBuffer();
        mOut.print(command + "\n");
        LogUtil.d(TAG, "send " + command);
		
		boolean fail = mOut.checkError();
        while (!fail) {
			try {
				String response = mIn.readLine();
				LogUtil.d(TAG, "receive "+response);
				mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
						break;
					} else if(mParser.mResult == ParserResult.MPD_PARSER_PAIR){						
						list.add(mParser.mValue);
					} else {
						// Any non-pair, non-OK result discards the partial list so the caller sees
						// null rather than an incomplete one.
						list = null;
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		mLock.unlock();
		return list;
	}

    /**
     * Feeds every pair to one AlbumInfoList created before the connection check, so null means not
     * connected. Lines that are neither pairs nor OK are skipped and reading continues until OK, a
     * null parse or a read failure.
     */
    public AlbumInfoList runMediaLiblistNew(String command){
        AlbumInfoList   AlbumInfoList = new AlbumInfoList();
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        clearInBuffer();
        mOut.print(command + "\n");
        LogUtil.d(TAG, "send " + command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "receive "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
                        break;
                    } else if(mParser.mResult == ParserResult.MPD_PARSER_PAIR){
                        AlbumInfoList.parse(mParser.mName, mParser.mValue);
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return AlbumInfoList;
    }

    /**
     * Sends the command and fills a PaOut until OK, a non-pair line or a false parse.
     */
    public PaOut runPaOut(String command){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        PaOut paoutInfo = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (paoutInfo == null) {
                                paoutInfo = new PaOut();
                            }
                            fail = !paoutInfo.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runPaOut error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return paoutInfo;
    }
	/**
	 * Sends the command and fills a PowerTrigger, returning null if no pair arrived.
	 */
	public PowerTrigger runPowerTrigger(String command){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        PowerTrigger powertriggerInfo = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (powertriggerInfo == null) {
                                powertriggerInfo = new PowerTrigger();
                            }
                            fail = !powertriggerInfo.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runPowerTrigger error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return powertriggerInfo;
    }
	/**
	 * Sends the command and fills a PreOut, stopping early on a false parse.
	 */
	public PreOut runPreOut(String command){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        PreOut preoutInfo = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (preoutInfo == null) {
                                preoutInfo = new PreOut();
                            }
                            fail = !preoutInfo.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runPreOut error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
               break;
            }
        }
        mLock.unlock();
        return preoutInfo;
    }

    /**
     * Sends a cover request whose reply mixes text lines with binary image data. It reads each
     * line a byte at a time and hands every pair, together with the raw stream, to one Cover. The
     * result is null when not connected or when the reply ends without any line.
     */
    public Cover runReadCovers(String command, int offset){
		mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        
        Cover cover = null;
		clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                // Reads one header line byte by byte straight from the socket,
                // so the binary cover data after it stays unread for Cover.parse.
                InputStream _In = mSocket.getInputStream();

                // One-byte reads guarantee nothing past the line ending is consumed, unlike mIn,
                // which reads ahead into its own buffer.
                byte _Read[] = new byte[1] ;
                byte rb[] = new byte[1024];
                int  RbLen = 1024;
                int  RbIndex = 0;
                while(true)
                {

                    int read = _In.read(_Read);
                    // -1 means end of stream; either it or 0 marks the exchange failed and ends
                    // both loops.
                    if(read == -1 || read == 0)
                    {
                        fail = true;
                        break;
                    }

                    // Either CR or LF ends the line, so CRLF yields the line followed by an empty
                    // one, which is skipped below.
                    if( (char)_Read[0] == '\r'
                            || (char)_Read[0] == '\n')
                    {
                        break;
                    }

                    // The line buffer doubles when full: the 1025th byte grows it from 1024 to
                    // 2048 and copies the old bytes over, so header lines have no fixed length
                    // limit.
                    if (RbIndex >= RbLen) {
                        RbLen *= 2;
                        byte[] newrb = new byte[RbLen];
                        System.arraycopy(rb, 0, newrb, 0, rb.length);
                        rb = newrb;
                    }

                    rb[RbIndex] = _Read[0];

                    RbIndex += 1;

                }

                if (fail) {
                    break;
                }

                // An empty line, such as the LF after a CR, is skipped so it never reaches the
                // parser.
                if(RbIndex == 0)
                {
                    continue;
                }

                // Only the filled part of the buffer is decoded, as UTF-8, matching the reader set
                // up in setupConnection.
                String response = new String(rb,0,RbIndex,"utf-8");

                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (cover == null) {
                                cover = new Cover();
                            }
                            // Cover.parse receives the raw stream so it can read binary data that
                            // follows a header line; a false return ends the exchange.
                            fail = !cover.parse(
                                    mParser.mName, mParser.mValue,mSocket.getInputStream());
                            // The position is stamped on the Cover after every pair;
                            // readCovers(uri) and readfoldercover(uri) pass -1.
                            cover.position = offset;

                        } else {
                            // An error line still returns a Cover carrying the position, so
                            // callers can tell which request failed instead of getting null.
                            if (cover == null) {
                                cover = new Cover();
                            }
                            cover.position = offset;
                            LogUtil.d(TAG, "runReadCovers error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
		mLock.unlock();
        return cover;
	}
    /**
     * Sends the command and reads a single line. A pair line is converted with Src.SRC.tocmd and
     * returned straight away; OK, an error, no reply or a read failure return null.
     */
    public Src.SRC runSRC(String command) {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        clearInBuffer();
        mOut.print(command + "\n");
        LogUtil.d(TAG, "send:" + command);

        boolean fail = mOut.checkError();

        if (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:" + response);

                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                        // The lock is released before the early return, since the shared unlock at
                        // the end is skipped on this path.
                        Src.SRC src = Src.SRC.tocmd(mParser.mValue);
                        mLock.unlock();
                        return src;
                    }
                }
            } catch (IOException e) {
            }
        }

        mLock.unlock();
        return null;
    }

	/**
	 * Sends the command and parses one Song. Each file key starts a new Song, so when several
	 * songs come back only the last is returned; pairs before the first file key are dropped.
	 */
	public Song runSongInfo(String command){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        
		Song song = null;	
		clearInBuffer();
		mOut.print(command+"\n");
        LogUtil.d(TAG, "send " + command);
		
		boolean fail = mOut.checkError();
		while (!fail) {
			try {
				String response = mIn.readLine();
				LogUtil.d(TAG, response);
				mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
						if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
							// A file key marks the start of a song record; without it no Song is
							// created and the method returns null.
							if (mParser.mName.compareTo("file") == 0) {
								song = new Song();
							}
							
							if (song != null) {
								song.parse(mParser.mName, mParser.mValue);
							}
						
						} else {
							break;
						}
					} else {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		mLock.unlock();
		return song;
	}
	
	/**
	 * Splits the reply into Songs, each starting at a file key. Example: file a, Title x, file b,
	 * OK gives two Songs. Null only when not connected; an empty list when the reply has no file
	 * key.
	 */
	public List<Song> runSongListInfo(String command){
        List<Song> list = new ArrayList<Song>();
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
		clearInBuffer();
		mOut.print(command+"\n");
        LogUtil.d(TAG, "send " + command);
		
		Song entry = null;
		boolean fail = mOut.checkError();
		while (!fail) {
			try {
				String response = mIn.readLine();
                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult == ParserResult.MPD_PARSER_SUCCESS) {
						// The last Song is appended only on OK; an error, a null parse or a
						// timeout drops it while keeping earlier ones.
						if (entry != null) {
							list.add(entry);
						}
						break;
					} else if(mParser.mResult == ParserResult.MPD_PARSER_PAIR){
						
						// Pairs before the first file key have no Song to go into and are ignored.
						if(mParser.mName.compareTo("file") == 0){
							if (entry != null) {
								list.add(entry);
							}
							entry = new Song();
						}
						if (entry!=null) {
							entry.parse(mParser.mName, mParser.mValue);
						}
						
					} else {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		mLock.unlock();
		return list;
	}
    /**
     * Sends the command and fills a Source, stopping when its parse returns false or a non-pair
     * line arrives.
     */
    public Source runSource(String command){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Source source = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (source == null) {
                                source = new Source();
                            }
                            fail = !source.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return source;
    }

    /**
     * Sends the command and fills a Startup; null when the reply holds no pairs.
     */
    public Startup runStartup(String command) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Startup startupInfo = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (startupInfo == null) {
                                startupInfo = new Startup();
                            }
                            fail = !startupInfo.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runStartup error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return startupInfo;
    }

    /**
     * Sends an update or rescan command and returns the job id from the first reply line, or -1
     * when not connected, on a write or read failure, or when that line is not a pair.
     */
    public int runUpdate(String command){

		int jobid = -1;
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return -1;
        }
		clearInBuffer();
		mOut.print(command+"\n");
        LogUtil.d(TAG, "send " + command);
		
		boolean fail = mOut.checkError();
		if (!fail) {
			try {
				String response = mIn.readLine();
                LogUtil.d(TAG, "received " + response);
				mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
						 // The value is taken through getIntValue with the updating_db name, so
						 // the server's job number becomes the return value.
						 jobid= mParser.getIntValue("updating_db");
						// For a positive id the next line, the closing OK, is read and discarded
						// so it is not left in the reader; its content does not change the result.
						if (jobid > 0) {

							response = mIn.readLine();
							mParser = Parser.parserFeed(response);
							if (mParser != null) {
								if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
									
								} else {
									
								}
							} else {
								
							}
						} else {

						}
					}
				} else {

				}
			} catch (IOException e) {
			}
		}
		mLock.unlock();
		return jobid;
	}
    /**
     * Sends the command and fills a UserTips, stopping early when its parse returns false.
     */
    public UserTips runUserTips(String command) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        UserTips usertipsInfo = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (usertipsInfo == null) {
                                usertipsInfo = new UserTips();
                            }
                            fail = !usertipsInfo.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runVolumePolicy error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return usertipsInfo;
    }

	/**
	 * Sends the command and fills a Version from the reply pairs.
	 */
	public Version runVersion(String command){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        Version version = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (version == null) {
                                version = new Version();
                            }
                            fail = !version.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runStartup error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return version;
    }

	/**
	 * Sends the command and fills a VolumeGain; null if no pair arrived before OK.
	 */
	public VolumeGain runVolumeGain(String command){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        
        VolumeGain volumegainInfo = null;
		clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (volumegainInfo == null) {
                                volumegainInfo = new VolumeGain();
                            }
                            fail = !volumegainInfo.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, String.format("runVolumeGain error"));
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
		mLock.unlock();
        return volumegainInfo;
	}
	/**
	 * Sends the command and fills a VolumePolicy until OK, a non-pair line or a false parse.
	 */
	public VolumePolicy runVolumePolicy(String command){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        VolumePolicy volumepolicyInfo = null;
        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send:"+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "read:"+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if (mParser.mResult == ParserResult.MPD_PARSER_PAIR) {

                            if (volumepolicyInfo == null) {
                                volumepolicyInfo = new VolumePolicy();
                            }
                            fail = !volumepolicyInfo.parse(
                                    mParser.mName, mParser.mValue);
                        } else {
                            LogUtil.d(TAG, "runVolumePolicy error");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        mLock.unlock();
        return volumepolicyInfo;
    }

    /**
     * Writes the command without reading or checking any reply, and needs only the writer. It
     * returns true whenever mOut exists, even if the write failed, and any reply stays buffered
     * until the next clearInBuffer.
     */
    public boolean runkill(String command)
	{
		mLock.lock();
		if (mOut == null) {
			mLock.unlock();
			return false;
		}
		clearInBuffer();
        mOut.print(command+"\n");
		LogUtil.e("MPD kill uLock");
		mLock.unlock();
		return true;
	}

    /**
     * Feeds every pair of the reply into one VtunerHomeList created before the connection check,
     * so null means not connected; otherwise a list is returned, possibly empty.
     */
    public VtunerHomeList runvtunerLDirectoryListInfo(String command){
        VtunerHomeList vtunerHomeList = new VtunerHomeList();
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        clearInBuffer();
        mOut.print(command+"\n");
        LogUtil.d(TAG, "send "+command);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();
                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR){
                            vtunerHomeList.parse(mParser.mName, mParser.mValue);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();

        return vtunerHomeList;
    }

    /**
     * Saves the queue under a new escaped name; the Parser shows the server's error when, for
     * example, the name already exists.
     */
    public Parser saveasplaylist(String name) {
        return runCommandError("save "+"\""+escapeArgument(name)+"\"");
    }

    /**
     * Sends rm then save for the same name in one command list, so an existing playlist is
     * replaced by the current queue; runCommand reads the single reply line for the whole list.
     */
    public boolean savetoplaylist(String name) {
        return runCommand("command_list_begin\n"
                +"rm "+"\""+escapeArgument(name)+"\""+"\n"
                +"save "+"\""+escapeArgument(name)+"\""
                +"\ncommand_list_end");
    }

    /**
     * Sends search2 with the text unquoted and parses the records into a ContainerList.
     */
    public ContainerList search2(String search){
        return runContainerListInfo("search2 "+search);
    }

    /**
     * Sends async_tpm <serversType> search album album <query> with the query unquoted and gathers
     * the pairs into an InternetAlbumInfoList.
     */
    public InternetAlbumInfoList searchAlbum(String query) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetAlbumInfoList albumInfoList = null;
        clearInBuffer();
        mOut.print("async_tpm "+serversType+" search album album "+query+"\n");
        LogUtil.d(TAG, "async_tpm "+serversType+" search album album "+query);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumInfoList == null) {
                                albumInfoList = new InternetAlbumInfoList();
                            }
                            albumInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumInfoList;
    }

    /**
     * Uses searchadd with a file filter of "." to add matching songs to the queue in one command.
     */
    public boolean searchAllAdd(){
    	return runCommand("searchadd file .");
    }

    /**
     * Searches artists on the current service through async_tpm; null when nothing came back.
     */
    public InternetArtistInfoList searchArtist(String query) {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetArtistInfoList artistInfoList = null;
        clearInBuffer();
        mOut.print("async_tpm "+serversType+" search artist artist "+query+"\n");
        LogUtil.d(TAG, "async_tpm "+serversType+" search artist artist "+query);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (artistInfoList == null) {
                                artistInfoList = new InternetArtistInfoList();
                            }
                            artistInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return artistInfoList;
    }

    /**
     * Searches playlists through async_tpm, although the log line shows the tpm form.
     */
    public InternetPlaylistInfoList searchPlaylist(String query){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetPlaylistInfoList playlistInfoList = null;
        clearInBuffer();
        mOut.print("async_tpm "+serversType+" search playlist playlist "+query+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" search playlist playlist "+query);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (playlistInfoList == null) {
                                playlistInfoList = new InternetPlaylistInfoList();
                            }
                            playlistInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return playlistInfoList;
    }

    /**
     * Searches tracks through async_tpm, filling an InternetTrackInfoList from the pairs.
     */
    public InternetTrackInfoList searchTrack(String query){

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetTrackInfoList albumInfoList = null;
        clearInBuffer();
        mOut.print("async_tpm "+serversType+" search track track "+query+"\n");
        LogUtil.d(TAG, "async_tpm "+serversType+" search track track "+query);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (albumInfoList == null) {
                                albumInfoList = new InternetTrackInfoList();
                            }
                            albumInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return albumInfoList;
    }
    
    /**
     * Runs search file . through runSongListInfo and returns the matches as Songs.
     */
    public List<Song> searchfile(){
    	return runSongListInfo("search file .");
    }	

    /**
     * Seeks within the current song through seekcur; the other overloads name a position or an id.
     */
    public boolean seek(int current){
    	return runCommand("seekcur "+String.valueOf(current));
    }

    /**
     * Seeks inside the song at a queue position, to the given second.
     */
    public boolean seek(int songPosition, int seconds){
    	return runCommand("seek "+String.valueOf(songPosition)+" "+String.valueOf(seconds));
    }

    /**
     * Seeks inside the song with that id, so it still works after the queue is reordered.
     */
    public boolean seekId(int songId, int seconds){
    	return runCommand("seekid "+String.valueOf(songId)+" "+String.valueOf(seconds));
    }

    /**
     * The whole argument follows setconfig unescaped, so callers pass both the name and the value
     * in one string.
     */
    public boolean setConfig(String name){
    	return runCommand("setconfig "+name);
    }

    /**
     * The enum is converted with its toString and appended after dmsir.
     */
    public boolean setIr(Ir.IR ir){
    	return runCommand("dmsir "+ir);
    }

    /**
     * Builds keybacklightmode <mode> <time> from the Keybacklight fields.
     */
    public boolean setKeybacklightMode(Keybacklight keyBacklight){
	    String command = "keybacklightmode "+keyBacklight.mode +" "+keyBacklight.time;
    	return runCommand(command);
    }

    /**
     * Maps true to on and false to off for mainin.
     */
    public boolean setMainIn(boolean MainIn){
    	String onOrOff = MainIn? "on" :"off";
    	return runCommand("mainin "+onOrOff);
    }

    /**
     * Maps true to on and false to off for paout.
     */
    public boolean setPaOut(boolean paOut){
    	String onOrOff = paOut? "on" :"off";
    	return runCommand("paout "+onOrOff);
    }

    /**
     * Maps true to on and false to off for powertrigger.
     */
    public boolean setPowerTrigger(boolean PowerTrigger){
    	String onOrOff = PowerTrigger? "on" :"off";
    	return runCommand("powertrigger "+onOrOff);
    }

    /**
     * Maps true to on and false to off for preout.
     */
    public boolean setPreOut(boolean preOut){
    	String onOrOff = preOut? "on" :"off";
    	return runCommand("preout "+onOrOff);
    }

    /**
     * Modes accepted by setReplayGainMode, each sent as its lower-case word.
     */
    public static enum REPLAY_GAIN_MODE {
        OFF,
        TRACK,
        ALBUM,
        AUTO
    }
    /**
     * Builds replay_gain_mode with the matching lower-case word. A null mode matches no branch and
     * returns false without sending anything.
     */
    public boolean setReplayGainMode(REPLAY_GAIN_MODE mode) {
        String command = "replay_gain_mode ";

        if (mode == REPLAY_GAIN_MODE.OFF) {
            command += "off";
        }
        else if (mode == REPLAY_GAIN_MODE.TRACK) {
            command += "track";
        }
        else if (mode == REPLAY_GAIN_MODE.ALBUM) {
            command += "album";
        }
        else if (mode == REPLAY_GAIN_MODE.AUTO) {
            command += "auto";
        }
        else {
            return false;
        }
        return runCommand(command);
    }

    /**
     * Sends dmsstartup with the enum's text; startup() reads the setting back.
     */
    public boolean setStartup(Startup.STARTUP startup){
    	
    	return runCommand("dmsstartup "+startup.toString());
    }
    
    /**
     * Sends dmsusertips 1 or dmsusertips 0.
     */
    public boolean setUserTips(boolean mode) {
		return runCommand("dmsusertips "+ (mode?"1":"0"));
	}

    /**
     * Sends setvol with the integer unchecked.
     */
    public boolean setVolume(int value){	
    	return runCommand("setvol "+String.valueOf(value));
    }

    /**
     * Sends dmsvolumegain with the enum's text.
     */
    public boolean setVolumeGain(VolumeGain.VOLUME_GAIN gain){
    	
    	return runCommand("dmsvolumegain "+gain);
    }

    /**
     * Sends dmsvolumepolicy with the enum's text.
     */
    public boolean setVolumePolicy(VolumePolicy.VOLUME_POLICY volume_policy)
    {
		return runCommand("dmsvolumepolicy "+volume_policy);
    }
    
    /**
     * Sends the language unquoted for the current service.
     */
    public boolean setVtunerLanguage(String language) {
    	
		return runCommand("tpm "+serversType+" language "+language);
	}
	
	/**
	 * Opens a new connection and returns whether the greeting was accepted. On any failure every
	 * stream already opened is closed and nulled, so the command methods see "not connected".
	 */
	public boolean setupConnection(String ip, int port, int timeout){
		mIp = ip;
		mPort = port;
		mTimeout = timeout;
		boolean status = false;
		try{
            LogUtil.e("MPD connect Lock");
			// The lock is held for the whole setup so no command can use half-built streams.
			mLock.lock();
            mSocket = new Socket(mIp, mPort);
            // The timeout is set before the first read, so even waiting for the greeting is
            // bounded.
            mSocket.setSoTimeout(mTimeout);
            mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "utf-8"));
		    // Auto-flush is on, so each command line ending in a newline goes out immediately.
		    mOut =  new PrintStream(mSocket.getOutputStream(), true, "utf-8");
	        // Only the greeting decides success; a line not starting with "OK MPD " counts as
	        // failure and triggers the cleanup below.
	        status = parseWelcome(mIn.readLine());
        }
        catch (UnknownHostException e){
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
        finally{
        	// Cleanup runs for exceptions and for a bad greeting alike, leaving all three fields
        	// null.
        	if(status == false){
        		try {
        			if (mIn != null) {
        				mIn.close(); 
        				mIn = null;
        			}
        			if (mOut != null) {
        				mOut.close();
						mOut = null;
					}
        			if (mSocket != null) {
					    mSocket.close();
						mSocket = null;
					}
	        	}
        		catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        	// The flag mirrors the outcome and is what the method returns.
        	mIsConnected = status;
			LogUtil.e("MPD connect unLock");
            mLock.unlock();
        }
        return mIsConnected;
	}
    /**
     * Sends single 1 or single 0.
     */
    public boolean single(boolean mode) {
		return runCommand("single "+ (mode?"1":"0"));
	}

    /**
     * Sends tpm <server> soundquality <category> and fills an InternetSoundquality. It returns
     * null without sending when the server is null, empty or exactly vtuner, and also when not
     * connected.
     */
    public InternetSoundquality soundqualityNext(String server, String category) {
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        clearInBuffer();
        // TextUtils.isEmpty is true for both null and the empty string, so neither reaches
        // compareTo.
        if(TextUtils.isEmpty(server) || server.compareTo("vtuner") == 0)
        {
            mLock.unlock();
            LogUtil.e(TAG, "soundqualityNext serversType = "+server);
            return null;
        }

        InternetSoundquality soundquality = null;
        mOut.print("tpm "+server+" soundquality "+category+"\n");
        LogUtil.d(TAG, "tpm "+server+" soundquality "+category);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (soundquality == null) {
                                soundquality = new InternetSoundquality();
                            }
                            soundquality.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return soundquality;
    }

    /**
     * Queries dmssource through runSource.
     */
    public Source source(){
		return runSource("dmssource");
	}
	/**
	 * Sends the token as a refresh_token login for the current service and fills an
	 * InternetSpotifyLoginInfo; the token is masked as *** in the log.
	 */
	public InternetSpotifyLoginInfo spotifyLogin(String token) {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetSpotifyLoginInfo spotifyLoginInfo = null;
        clearInBuffer();
        mOut.print("tpm "+serversType+" login refresh_token="+token+"\n");
        LogUtil.d(TAG, "tpm "+serversType+" login refresh_token=***");


        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (spotifyLoginInfo == null) {
                                spotifyLoginInfo = new InternetSpotifyLoginInfo();
                            }
                            spotifyLoginInfo.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return spotifyLoginInfo;
    }

    /**
     * Always queries the service named spotify, regardless of serversType.
     */
    public InternetSpotifyStatusInfo spotifyStatus() {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

        InternetSpotifyStatusInfo spotifyStatusInfo = null;
        clearInBuffer();
        mOut.print("tpm spotify status\n");
        LogUtil.d(TAG, "tpm spotify status");


        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                if(response == null) {
                    LogUtil.e(TAG, "null");
                }
                else
                {
                    LogUtil.e(TAG, response);
                }
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            if (spotifyStatusInfo == null) {
                                spotifyStatusInfo = new InternetSpotifyStatusInfo();
                            }
                            spotifyStatusInfo.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return spotifyStatusInfo;
    }

	/**
	 * Reads dmssrc as a Src.SRC value, or null.
	 */
	public Src.SRC src(){
		return runSRC("dmssrc");
	}

    /**
     * Reads dmsstartup into a Startup; aiosStartup sends the same command into a StartupSource.
     */
    public Startup startup(){
    	return runStartup("dmsstartup");  	
    }

    /**
     * Sends stats and gathers every pair into one Stats, ignoring parse results.
     */
    public Stats stats(){
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

		Stats stats = null;
		clearInBuffer();
		mOut.print("stats\n");
        LogUtil.d(TAG, "send:" + "stats");

		boolean fail = mOut.checkError();
		while (!fail) {
			try {
				String response = mIn.readLine();
                LogUtil.d(TAG, "received: "+response);
				mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
						if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
							if (stats == null) {
								stats = new Stats();
							}
							stats.parse(mParser.mName, mParser.mValue);
							continue;
						}
						break;
					} else {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		mLock.unlock();
		return stats;
	}
	
	/**
	 * Sends status without logging it and fills a Status. A write failure closes the connection
	 * and returns null; a false parse result stops reading early.
	 */
	public Status status() {
		
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
		
		Status status = null;	
		clearInBuffer();
		mOut.print("status\n");

        boolean fail = mOut.checkError();
        // The lock is released before close, which takes it again; afterwards every command
        // reports "not connected".
        if (fail) {
            mLock.unlock();
            close();
            return null;
        }

        while (!fail) {
			try {
				String response = mIn.readLine();
                mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
						if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
							if (status == null) {
								status = new Status();
							}
							fail = !status.parse(mParser.mName, mParser.mValue);
							continue;
						}
						break;
					} else {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "socket超时status");
				e.printStackTrace();
				break;
			}
		}
		mLock.unlock();
		return status;
	}
	
	/**
	 * Stops playback.
	 */
	public boolean stop(){	
		return runCommand("stop");
	}

    /**
     * Starts a library update; the return is the job id from runUpdate, or -1.
     */
    public int update() {
		return runUpdate("update");
	}
	
	/**
	 * Reads dmsusertips into a UserTips.
	 */
	public UserTips userTips(){
		return runUserTips("dmsusertips");
	}
	
	/**
	 * Reads dmsversion into a Version.
	 */
	public Version version(){
		return runVersion("dmsversion");		
	}
    /**
     * Sends dmsvolume and feeds every pair into one Volume without changing the volume, unlike
     * getVolume, which sends setvol.
     */
    public Volume volume() {

        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }

		Volume volume = null;	
		clearInBuffer();
		mOut.print("dmsvolume\n");
        LogUtil.d(TAG, "dmsvolume");

		boolean fail = mOut.checkError();
		while (!fail) {
			try {
				String response = mIn.readLine();
                LogUtil.d(TAG, "received: "+response);
				mParser = Parser.parserFeed(response);
				if (mParser != null) {
					if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
						if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
							if (volume == null) {
								volume = new Volume();
							}
							volume.parse(mParser.mName, mParser.mValue);
							continue;
						}
						break;
					} else {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		mLock.unlock();
		return volume;
	}

    /**
     * Reads dmsvolumegain through runVolumeGain.
     */
    public VolumeGain volumeGain() {
		return runVolumeGain("dmsvolumegain");
	}

    /**
     * Reads dmsvolumepolicy through runVolumePolicy.
     */
    public VolumePolicy volumePolicy() {
		return runVolumePolicy("dmsvolumepolicy");
	}
	
	/**
	 * Sends a bookmark for the current service with the mark escaped and quoted.
	 */
	public boolean vtunerBookmark(String mark){
		return runCommand("tpm "+serversType+" bookmark "+"\""+escapeArgument(mark)+"\"");
	}
	
	/**
	 * Sends clearcache for the current service with the argument escaped and quoted.
	 */
	public boolean vtunerClearcache(String clear){
		return runCommand("tpm "+serversType+" clearcache "+"\""+escapeArgument(clear)+"\"");
	}

    /**
     * Always lists the vtuner service's top level, regardless of serversType.
     */
    public VtunerHomeList vtunerLsinfo(){
        return runvtunerLDirectoryListInfo("tpm vtuner lsinfo");
    }

    /**
     * Lists a vtuner category; the category is appended unquoted.
     */
    public VtunerHomeList vtunerLsinfo(String category){
        return runvtunerLDirectoryListInfo("tpm vtuner lsinfo "+category);
    }

    /**
     * The list is created before the connection check, so a connected call returns a
     * VtunerHomeList even when no pairs arrived; the category is appended unquoted.
     */
    public VtunerHomeList vtunerSeachInfo(String category){

        VtunerHomeList playlistInfoList = new VtunerHomeList();
        mLock.lock();
        if (mOut == null || mIn == null) {
            mLock.unlock();
            return null;
        }
        clearInBuffer();
        mOut.print("tpm "+serversType+" search content "+category+"\n");
        LogUtil.d(TAG, "send tpm "+serversType+" search content "+category);

        boolean fail = mOut.checkError();
        while (!fail) {
            try {
                String response = mIn.readLine();

                LogUtil.d(TAG, "recevice: "+response);
                mParser = Parser.parserFeed(response);
                if (mParser != null) {
                    if (mParser.mResult != ParserResult.MPD_PARSER_SUCCESS) {
                        if(mParser.mResult == ParserResult.MPD_PARSER_PAIR) {
                            playlistInfoList.parse(mParser.mName, mParser.mValue);
                            continue;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        mLock.unlock();
        return playlistInfoList;
    }

    /**
     * String overload of SetSource that returns the runCommandError Parser, so callers can read
     * the error message when the source is refused.
     */
    public Parser SetSource(String source)
    {
        return runCommandError("dmssource "+source);
    }

    /**
     * Adds the uri through runAddCommand, so addClear 1 replaces the queue in the same exchange.
     */
    public boolean add(String uri, int addClear) {
        return runAddCommand("add "+uri, addClear);
    }

    /**
     * Like addalbum but appends first after the quoted album as an extra bare argument.
     */
    public boolean addalbum(String album, int addClear, int first)
    {
        String command;
        command = "findadd album \"" + escapeArgument(album) + "\" "+first;
        boolean ret = runAddCommand(command, addClear);
        return ret;
    }

    /**
     * Sends a range as begin:end. The end is exclusive in the MPD range syntax, so delete(0, 3)
     * removes positions 0, 1 and 2.
     */
    public boolean delete(int begin, int end){
    	return runCommand("delete "+String.valueOf(begin)+":"+String.valueOf(end));
    }
	/**
	 * Lists the given uri, appended unquoted.
	 */
	public DirectoryList lsinfo(String uri) {
		return runDirectoryListInfo("lsinfo "+uri);
	}

    /**
     * Sends pause 1 to pause or pause 0 to resume, instead of the bare pause.
     */
    public boolean pause(boolean mode){
    	return runCommand("pause "+ ( mode?"1":"0"));
    }
    /**
     * Starts playback at the given queue position.
     */
    public boolean play(int songpos){
    	return runCommand("play "+String.valueOf(songpos));
    }
    /**
     * Plays the entry with the given song id.
     */
    public boolean playId(int songId) {
		return runCommand("playid "+String.valueOf(songId));
	}

    /**
     * Returns the song at that queue position; runSongInfo returns null when no file key comes
     * back.
     */
    public Song playlistInfo(int songpos){
    	return runSongInfo("playlistinfo "+String.valueOf(songpos));
    }

    /**
     * Uses -1 as the position copied into the Cover.
     */
    public Cover readCovers(String uri) {
        return runReadCovers("readcovers "+"\""+escapeArgument(uri)+"\"", -1);
    }

    /**
     * Uses -1 as the position for readfoldercover.
     */
    public Cover readfoldercover(String uri) {
        return runReadCovers("readfoldercover "+"\""+escapeArgument(uri)+"\"", -1);
    }

    /**
     * Rescans only the given uri, appended unquoted.
     */
    public int rescan(String uri){
    	return runUpdate("rescan "+uri);
    }

    /**
     * Adds a window begin:end to the search, with the end exclusive, so searchfile(0, 50) asks for
     * the first fifty matches.
     */
    public List<Song> searchfile(int begin, int end){
        return runSongListInfo("search file . window " + begin+":"+end);
    }
    
    /**
     * The value is sent unchecked after setvol.
     */
    public boolean setVolume(String value){
		return runCommand("setvol " + value);
	}
    /**
     * Updates only the given uri and returns the job id or -1.
     */
    public int update(String uri){
    	return runUpdate("update "+uri);
    }

    /**
     * Requests queue entries in a range with the end exclusive; playlistInfo(0, 10) covers
     * positions 0 to 9.
     */
    public List<Song> playlistInfo(int begin, int end){
    	return runSongListInfo("playlistinfo "+String.valueOf(begin)+":"+String.valueOf(end));
    }
}
