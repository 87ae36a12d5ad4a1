package com.quadania.mobileappsdk.notchtools;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Full-screen and notch handling of the SDK's screens.
 */
public class ZTNotchTools {
    private static ZTNotchTools fullScreenTools;

    public static ZTNotchTools getFullScreenTools() {
        if (fullScreenTools == null) {
            fullScreenTools = new ZTNotchTools();
        }
        return fullScreenTools;
    }

    /**
     * Full screen with the status bar hidden; the content stays out of the notch area.
     */
    public void fullScreenDontUseStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
