package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts with a caller-given duration (AndroidUtilCode's ToastUtils has no such form).
 */
public class ToastUtils {

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }
}
