/*
 * Wraps one private preferences file, "settings", behind a lazily made singleton, so every caller
 * reads and writes the same store; each put applies a single key in its own edit.
 */
package com.minelix.tidal.api.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences: the TIDAL session and token, and screen settings. The first
 * getInstance(Context) fixes the file; later calls return the same instance.
 */
public class SharedPrefsUtil {
    public static SharedPrefsUtil mInstance;

    public SharedPreferences mPrefs;

    public SharedPrefsUtil(Context context) {
        // The application context is kept, so the store does not hold on to the activity that
        // first asked for it.
        mPrefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefsUtil getInstance(Context context) {
        // Only the first call's context is used, and it must not be null; later contexts are
        // ignored.
        if (mInstance == null) {
            mInstance = new SharedPrefsUtil(context);
        }
        return mInstance;
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk later, so a get right after sees the new
        // value.
        mPrefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }
}
