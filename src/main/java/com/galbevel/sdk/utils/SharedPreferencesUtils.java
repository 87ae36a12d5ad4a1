/*
 * Saves and reads settings in one private preferences file named "GCloud".
 */
package com.galbevel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The voice SDK's settings: an Integer value (or default) is kept as an int, anything else as a
 * string.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "GCloud";

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Android treats putString with a null value as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but the new value is visible to getParam at
        // once.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default's type picks the getter, so an int setting must be read with an Integer
        // default; any other default must be a String or null.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }
}
