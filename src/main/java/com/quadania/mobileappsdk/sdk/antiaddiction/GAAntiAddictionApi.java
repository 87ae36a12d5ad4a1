package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * Shows the anti-addiction screens: the force dialog for the rule and real-name types, the web
 * page fcm/&lt;type&gt;.html for any other type.
 */
@Keep
public class GAAntiAddictionApi {
    /**
     * True while one of the SDK's blocking dialogs (anti-addiction, privacy) is up; their dismiss
     * clears it.
     */
    public static boolean isShowing = false;
    /**
     * The play time the anti-addiction pages show (their URL's "duration").
     */
    public static int duration = 0;
    private static final GAAntiAddictionApi INSTANCE = new GAAntiAddictionApi();

    public static GAAntiAddictionApi getInstance() {
        return INSTANCE;
    }

    /**
     * Types 3, 8, 13 and 18 (the minors' hours) and 12 (real name first) are the force dialog's;
     * nothing is shown while another of these dialogs is up.
     */
    public void gotoAntiAddictionView(Context context, int type) {
        if (isShowing) {
            return;
        }
        if (type == 3 || type == 8 || type == 12 || type == 13 || type == 18) {
            GAAntiAddictionForceDialog dialog = new GAAntiAddictionForceDialog(context);
            dialog.setType(type);
            dialog.show();
        } else {
            GAAntiAddictionH5Dialog dialog = new GAAntiAddictionH5Dialog(context);
            dialog.setType(type);
            dialog.show();
        }
        isShowing = true;
    }
}
