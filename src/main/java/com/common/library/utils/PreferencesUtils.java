/*
 * Reads and writes one private preferences file named after the app's package; objects are stored
 * as JSON text through GsonUtils, so putObject and getObject pair by key.
 */
package com.common.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences; objects are kept as JSON.
 */
public class PreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Null when the key has never been stored or has been cleared.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to storage at once, on the calling thread.
        prefs(context).edit().putString(key, value).commit();
    }

    public static Object getObject(Context context, String key, Class<?> c) {
        // A missing key gives null here, because GsonUtils.fromJson returns null for null input.
        return GsonUtils.fromJson(getString(context, key), c);
    }

    public static void putObject(Context context, String key, Object value) {
        putString(context, key, GsonUtils.toJson(value));
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
