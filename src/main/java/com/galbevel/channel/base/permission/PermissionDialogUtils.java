/*
 * Decides, before any system prompt, whether to ask for phone-state and external-storage
 * permissions, and how. Each entry point checks what is already granted. It then uses
 * shouldShowRequestPermissionRationale together with a shared-preferences flag to leave out
 * permissions the user appears to have refused for good, and calls PermissionDealCallBack.finish()
 * early when nothing is left to ask. Otherwise a remote user-info switch chooses between showing
 * GASDKPermissionDialog first and going straight to PermissionRequest.request. In the dialog path
 * the flag is written when the dialog closes, and every outcome handled here leads to finish().
 */
package com.galbevel.channel.base.permission;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.common.ZTUserInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialogUtils {

    /**
     * Set when the explanation dialog of the combined flow closes; both entry points read it.
     */
    public static final String HAS_REQUEST_PERMISSION = "has_request_permission";
    /**
     * Written only by the dialog path of the phone-only flow, and read only by
     * dealPermissionDialogShowPhone.
     */
    private static final String HAS_REQUEST_PHONE_PERMISSION = "has_request_phone_permission";
    private static final String TAG = "PermissionDialogUtils";

    /**
     * Eagerly created singleton; callers reach both flows through getInstance().
     */
    private static final PermissionDialogUtils instance = new PermissionDialogUtils();

    private PermissionDialogUtils(){

    }

    public static PermissionDialogUtils getInstance() {
        return instance;
    }

    public interface PermissionDealCallBack{
        void finish();
    }

    public void dealPermissionDialogShow(final Activity activity, final PermissionDealCallBack callBack){
        Log.d(TAG,"dealPermissionDialogShow");
        boolean hasWriteOrReadPermission = PermissionRequestUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasPhonePermission = PermissionRequestUtils.isGranted(Manifest.permission.READ_PHONE_STATE);
        // Needed because the rationale check returns false both for a permission never asked for
        // and for one refused permanently; this flag tells the two apart.
        boolean hasRequestPermission = ZTSharedPrefs.getBoolean(IZTLibBase.getInstance().getContext(), HAS_REQUEST_PERMISSION);
        final List<String> permissionsList = new ArrayList<>();
        if (hasWriteOrReadPermission && hasPhonePermission) {
            Log.d(TAG,"dealPermissionDialogShow,has two permission");
            callBack.finish();
            return;
        }

        if(!hasPhonePermission){
            // The rationale check is true after an earlier plain denial. A missing permission is
            // skipped only when the rationale is false and a request is already on record.
            boolean allowRequestPhone = activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            Log.d(TAG,"dealPermissionDialogShow, isAllowRequest PhoneState:" + allowRequestPhone);
            if(allowRequestPhone || !hasRequestPermission){
                Log.d(TAG,"dealPermissionDialogShow, add read phone");
                // Codes added here are matched by the dialog against its resource keys, and their
                // order here is the order shown.
                permissionsList.add("201");
            }
        }
        if(!hasWriteOrReadPermission){
            boolean allowRequestSD = activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Log.d(TAG,"dealPermissionDialogShow, isAllowRequest SD:" + allowRequestSD);
            if(allowRequestSD || !hasRequestPermission){
                Log.d(TAG,"dealPermissionDialogShow, add sd");
                permissionsList.add("202");
            }
        }
        // Every missing permission looks permanently refused, so no prompt is shown and the caller
        // simply continues.
        if(permissionsList.size() == 0){
            Log.d(TAG,"dealPermissionDialogShow, refuse two always");
            callBack.finish();
            return;
        }
        // Defaults to 0, so a failed user-info lookup goes straight to the system request without
        // the custom dialog.
        String permission_switch = "0";
        try {
            ZTUserInfo userInfo = IZTLibBase.getUserInfo();
            permission_switch = userInfo.get("config.permission.switch");
        } catch (Throwable ignore) {
        }

        Log.i("Permissions", "PermissionUtils:permission_switch-" + permission_switch);
        if(!TextUtils.isEmpty(permission_switch) && "1".equals(permission_switch)){
            //1:开启自定义申请权限弹框/0:关闭自定义申请权限弹框
            String[] permissionToShow = new String[permissionsList.size()];
            permissionsList.toArray(permissionToShow);
            // The callback runs on confirm, and also immediately from show() when none of the
            // codes matches a resource key, so the flag and the system request follow in both
            // cases.
            new GASDKPermissionDialog(activity, permissionToShow).setDialogCallback(new GASDKPermissionDialog.PermissionDialogCallback() {
                @Override
                public void onClickConfirmBtn() {
                    Log.d(TAG,"dealPermissionDialogShow, onClickConfirmBtn");
                    // Recorded before the system request, so a later call treats a false rationale
                    // as a permanent refusal.
                    ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(),HAS_REQUEST_PERMISSION,true);
                    // Both permissions are requested even if only one was missing or listed in the
                    // dialog; finish() is called from both the granted and the denied listener.
                    PermissionRequest.request(
                            new PermissionRequest.OnPermissionGrantedListener() {
                                @Override
                                public void onPermissionGranted() {
                                    Log.d(TAG,"dealPermissionDialogShow, onPermissionGranted");
                                    callBack.finish();
                                }
                            },
                            new PermissionRequest.OnPermissionDeniedListener() {
                                @Override
                                public void onPermissionDenied() {
                                    Log.d(TAG,"dealPermissionDialogShow, onPermissionDenied");
                                    callBack.finish();
                                }
                            },
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }).show();
        }else{
            // No flag is written on this path, so unless one was recorded earlier, later calls
            // keep adding the missing permissions whatever the rationale says.
            PermissionRequest.request(
                    new PermissionRequest.OnPermissionGrantedListener() {
                        @Override
                        public void onPermissionGranted() {
                            Log.d(TAG,"dealPermissionDialogShow, onPermissionGranted");
                            callBack.finish();
                        }
                    },
                    new PermissionRequest.OnPermissionDeniedListener() {
                        @Override
                        public void onPermissionDenied() {
                            Log.d(TAG,"dealPermissionDialogShow, onPermissionDenied");
                            callBack.finish();
                        }
                    },
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Same flow as dealPermissionDialogShow, limited to phone state. A request recorded by
     * dealPermissionDialogShow counts here too; this one is recorded apart, so that storage is
     * still asked for there.
     */
    public void dealPermissionDialogShowPhone(final Activity activity, final PermissionDealCallBack callBack){
        Log.d(TAG,"dealPermissionDialogShow");
        // Example: on API 29 this returns at once, while on API 28 the phone-state flow below
        // runs.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            //API 28 以上不请求电话状态权限
            callBack.finish();
            return;
        }
        boolean hasPhonePermission = PermissionRequestUtils.isGranted(Manifest.permission.READ_PHONE_STATE);
        // The two flags are combined with OR; only when both are false is a false rationale still
        // read as never asked.
        boolean hasRequestPermission = ZTSharedPrefs.getBoolean(IZTLibBase.getInstance().getContext(), HAS_REQUEST_PERMISSION)
                || ZTSharedPrefs.getBoolean(IZTLibBase.getInstance().getContext(), HAS_REQUEST_PHONE_PERMISSION);
        final List<String> permissionsList = new ArrayList<>();
        // Only one permission is involved here, so its grant alone ends the flow.
        if (hasPhonePermission) {
            Log.d(TAG,"dealPermissionDialogShow,has two permission");
            callBack.finish();
            return;
        }

        boolean allowRequestPhone = activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
        Log.d(TAG,"dealPermissionDialogShow, isAllowRequest PhoneState:" + allowRequestPhone);
        if(allowRequestPhone || !hasRequestPermission){
            Log.d(TAG,"dealPermissionDialogShow, add read phone");
            permissionsList.add("201");
        }
        // Empty only when phone state looks permanently refused.
        if(permissionsList.size() == 0){
            Log.d(TAG,"dealPermissionDialogShow, refuse two always");
            callBack.finish();
            return;
        }
        // Same switch key and default as the combined flow, so a failed lookup again skips the
        // custom dialog.
        String permission_switch = "0";
        try {
            ZTUserInfo userInfo = IZTLibBase.getUserInfo();
            permission_switch = userInfo.get("config.permission.switch");
        } catch (Throwable ignore) {
        }

        Log.i("Permissions", "PermissionUtils:permission_switch-" + permission_switch);
        if(!TextUtils.isEmpty(permission_switch) && "1".equals(permission_switch)){
            //1:开启自定义申请权限弹框/0:关闭自定义申请权限弹框
            String[] permissionToShow = new String[permissionsList.size()];
            permissionsList.toArray(permissionToShow);
            new GASDKPermissionDialog(activity, permissionToShow).setDialogCallback(new GASDKPermissionDialog.PermissionDialogCallback() {
                @Override
                public void onClickConfirmBtn() {
                    Log.d(TAG,"dealPermissionDialogShow, onClickConfirmBtn");
                    // Written before requesting, as in the combined flow; the request below covers
                    // phone state only.
                    ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(),HAS_REQUEST_PHONE_PERMISSION,true);
                    PermissionRequest.request(
                            new PermissionRequest.OnPermissionGrantedListener() {
                                @Override
                                public void onPermissionGranted() {
                                    Log.d(TAG,"dealPermissionDialogShow, onPermissionGranted");
                                    callBack.finish();
                                }
                            },
                            new PermissionRequest.OnPermissionDeniedListener() {
                                @Override
                                public void onPermissionDenied() {
                                    Log.d(TAG,"dealPermissionDialogShow, onPermissionDenied");
                                    callBack.finish();
                                }
                            },
                            Manifest.permission.READ_PHONE_STATE);
                }
            }).show();
        }else{
            // No flag is written on this path, so unless one was recorded earlier, later calls
            // keep adding phone state whatever the rationale says.
            PermissionRequest.request(
                    new PermissionRequest.OnPermissionGrantedListener() {
                        @Override
                        public void onPermissionGranted() {
                            Log.d(TAG,"dealPermissionDialogShow, onPermissionGranted");
                            callBack.finish();
                        }
                    },
                    new PermissionRequest.OnPermissionDeniedListener() {
                        @Override
                        public void onPermissionDenied() {
                            Log.d(TAG,"dealPermissionDialogShow, onPermissionDenied");
                            callBack.finish();
                        }
                    },
                    Manifest.permission.READ_PHONE_STATE);
        }
    }

}
