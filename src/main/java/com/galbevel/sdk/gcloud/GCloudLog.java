package com.galbevel.sdk.gcloud;

import android.util.Log;

/**
 * The voice SDK's log: debug, info and warning lines only while debug is on, errors always.
 */
public class GCloudLog {
    private static final String TAG = "GCloud";
    private static boolean debug = false;

    public static void setDebug(boolean flag) {
        debug = flag;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
