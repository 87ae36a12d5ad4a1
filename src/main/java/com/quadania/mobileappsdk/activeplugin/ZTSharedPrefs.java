/*
 * Static wrapper over one SharedPreferences file named after the app package, with an in-memory
 * map in front of it. Writes commit to disk synchronously and then update the map. Reads check the
 * map first and fill it on a miss. Every method is synchronized on the class, so the file handle
 * and the map are never used by two threads at once.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class ZTSharedPrefs {
	/**
	 * Opened from whichever context arrives first and reused for all later calls.
	 */
	private static SharedPreferences settings;
	/**
	 * Holds strings, integers and booleans together; the getters cast, so a key must be read with
	 * the same type it was written with, or a ClassCastException follows.
	 */
	private static Map<String, Object> preferenceMap = new HashMap<String, Object>();

	private static synchronized SharedPreferences getSharedPrefs(Context ctx) {
		if (settings == null) {
			settings = ctx.getSharedPreferences(ctx.getPackageName(),
					Context.MODE_PRIVATE);
		}

		return settings;
	}

	public static synchronized void deleteValue(Context ctx, String key) {
		// commit blocks until the change is written to disk, so calls from the main thread wait
		// for storage.
		ZTSharedPrefs.getSharedPrefs(ctx).edit().remove(key).commit();
		preferenceMap.remove(key);
	}

	public static synchronized void putPair(Context ctx, String key,
			String value) {
		ZTSharedPrefs.getSharedPrefs(ctx).edit().putString(key, value)
		.commit();
		preferenceMap.put(key, value);
	}

	public static synchronized void putPair(Context ctx, String key, int value) {
		ZTSharedPrefs.getSharedPrefs(ctx).edit().putInt(key, value).commit();
		preferenceMap.put(key, value);
	}

	public static synchronized void putPair(Context ctx, String key,
			Boolean value) {
		ZTSharedPrefs.getSharedPrefs(ctx).edit().putBoolean(key, value).commit();
		preferenceMap.put(key, value);
	}

	public static synchronized String getString(Context ctx, String key) {
		String value = "";

		if (preferenceMap.containsKey(key)) {
			value = (String)preferenceMap.get(key);
		} else {
			value = ZTSharedPrefs.getSharedPrefs(ctx).getString(key, "");
			if (value != "") {
				preferenceMap.put(key, value);
			}
		}

		return value;
	}

	public static synchronized boolean getBoolean(Context ctx, String key) {
		boolean value = false;
		if (preferenceMap.containsKey(key)) {
			value = (Boolean)preferenceMap.get(key);
		} else {
			value = ZTSharedPrefs.getSharedPrefs(ctx).getBoolean(key, false);
			// A missing key is cached as false, so later reads return the cached value without
			// going back to the file.
			preferenceMap.put(key, value);
		}

		return value;
	}

	public static synchronized int getInt(Context ctx, String key) {
		// -1 is returned for a missing key, which cannot be told apart from a stored -1.
		int value = -1;

		if (preferenceMap.containsKey(key)) {
			value = (Integer)preferenceMap.get(key);
		} else {
			value = ZTSharedPrefs.getSharedPrefs(ctx).getInt(key, -1);
			preferenceMap.put(key, value);
		}

		return value;
	}
}
