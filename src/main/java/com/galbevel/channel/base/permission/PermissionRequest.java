/*
 * Wraps runtime permission requests in three request overloads that differ in how results are
 * reported: logging plus a settings-or-exit dialog, a ResultCallback, or optional granted and
 * denied listeners. The first two build an AndPermission runtime request, and the denial path of
 * the first passes the denied names on to permissionSettingOrExit. The third goes through
 * PermissionRequestUtils instead. A separate helper sends the user to the overlay-permission
 * settings screen when the app cannot draw over other apps.
 */
package com.galbevel.channel.base.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galbevel.channel.base.util.ResourceUtil;
import com.galbevel.channel.base.view.PermissionAlterDiaolgView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

public class PermissionRequest {
    /**
     * Grants are only logged, while denials are logged and then shown in a dialog that offers the
     * settings page or process exit; any exception while building or starting the request is
     * printed and swallowed.
     */
    public static void request(final Context context, String[] permissions) {
        try {
            AndPermission.with(context)
                    .runtime()
                    .permission(permissions)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            logPermission(data, 1);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            logPermission(data, 0);
                            // Runs after the denial log, so the log lists the same names the
                            // dialog then shows.
                            permissionSettingOrExit(context, data);
                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cb must be non-null, since both branches call it without a check; unlike the first overload,
     * exceptions from building or starting the request reach the caller.
     */
    public static void request(final Context context, String[] permissions, final ResultCallback cb) {
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        cb.onSuccessed();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        cb.onFail(data);
                    }
                })
                .start();
    }

    /**
     * 申请权限
     * @param gl 成功监听
     * @param dl 失败监听
     * @param permissions 权限列表
     */
    public static void request(
            final PermissionRequest.OnPermissionGrantedListener gl,
            final PermissionRequest.OnPermissionDeniedListener dl,
            String... permissions) {
        Log.d("giant", "request permission: ");
        // The rationale hook passes true to again() without showing any explanation of its own.
        PermissionRequestUtils.permission(permissions).rationale(new PermissionRequestUtils.OnRationaleListener() {
            @Override
            public void rationale(final PermissionRequestUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                shouldRequest.again(true);
            }
        }).callback(new PermissionRequestUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                // Either listener may be null, which makes that outcome a no-op.
                if (gl != null) {
                    gl.onPermissionGranted();
                }
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                // Permanently denied permissions only add an error log entry; both kinds of denial
                // end in the same dl call, so the listener cannot tell them apart.
                if (!deniedForever.isEmpty()) {
                    Log.e("PermissionHelper", "权限拒绝 onDenied");
                }
                if (dl != null) {
                    dl.onPermissionDenied();
                }
            }
        }).request();
    }

    public static void requestSettingCanDrawOverlays(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 23 (M) nothing happens, since Settings.canDrawOverlays and this settings
        // action exist only from M; if overlay drawing is already allowed nothing happens either.
        if (sdkInt >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Toast.makeText(context, "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                // From API 26 (O) the intent carries no package URI, so the general overlay
                // settings screen opens; on API 23 to 25 the package: URI points at this app's own
                // entry.
                if (sdkInt >= Build.VERSION_CODES.O) {//8.0以上
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    context.startActivity(intent);
                } else if (sdkInt >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 权限设置或者退出游戏
     */
    public static void permissionSettingOrExit(final Context context, List<String> data) {
        try {
            // The dialog body is the string resource gasdk_gup_alter_content_1 with the denied
            // permissions, turned into readable text, filled in one per line; two denied
            // permissions give two lines.
            List<String> list = Permission.transformText(context,data);
            PermissionAlterDiaolgView.create(context, null,
                    context.getString(ResourceUtil.getStringId(context,"gasdk_gup_alter_content_1"),TextUtils.join("\n", list)),
                    new PermissionAlterDiaolgView.OnAlterDialogSure() {
                        @Override
                        public void onAlterDialogSure() {
                            // Opens the app's permission settings page; what the user changes
                            // there is not reported back to any caller.
                            AndPermission.with(context).runtime().setting().start();
                        }
                    }, new PermissionAlterDiaolgView.OnAlterDialogExit() {
                        @Override
                        public void onAlterDialogExit() {
                            // Ends the whole process with status 0 rather than finishing an
                            // activity.
                            System.exit(0);
                        }
                    });
        } catch (Exception e) {
            // Failures while building the dialog are printed and swallowed, so the caller is not
            // told.
            e.printStackTrace();
        }
    }

    /**
     * type 1 marks grants and any other value marks denials; a null or empty list logs nothing.
     */
    private static void logPermission(List<String> permission, int type) {
        if (permission != null && permission.size() > 0) {
            for (String p : permission) {
                if (type == 1) {
                    Log.d("giant", "Request Permission Success : " + p);
                } else {
                    Log.d("giant", "Request Permission Denied : " + p);
                }
            }
        }
    }

    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }


    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }
}
