/*
 * Reads and writes strings and booleans in one private preferences file through a lazily created
 * shared instance. Each call gets the file from the given context.
 */
package com.garvirio.corelib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's key/value store: one private SharedPreferences file. An absent string reads as "".
 */
public class CLDataSharedPreferencesManager {

    private static final String PREFS_NAME = "CLDataSharedPreferences";
    public static CLDataSharedPreferencesManager mInstance;

    public static CLDataSharedPreferencesManager getInstance() {
        if (mInstance == null) {
            mInstance = new CLDataSharedPreferencesManager();
        }
        return mInstance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and writes to disk later, so a read right after
     * sees the new value.
     */
    public void setDataByKeyValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void setDataByKeyValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key gives "" rather than null; a key stored as a boolean makes getString throw
     * ClassCastException.
     */
    public String getDataByKey(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * defaultValue is only returned when the key is missing.
     */
    public boolean getDataByKey(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void deleteDataBykey(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
