/* Stand-in for Tencent XG push's XGPushConfig (outside code not served here): with debug on, the push stand-in logs what it does. */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    private static boolean debug;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }

    static void log(String message) {
        if (debug) {
            Log.d("XGPush", message);
        }
    }
}
