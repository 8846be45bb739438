/*
 * Static helpers over one private SharedPreferences file named "yutuapp". Every call looks the
 * file up again from the given Context, so any Context of the app reaches the same values.
 */
package com.example.administrator.yutuapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings (auto-login and search history) in one preferences file.
 */
public class SharedPrefsUtil {
    private static final String PREFS_NAME = "yutuapp";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, boolean value) {
        // commit() writes synchronously before returning, so a read right after, even from another
        // screen, already sees the value.
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putValue(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        // Both getters return defValue when the key has never been written.
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static String getValue(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }
}
