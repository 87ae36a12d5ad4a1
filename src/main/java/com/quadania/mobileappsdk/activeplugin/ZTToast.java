/*
 * Shows a toast of long or short duration from any thread by posting ToastUtils.showToast onto the
 * given activity's UI thread. A null activity shows nothing and only logs the calling thread's id.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.app.Activity;
import android.widget.Toast;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ToastUtils;

public class ZTToast {

    /**
     * 长时间提示
     */
    public static void showLong(Activity activity, final String msg) {
        if (null == activity) {
            GiantSDKLog.getInstance().d("GiantActive", "ZTToast:showLong--Exception:activity is null" + " 线程id：" + Thread.currentThread().getId());
            return;
        }
        // runOnUiThread runs the toast at once when already on the UI thread and queues it
        // otherwise, so callers on worker threads can use this; activity and msg are captured by
        // the Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity, msg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 短时间提示
     */
    public static void showShort(Activity activity, final String msg) {
        if (null == activity) {
            GiantSDKLog.getInstance().d("GiantActive", "ZTToast:showShort--Exception:activity is null" + " 线程id：" + Thread.currentThread().getId());
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity, msg, Toast.LENGTH_SHORT);
            }
        });
    }

}
