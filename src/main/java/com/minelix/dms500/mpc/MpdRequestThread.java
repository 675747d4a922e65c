/*
 * Runs one request to a music-player server on its own thread. It connects over TCP, checks the
 * welcome line, sends a prepared command string and feeds each reply line through
 * Parser.parserFeed to the IMpdRequestThreadCallback. Outcomes reach the callback as onFinish or
 * as onFailure with a numeric code from 1000 to 1010. The static mForceQuit flag and the socket
 * listener are shared by all threads. tryStop can be called from another thread: it clears
 * mRunning and closes the socket to unblock a pending read. With mRepeat set, the command is sent
 * again, paced by mSleepTime, until the thread is stopped.
 */
package com.minelix.dms500.mpc;

import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MpdRequestThread extends Thread {
    public final String TAG = "MpdRequestThread";
    public BufferedReader mIn;
    public PrintStream mOut;
    public Socket mSocket;
    /**
     * When true, the send-and-read cycle repeats until stopped or the stream ends; by default the
     * command is sent once.
     */
    public boolean mRepeat = false;
    public String mVersion; /* protocol version */
    public boolean mDebug = true;
    /**
     * Checked after each read and after each cycle; once false, run reports 1009 "AppQuit" instead
     * of calling onFinish.
     */
    public volatile boolean mRunning = true; //设置false强行停止
    public Parser mParser = null;
    public int mSleepTime = 0; // time for sleep after a soc is writen, 0: will not sleep

    /**
     * When true, the reader waits 100 ms after a parsed line if no more data is ready yet. This
     * gives the server time to send the rest of a multi-line reply before the ready() check ends
     * the read.
     */
    public boolean mNeedExtraDelay = true;
    /**
     * Prefix that the server's first line must carry; the text after it becomes mVersion.
     */
    public final String MPD_WELCOME_MESSAGE = "OK MPD ";
    /**
     * Static, so one listener serves every thread; when it is set, each new socket is passed to
     * bindSocket before connecting.
     */
    public static OnGetSocketFactoryListener mOnGetSocketFactoryListener;

    public String mIp;
    public int mPort;
    public int mTimeout; // Timeout of commands
    public int mTimeoutWelcome; //timeout of connection trial, 0 for no limit,

    public String mStrCmd = null;

    public IMpdRequestThreadCallback callback;
    /**
     * Static flag shared by all threads. If it is set before a thread runs, the thread reports
     * 1000 and returns without connecting; if it is set later, it ends the send loop and the read
     * loop.
     */
    public static volatile boolean mForceQuit = false;

    public static void setOnGetSocketFactoryListener(OnGetSocketFactoryListener l){
        mOnGetSocketFactoryListener = l;
    }

    /**
     * Stores only the settings; nothing connects until start() runs run() on the new thread.
     */
    public MpdRequestThread(String StrCmd, String ip, int port, int _timeoutWelcome,
                            int _timeout,IMpdRequestThreadCallback callback) {
        mIp = ip;
        mPort = port;
        mTimeoutWelcome = _timeoutWelcome;
        mTimeout = _timeout;
        mStrCmd = StrCmd;
        this.callback = callback;
    }

    /**
     * All failure paths go through here, so with a null callback errors are dropped without
     * notice.
     */
    private void setError(int code, String msg) {
        if(null != callback) {
            callback.onFailure(code, msg);
        }
    }
    public void setRepeat(boolean _repeat) {
        mRepeat = _repeat;
    }

    public void setSleepTime(int sleepTime) {
        mSleepTime = sleepTime;
    }

    public void setStrCmd(String StrCmd) {
        mStrCmd = StrCmd;
    }

    public void setDebug(boolean _debug) {
        mDebug = _debug;
    }

    public void setCallback(IMpdRequestThreadCallback callback) {
        this.callback = callback;
    }

    public void setNeedExtraDelay(boolean needExtraDelay) {
        this.mNeedExtraDelay = needExtraDelay;
    }

    /**
     * Because mRunning is false before the socket closes, the read loop skips error 1008 and run
     * reports 1009 instead.
     */
    public void tryStop() {
        mRunning = false;
        rawClose();
    }

    /**
     * Discards whole lines only while the reader reports data ready, so it does not wait on the
     * server; the repeated null checks cover mIn being cleared by rawClose meanwhile.
     */
    public void clearInBuffer()	{
        try	{
            if(mIn != null){
                while((mIn != null) && mIn.ready()){
                    if(mIn != null){
                        mIn.readLine();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* -------------------------------------------------------------------------- */
    public boolean parseWelcome(String welcome) {
        // A line made of the prefix followed by a protocol version stores only the version in
        // mVersion and yields true; null or any other line is logged and yields false.
        if(welcome != null) {
            if (welcome.startsWith(MPD_WELCOME_MESSAGE)) {
                mVersion = welcome.substring(MPD_WELCOME_MESSAGE.length());
                return true;
            }
        }
        LogUtil.e(TAG, "not player="+welcome);
        return false;
    }

    /**
     * Shutting down input and output first wakes a thread blocked on the socket. The streams and
     * socket are then closed and the fields nulled, and the read loop's null checks rely on that.
     */
    public void rawClose(){
        try {
            if(mSocket != null){
                mSocket.shutdownInput();
            }
            if(mSocket != null){
                mSocket.shutdownOutput();
            }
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* -------------------------------------------------------------------------- */
    @Override
    public void run() {
        boolean isConnectOk;

        LogUtil.i(TAG,"new MPD  ip=" + mIp + ",port=" + mPort);

        isConnectOk = false;
        if (false == mForceQuit) {
            try {
                mSocket = new Socket();
                // Bounds reads here, i.e. the wait for the welcome line; connect uses the
                // same timeout.
                mSocket.setSoTimeout(mTimeoutWelcome);
                // The listener gets the socket while it is still unconnected, so whatever it does
                // takes effect before connect.
                if(null != mOnGetSocketFactoryListener) {
                    mOnGetSocketFactoryListener.bindSocket(mSocket);
                }
                mSocket.connect(new InetSocketAddress(mIp, mPort), mTimeoutWelcome);
                mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(),"utf-8"));
                mOut = new PrintStream(mSocket.getOutputStream(), true, "utf-8");
                try {
                    // Short pause before the welcome read; the read itself still blocks for up to
                    // mTimeoutWelcome.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                // A null line, where the server closed at once, or a line without the welcome
                // prefix fails with code 1001.
                isConnectOk = parseWelcome(mIn.readLine());

                if(isConnectOk == false){
                    setError(1001,"not Player");
                }
            }
            catch (java.net.UnknownHostException e) {
                e.printStackTrace();
                setError(1002,"Error UnknownHostException");
            }catch (Exception e) {
                e.printStackTrace();
                setError(1003,"Error Exception");
            }

            if(isConnectOk){
                try {
                    if(mSocket != null) {
                        // From here on, each read waits at most mTimeout; a timeout throws and is
                        // reported as 1008.
                        mSocket.setSoTimeout(mTimeout);
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                while (!mForceQuit) {
                    // Start time of this cycle, used below to pace repeats by mSleepTime.
                    long t1 = System.currentTimeMillis();

                    if(mOut != null){
                        mOut.print(mStrCmd);
                    }
                    if (mDebug) {
                        LogUtil.d(TAG, "send " + mStrCmd);
                    }

                    boolean error = false;
                    if(mOut != null){
                        // PrintStream swallows IOExceptions, so checkError is the only sign that
                        // the send failed.
                        error = mOut.checkError();
                    }
                    if(error ){
                        setError(1004,"cannot send");
                        break;
                    }

                    boolean parserFailed = false;
                    boolean streamEnded = false;
                    if(error == false){
                        try {
                            // Reads until the reader has no data ready, not until an OK line, so
                            // one cycle can stop between the lines of a slow reply.
                            while(true){
                                String token = null;
                                if(mIn != null){
                                    token = mIn.readLine();
                                }

                                if (mDebug)
                                    LogUtil.d(TAG, "receive: " + token);

                                // Checked before the null test, so a read cut short by tryStop
                                // ends quietly instead of being treated as a closed stream.
                                if (mRunning == false) {
                                    break;
                                }

                                // End of stream means the server closed the connection.
                                if (token == null) {
                                    streamEnded = true;
                                    throw new EOFException("connection closed");
                                }
                                // Empty lines are never parsed; the ready()
                                // check below ends the loop.
                                if (token != null && token.compareTo("") != 0) {
                                    if(mForceQuit){
                                        break;
                                    }

                                    if(mRepeat && token == null){
                                        parserFailed = true;
                                        break;
                                    }

                                    mParser = Parser.parserFeed(token);
                                    if(null == mParser){
                                        setError(1007,"mParser is null");
                                        parserFailed = true;
                                        break;
                                    }

                                    // OK or list_OK tells the callback the reply is complete, but
                                    // reading continues while more data is ready.
                                    if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
                                        if(this.callback != null) {
                                            this.callback.onReceiveSuccess();
                                        }
                                    } else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {

                                        boolean ret=true;
                                        if (this.callback != null){
                                            ret = this.callback.onReceivePair(mParser.mName, mParser.mValue);
                                        }

                                        // A false return from the callback stops the reply with
                                        // error 1005.
                                        if(ret == false){
                                            setError(1005,"parse pair error,name="+mParser.mName+",value="+mParser.mValue);
                                            parserFailed = true;
                                            break;
                                        }
                                    } else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_MALFORMED) {
                                        setError(1010,"malformed");
                                        // bail out
                                        parserFailed = true;
                                        break;
                                    } else {
                                        setError(1006,""+mParser.mMessage);
                                        parserFailed = true;
                                        break;
                                    }

                                    // wait a little for more data when none is ready yet
                                    if(mNeedExtraDelay){
                                        if(mIn != null){
                                            if(!mIn.ready()){
                                                try {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e) {}
                                            }
                                        } // mIn == null after rawClose()
                                    }
                                }

                                // Leaves the read once no more data is ready, once rawClose has
                                // cleared mIn, or once parsing has failed.
                                if (mIn == null || !mIn.ready() || parserFailed){
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mRunning) {
                                setError(1008,"Error Exception");
                            }
                            parserFailed = true;
                        }
                    }

                    if (mRunning == false) {
                        LogUtil.d(TAG, "Mpd is not Running, return onFailure,cmd = " + mStrCmd);
                        setError(1009,"AppQuit");
                        break;
                    }
                    // onFinish follows only a cycle in which no parse or read failure was
                    // reported.
                    if (!parserFailed) {
                        if(this.callback != null) {
                            this.callback.onFinish();
                        }
                    }

                    // Example: with mSleepTime 1000, a cycle that took 300 ms sleeps 700 ms, and a
                    // cycle that took 1200 ms sleeps only 10 ms.
                    if (mSleepTime != 0) {
                        long t2 = System.currentTimeMillis();
                        long t = 10; // in case mSleepTime has already elapsed, wait only briefly
                        if ((mSleepTime) > (t2 - t1)) {
                            t = (mSleepTime) - (t2 - t1);
                        }
                        try {
                            Thread.sleep(t);
                        } catch (InterruptedException e) {}
                    }
                    // A single request ends here after one cycle; a repeating one ends when
                    // stopped or once the server has closed the stream.
                    if (mRepeat == false || mRunning == false || streamEnded)
                        break;
                }
            }
        } else {
            LogUtil.d(TAG, "ForceQuit mpd,cmd =  " + mStrCmd);
            setError(1000, "ForceQuit");
            return;
        }

        // The normal exit closes the streams and socket; the forced-quit path returned above
        // before any socket was made.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
