package com.quadania.mobileappsdk.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.quadania.mobileappsdk.notchtools.core.NotchProperty;
import com.quadania.mobileappsdk.notchtools.core.OnNotchCallBack;

/**
 * Full-screen windows with or without the notch area (the display cutout, Android 9 and later),
 * and the notch's height as the laid-out window reports it.
 */
public class ZTNotchTools {

    private static final ZTNotchTools FULL_SCREEN_TOOLS = new ZTNotchTools();

    public static ZTNotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    /** Full screen; the content stays out of the notch area. */
    public void fullScreenDontUseStatus(Activity activity) {
        fullScreen(activity.getWindow(), false);
    }

    /**
     * Full screen with the content laid out into the notch area; once the window is laid out the
     * callback gets the notch's height (0 when the screen has none).
     */
    public void fullScreenUseStatus(Activity activity, final OnNotchCallBack callBack) {
        final View decorView = fullScreen(activity.getWindow(), true);
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onNotchPropertyCallback(new NotchProperty(notchHeight(decorView)));
                }
            }
        });
    }

    private static View fullScreen(Window window, boolean useNotch) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = useNotch
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(params);
        }
        return window.getDecorView();
    }

    /** The deepest side of the cutout, whichever edge the notch is on. */
    private static int notchHeight(View decorView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = decorView.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }
}
