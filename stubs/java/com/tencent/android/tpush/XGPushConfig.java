/* Stand-in for Tencent XG push's XGPushConfig (outside code not served here). Compile level for now: the member AndroidLocalNotification calls. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }
}
