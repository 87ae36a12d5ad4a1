/*
 * A request is built in steps: the static permission() makes an object holding the permissions,
 * and the chained rationale() and callback() store the listeners. request() then hands all three
 * to AndPermission. The listeners are read only when AndPermission calls back, so both need
 * setting before request(). AndPermission's Rationale is bridged to OnRationaleListener, whose
 * ShouldRequest answer resumes or cancels the request. Its denied list is split into the
 * permissions denied forever and all those denied.
 */
package com.galbevel.channel.base.permission;

import android.content.Context;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests in a chained form: permission(...).rationale(...).callback(...).request().
 * The request itself is AndPermission's, made from the application (Utils.getApp()).
 */
public final class PermissionRequestUtils {

    private final String[] mPermissions;
    private OnRationaleListener mOnRationaleListener;
    private FullCallback mFullCallback;

    private PermissionRequestUtils(String... permissions) {
        mPermissions = permissions;
    }

    /** True when every one of the permissions is granted. */
    public static boolean isGranted(String... permissions) {
        // Checked against the application context, so no activity is needed.
        return AndPermission.hasPermissions(Utils.getApp(), permissions);
    }

    public static PermissionRequestUtils permission(String... permissions) {
        return new PermissionRequestUtils(permissions);
    }

    public PermissionRequestUtils rationale(OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionRequestUtils callback(FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    /**
     * Asks for the permissions not yet granted. A denied permission the system will not ask for again
     * is in both lists of onDenied.
     */
    public void request() {
        // The same context builds the request and later checks, in onDenied, which permissions are
        // denied forever.
        final Context context = Utils.getApp();
        AndPermission.with(context)
                .runtime()
                .permission(mPermissions)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context c, List<String> data, final RequestExecutor executor) {
                        // The listener's answer decides: again(true) continues the request,
                        // again(false) cancels it.
                        mOnRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                            @Override
                            public void again(boolean again) {
                                if (again) {
                                    executor.execute();
                                } else {
                                    executor.cancel();
                                }
                            }
                        });
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> granted) {
                        mFullCallback.onGranted(granted);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> denied) {
                        // E.g. denied = [CAMERA, RECORD_AUDIO] with only CAMERA set never to be
                        // asked again gives deniedForever = [CAMERA], and both lists are passed
                        // on.
                        List<String> deniedForever = new ArrayList<>();
                        for (String permission : denied) {
                            if (AndPermission.hasAlwaysDeniedPermission(context, permission)) {
                                deniedForever.add(permission);
                            }
                        }
                        mFullCallback.onDenied(deniedForever, denied);
                    }
                })
                .start();
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
