package com.galbevel.channel;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** What the app has logged (Robolectric's log). */
public final class Logs {

    /** Whether a line starting with the text has been logged. */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until such a line is logged (10 s at most). */
    public static void await(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !logged(text); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (!logged(text)) {
            throw new AssertionError("no log " + text);
        }
    }
}
