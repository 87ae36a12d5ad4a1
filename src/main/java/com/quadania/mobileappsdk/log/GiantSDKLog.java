/*
 * Writes to Android's log at five levels, each with the caller's tag or the default GiantSDK tag;
 * the single-argument forms delegate to the tagged ones.
 */
package com.quadania.mobileappsdk.log;

import android.util.Log;

/**
 * The SDK's log: each level with a tag, or with the SDK's own tag.
 */
public class GiantSDKLog {

    private static final String TAG = "GiantSDK";

    private static final GiantSDKLog instance = new GiantSDKLog();

    public static GiantSDKLog getInstance() {
        return instance;
    }

    public void v(String msg) {
        v(TAG, msg);
    }

    public void d(String msg) {
        d(TAG, msg);
    }

    public void i(String msg) {
        i(TAG, msg);
    }

    public void w(String msg) {
        w(TAG, msg);
    }

    public void e(String msg) {
        e(TAG, msg);
    }

    public void v(String tag, String msg) {
        // Each level passes the message through String.valueOf, so a null message is logged as
        // "null" instead of reaching Log as null.
        Log.v(tag, String.valueOf(msg));
    }

    public void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
