/*
 * Wraps one private SharedPreferences file for string and boolean values.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one preference file, named by the caller.
 */
public class SharePreferenceUtil {
    private final SharedPreferences sp;

    public SharePreferenceUtil(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void saveSharedPreferences(String key, String value) {
        // commit writes synchronously on the calling thread and returns only after the value is
        // stored; its boolean result is ignored here and in the other writers.
        sp.edit().putString(key, value).commit();
    }

    public void saveSharedPreferences(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /** null when the key is absent. */
    public String loadStringSharedPreference(String key) {
        return sp.getString(key, null);
    }

    public boolean loadBooleanSharedPreference(String key) {
        // An absent key reads as false.
        return sp.getBoolean(key, false);
    }

    public void removeKey(String key) {
        // Removing a key that is not present leaves the file unchanged.
        sp.edit().remove(key).commit();
    }
}
