/*
 * Keeps a socket to a server that speaks the MPD text protocol and waits on it for change
 * notifications. setupConnection must succeed first: it opens the socket, checks the welcome line
 * and stores the version. runIdleCommand then sends idle, reads replies until the block ends, and
 * rebroadcasts each changed value as a local intent. close sends close and releases the streams.
 * Setup and idle both hold mLock while they use the streams.
 */
package com.minelix.dms500.mpc.local;

import android.content.Context;
import android.content.Intent;

import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.BroadcastHelper;

public class Idle {

	public static final String TAG = "Idle";
	
    public final String  MPD_WELCOME_MESSAGE = "OK MPD ";
    public Parser mParser;
    public Socket  mSocket;
    public PrintStream mOut;
    public BufferedReader mIn;
    public String  mVersion;
    public String   mIp;
    public int      mPort;
    public int      mTimeout;
    public Thread   mThread;
    public Context  mContext;
    public Thread   mIdleThread;

    public enum IDLE {
        none,
        database,
        stored_playlist,
        playlist,
        player,
        mixer,
        output,
        options,
        sticker,
        update,
        subscription,
        message,
        neighbor,
        mount,
        dms_source,
        dms_volume,
        dms_SRC,
        dms_tube,
        dms_rate,
        dms_bluetooth ;

        /**
         * Any string that is not one of the constants, including null, yields none instead of
         * throwing.
         */
        public static IDLE tocmd(String s) {
            try {
                return valueOf(s);
            } catch ( Exception e) {
                return none;
            }
        }
    }

    public Lock mLock = new ReentrantLock() ;
    
    public Idle(Context context) {
    	mContext = context;
	}

    /**
     * Drops lines already buffered so that a stale reply is not read as the answer to idle;
     * ready() does not block, so the loop stops once the buffer is empty.
     */
    private void clearInBuffer() {
    	try {
	        while (mIn != null && mIn.ready()) {
                mIn.readLine();
            }
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }

    public void close() {
    	LogUtil.d(TAG, "close");
		try {
			if (mOut != null) {
				mOut.print("close\n");
				mOut.flush();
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
		} catch (IOException e) {			
			e.printStackTrace();
		}
    }

    /**
     * Everything after the seven-character prefix becomes mVersion, and a null or any other first
     * line fails.
     */
    public boolean parseWelcome(String welcome) {
        boolean success = false;
        
        if (welcome != null && welcome.startsWith(MPD_WELCOME_MESSAGE)) {
        	mVersion = welcome.substring(MPD_WELCOME_MESSAGE.length());
            success = true;
        }
        
    	return success;
    }
    
    public boolean runIdleCommand() {
    	boolean success = false;
        // Every return path below must unlock mLock by hand, because a new exit that skips the
        // unlock would leave later setup and idle calls blocked.
        mLock.lock();
        if (mOut == null || mIn == null) {
        	mLock.unlock();
        	return false;
        }
    	clearInBuffer();
		
    	try {
            // checkError flushes the PrintStream and reports whether it has hit an error, such as
            // a broken connection.
            success = mOut != null && !mOut.checkError();

            if (!success) {
                LogUtil.e("mOut的返回值出错：" + success);
                mLock.unlock();
                return success;
            }
			mOut.print("idle\n");

			// success stays true inside the loop, so the loop ends on the OK line, on any other
			// non-pair result, on a null parse after the pause, or on an IOException. A read that
			// passes the socket timeout is one such IOException, and the method still returns true
			// in that case.
			while (success) {
                if (mOut == null || mIn == null) {
                    mLock.unlock();
                    return false;
                }

                mParser = Parser.parserFeed( mIn.readLine() );
            	if (mParser != null) {
		            if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
		            	LogUtil.d( TAG, "idle is ok" );
                        break;
		            } else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
		        	    if (mParser.mName.compareTo("changed") == 0) {
	                        // Each changed line becomes one broadcast that carries the subsystem
	                        // name under IDLE_EVENT, so one idle call can send several broadcasts.
	                        Intent i = new Intent("com.minelix.dms500.mpc.MPD_IDLE");
	                        i.putExtra("IDLE_EVENT", mParser.mValue);
	                        BroadcastHelper.getInstance(mContext).sendBroadcast(i);
	                        LogUtil.d(TAG, "idle received:" + mParser.mName + " " + mParser.mValue);
		        	    } else {
		        	    	LogUtil.d( TAG, "idle received err "+mParser.mName+" "+mParser.mValue );
		        	    }
		            } else {
		            	LogUtil.d( TAG, "idle is null");
                        break;
		            }
            	} else {
                    try {
                        LogUtil.d(TAG, "idle sleep");
                        // When a line yields no parse, the one-second pause delays the return, and
                        // the loop ends whether or not the sleep is interrupted.
                        Thread.sleep(1*1000);
                        break;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
    	mLock.unlock();
    	return success;
    }

    public boolean setupConnection(String ip, int port, int timeout) {
        boolean success = false;

        mIp = ip;
        mPort = port;
        mTimeout = timeout;

        try {
        	mLock.lock();
            mSocket = new Socket(mIp, mPort);
            // The timeout is in milliseconds and applies to every later read, including the
            // welcome line and the idle replies.
            mSocket.setSoTimeout(mTimeout);
            mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
            mOut = new PrintStream(mSocket.getOutputStream(), true, "utf-8");
            
            if (parseWelcome(mIn.readLine())) {
            	success = true;
            }       	
		} catch  (UnknownHostException e) {
		    e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
        
        // On failure, every opened stream and the socket are closed and nulled, so a later
        // runIdleCommand returns false at once.
        if (!success) {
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
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success;
     }

}
