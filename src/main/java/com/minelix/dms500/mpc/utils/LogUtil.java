/*
 * Static logging helpers: each message-only overload passes TAG_DEFAULT on to the matching tag
 * overload, and getLogPath builds a log file path on external storage from the last segment of the
 * package name.
 */
package com.minelix.dms500.mpc.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/**
 * 日志
 */
public final class LogUtil {
	
	public static final boolean DEBUG = false;

	/**
	 * Levels rise by one from verbose at 0 to none at 6, and LOG_LEVEL holds the same value as
	 * LOG_LEVEL_NONE.
	 */
	public static final int LOG_LEVEL_VERBOSE = 0;
	public static final int LOG_LEVEL_DEBUG = 1;
	public static final int LOG_LEVEL_INFO = 2;
	public static final int LOG_LEVEL_WARN = 3;
	public static final int LOG_LEVEL_ERROR = 4;
	public static final int LOG_LEVEL_FILE = 5;
	public static final int LOG_LEVEL_NONE = 6;
	
	public static final int LOG_LEVEL = 6;
	
	public static final String TAG_DEFAULT = "FZGH";
	
	public static final String LOG_FILE_NAME = "AppLog.txt";
	
	public static String sLogFileDir = null;
	
	public static SimpleDateFormat sDateFormat = null;
	public static FileOutputStream sLogOutput = null;
	
	/**
	 * SimpleDateFormat pattern with month, day, 24-hour time and milliseconds, and no year.
	 */
	public static final String TIME_FORMAT = "MM-dd HH:mm:ss.SSS";
	/**
	 * Four positional string arguments joined by tabs and closed by a newline, so each record
	 * takes one line.
	 */
	public static final String LOG_FORMAT = "%1$s\t%2$s\t%3$s\t%4$s\n";

	/**
	 * Example: package "com.minelix.dms500phone" gives "<external storage>/dms500phone/AppLog.txt".
	 */
	public static String getLogPath(Context context) {
		String packageName = context.getPackageName();
		// Keeps the text after the last dot; with no dot lastIndexOf gives -1, the start index
		// becomes 0 and the whole name is kept.
		packageName = packageName.substring(packageName.lastIndexOf(".") + 1);

		StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
		sb.append(File.separator); 
		sb.append(packageName);
		sb.append(File.separator);
		sb.append(LOG_FILE_NAME);
		
		return sb.toString();
	}

	/**
	 * Each single-argument form forwards to the tag form with TAG_DEFAULT as the tag.
	 */
	public static void v(String msg) {
		v(TAG_DEFAULT, msg);
	}

	public static void d(String msg) {
		d(TAG_DEFAULT, msg);
	}

	public static void i(String msg) {
		i(TAG_DEFAULT, msg);
	}

	public static void w(String msg) {
		w(TAG_DEFAULT, msg);
	}

	public static void e(String msg) {
		e(TAG_DEFAULT, msg);
	}

	public static void v(String tag, String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}

	/**
	 * The Throwable forms forward the same way and pass the throwable along unchanged.
	 */
	public static void v(String msg, Throwable thr) {
		v(TAG_DEFAULT, msg, thr);
	}

	public static void d(String msg, Throwable thr) {
		d(TAG_DEFAULT, msg, thr);
	}

	public static void i(String msg, Throwable thr) {
		i(TAG_DEFAULT, msg, thr);
	}

	public static void e(String msg, Throwable thr) {
		e(TAG_DEFAULT, msg, thr);
	}

	public static void v(String tag, String msg, Throwable thr) {
	}

	public static void d(String tag, String msg, Throwable thr) {
	}

	public static void i(String tag, String msg, Throwable thr) {
	}

	public static void w(String tag, String msg, Throwable thr) {
	}

	public static void e(String tag, String msg, Throwable thr) {
	}

	public static void f(String tag, String message, Throwable throwable, Context context) {
	}

	public static void f(String tag, String message, Context context) {
	}
}
