/*
 * Stand-in for Tencent XG push's XGPushManager (outside code and push servers not served here). Compile level for
 * now: only the members AndroidLocalNotification calls.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

    public static void registerPush(Context context) {
        Log.i("XGPushManager", "registerPush " + context.getPackageName());
    }

    public static void clearLocalNotifications(Context context) {
    }

    public static void addLocalNotification(Context context, XGLocalMessage msg) {
    }
}
