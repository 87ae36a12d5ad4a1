/*
 * Decides whether a permission request gets an explanation dialog, and answers the request through
 * sendMsg, either directly or when the dialog is dismissed. showPermissionView reads a switch from
 * user info; when it is "1", getShowPermissions may narrow the list. That narrowing uses a
 * comma-separated cache of already-shown names, stored in shared preferences through
 * updatePermissionConfig and getPermissionConfig. An empty result is answered at once; otherwise a
 * GAPermissionDialog shows the narrowed list. getPermissions separately maps Android
 * permission-group names to code strings.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.Manifest;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

/**
 * 权限管理
 */

public class GAPermissionManager {
    public static final String UPDATE_PERMISSION_CONFIG="update_permission_config";
    public static final String CONFIG_PERMISSION_SWITCH="config.permission.switch";
    public static final String CONFIG_PERMISSION_ONCE="config.permission.once";
    private static String TAG="giant";
    /**
     * 更新权限配置信息
     */
    public static void updatePermissionConfig(String permission) {
        // Overwrites the whole stored list, so callers pass the complete new string.
        ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), UPDATE_PERMISSION_CONFIG, permission);
    }

    /**
     * 获取权限配置信息
     */


    public static String getPermissionConfig() {
        String localPer="";
        try {
            // Any failure yields the empty string, which getShowPermissions treats as a first
            // call.
            localPer = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), UPDATE_PERMISSION_CONFIG);
        } catch (Throwable e) {
        }
        return localPer;
    }

    /**
     * 显示弹窗
     */
    public static void showPermissionView(Map<String, String> data) {
        // A missing map or an empty permissions entry is answered with an empty string and no
        // dialog.
        if (data==null||TextUtils.isEmpty(data.get("permissions"))){
            sendMsg("");
            Log.e(TAG,"showPermissionView map ==null& permissions ==null");
            return;
        }
        // This is the default when the lookup throws. A null value, or any value other than "1",
        // also skips the dialog and reports the request unchanged.
        String permissionSwitch="0";
        try{
            permissionSwitch= IZTLibBase.getUserInfo().get(CONFIG_PERMISSION_SWITCH);
        }catch (Throwable e){
        }
        try{
            String originalPermissions=data.get("permissions");
            if (!TextUtils.isEmpty(permissionSwitch)&&"1".equals(permissionSwitch)){
                GiantSDKLog.getInstance().i("Permissions", "showPermissionView:originalPermissions-"+originalPermissions);
                String permissions=getShowPermissions(originalPermissions);
                GiantSDKLog.getInstance().i("Permissions", "showPermissionView:Permissions-"+permissions);
                if (TextUtils.isEmpty(permissions)){
                    sendMsg(originalPermissions);
                }else{
                    // The dialog gets the narrowed list to display, but the full request string to
                    // report on dismiss.
                    new GAPermissionDialog(IZTLibBase.getInstance().getContext(), permissions.split(","),originalPermissions).show();
                }
            }else{
                sendMsg(originalPermissions);
            }

        }catch (Throwable e){
            // A failure anywhere above, including while building or showing the dialog, is
            // answered with an empty string.
            sendMsg("");
        }
    }

    /**
     * 获取要显示的权限
     * @return
     */
    public static String getShowPermissions(String originalPermissions){
        try{
            String isOnce="1";
            try{
                isOnce= IZTLibBase.getUserInfo().get(CONFIG_PERMISSION_ONCE);
            }catch (Throwable e){
            }
            // When config.permission.once is "1", or reading it throws, the list is returned
            // untouched and every permission is shown each time. Any other value, including empty,
            // turns on the show-once mode below.
            if (TextUtils.isEmpty(isOnce)||!"1".equals(isOnce)){
                /*弹一次*/
                String[]  permissions=originalPermissions.split(",");
                //本地的权限
                String localPer=getPermissionConfig();
                // On the first show-once call, the whole request is cached and returned as is, so
                // everything is shown once.
                if(TextUtils.isEmpty(localPer)){
                    /// 没有这个缓存,首次调用
                    updatePermissionConfig(originalPermissions);
                }else{
                    StringBuilder showPer=new StringBuilder();
                    for (String per:permissions){
                        // Whole entries of the comma-separated cache are compared, so a name
                        // inside a longer cached name does not count as seen.
                        if(!Arrays.asList(localPer.split(",")).contains(per)){
                            showPer.append(per).append(",");
                        }
                    }
                    //如果显示的权限不为空 新增对应换成key

                    if(!TextUtils.isEmpty(showPer.toString())){
                        // Example: cache "a,b" and request "a,c,d" give showPer "c,d,", a new
                        // cache "c,d,a,b" and the result "c,d". A request of only "a,b" gives "".
                        // Names repeated within one request stay repeated.
                        String sum=showPer.toString()+localPer;
                        // 告诉SP里面有这个key
                        updatePermissionConfig(sum);
                        // Drops the trailing comma left by the loop.
                        originalPermissions=showPer.substring(0, showPer.length() - 1);
                    }else{
                        originalPermissions="";
                    }
                }
            }
        }catch (Throwable e){

        }
        return originalPermissions;
    }

    /**
     * Unknown group names give the four-letter text "null", not a null reference. A null key
     * throws NullPointerException from the string switch.
     */
    public static String getPermissions(String key) {
        String code = "null";
        switch (key) {
            case Manifest.permission_group.LOCATION:
                code = "200";
                break;
            case Manifest.permission_group.PHONE:
                code = "201";
                break;
            case Manifest.permission_group.STORAGE:
                code = "202";
                break;
            case Manifest.permission_group.SENSORS:
                code = "199";
                break;
            case Manifest.permission_group.CALENDAR:
                code = "203";
                break;
            case Manifest.permission_group.SMS:
                code = "204";
                break;
            case Manifest.permission_group.MICROPHONE:
                code = "205";
                break;
            case Manifest.permission_group.CAMERA:
                code = "206";
                break;
            case Manifest.permission_group.CONTACTS:
                code = "207";
                break;
        }
        return code;
    }

    /**
     * 发送回调信息
     */
    public static void sendMsg(String permissions) {
        try{
            /**
             * 对敏感权限进行通知
             * */
            JSONObject jsonObject = new JSONObject();
            // The message shape is {"type":"permissions","msg":{"permissions":permissions}} with
            // errcode 0, sent under message id 81.
            jsonObject.put("type", "permissions");
            JSONObject msgJson = new JSONObject();
            msgJson.put("permissions", permissions);
            jsonObject.put("msg", msgJson);
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = 0;
            ztMessage.setJson_obj(jsonObject);
            // Any failure while building or sending is swallowed, so callers never see an
            // exception from here.
            IZTLibBase.getInstance().sendMessage(81, ztMessage);
        }catch (Throwable e){

        }

    }
}
