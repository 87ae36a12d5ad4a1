/*
 * handleAlertWindow saves the callback and the application context, then reports granted at once
 * when below Android M or when the permission is already held. Otherwise it shows a confirm dialog
 * whose confirm button opens the system overlay settings for this package. After confirm, the
 * outcome is decided only when onActivityResultQuadaNia sees request code 1002 and checks the
 * permission again. Cancel reports denied at once. The listener and context fields hold the state
 * from the latest handleAlertWindow call.
 */
package com.quadania.mobileappsdk.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.sdk.view.ConfirmTwoDialog;

/**
 * Asks for the draw-over-other-apps permission and reports the outcome through CallBack. The host
 * activity must pass its onActivityResult calls to onActivityResultQuadaNia.
 */
public class AlertWindowHelper {
    /**
     * Tags the settings request so its result can be told apart from other results the host
     * activity forwards.
     */
    private static final int REQUEST_CODE_OVERLAY = 1002;
    private Context context;
    private CallBack listener;

    public AlertWindowHelper() {
    }

    /**
     * Results with other request codes are ignored. The outcome comes from canDrawOverlays, and
     * resultCode and data are not read.
     */
    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OVERLAY) {
            if (canDrawOverlays()) {
                onPermissionGranted();
            } else {
                onPermissionDenied();
            }
        }
    }

    /**
     * 处理窗口权限申请逻辑
     */
    public void handleAlertWindow(Context ctx, final CallBack listener) {
        // A null or non-Activity context gives null here, and then no callback is made and the
        // fields stay unchanged.
        final Activity activity = getActivity(ctx);
        if (activity != null) {
            this.listener = listener;
            // canDrawOverlays later checks the permission against this application context.
            this.context = activity.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (canDrawOverlays()) {
                    onPermissionGranted();
                } else {
                    ConfirmTwoDialog confirmDialog = new ConfirmTwoDialog(activity, activity.getString(ResourceUtil.getStringId(activity, "gasdk_base_string_please_sure_window_permission")));
                    confirmDialog.setDialogCallback(new ConfirmTwoDialog.ConfirmDialogCallback() {
                        @Override
                        public void onClickConfirmBtn(View view) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            // The answer only comes back through onActivityResultQuadaNia with
                            // request code 1002.
                            activity.startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                        }

                        @Override
                        public void onClickCancelBtn(View view) {
                            onPermissionDenied();
                        }
                    });
                    confirmDialog.show();
                }
            } else {
                onPermissionGranted();
            }
        }
    }

    private Activity getActivity(Context ctxt) {
        Activity act = null;
        // A null context is logged; any other non-Activity context returns null without a log.
        if (ctxt == null) {
            ZTGiantCommonUtils.ZTLog.d("ZTLibCoolpad getInstance.getContext null, return");
        } else if (ctxt instanceof Activity) {
            act = (Activity) ctxt;
        }

        return act;
    }

    /**
     * Below Android M no runtime grant exists, so this reports true.
     */
    private boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * A null listener is ignored, so granting with no callback set does nothing.
     */
    private void onPermissionGranted() {
        if (listener != null) listener.onGranted();
    }

    private void onPermissionDenied() {
        if (listener != null) listener.onDenied();
    }

    public interface CallBack {
        void onGranted();

        void onDenied();
    }

}
