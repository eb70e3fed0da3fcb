/*
 * Reads and writes Boolean and String values in the private preferences file wtzj. set stores
 * anything that is not a Boolean as its String.valueOf text.
 */
package com.branolin.wtzj.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "wtzj";

    // Booleans and Strings (all the app stores): returns a value of the default's type.
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Any default that is not a Boolean goes to getString, so a null default gives null for a
        // missing key.
        return sp.getString(key, (String) defaultValue);
    }

    public static void set(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but a following get sees the new value at once.
        editor.apply();
    }
}
