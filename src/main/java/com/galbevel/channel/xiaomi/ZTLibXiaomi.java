/*
 * Connects the game-side IZTLibBase channel calls to the MiCommplatform SDK and reports every
 * outcome back through numbered sendMessage calls. Initialization runs a reflective DRM check,
 * records the game id, calls onUserAgreed and sends message 8. Login calls miLogin and passes a
 * successful uid and session id to the game listener for account conversion; failures go out as
 * message 1. The role login, creation and level-up calls store the role and zone in getUserInfo
 * and submit them to the SDK. Payment reads those same stored values back, so one of these role
 * calls should come before postPayQuadaNia for the pay bundle to carry role data.
 */
package com.galbevel.channel.xiaomi;

import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTSDK;
import com.blankj.utilcode.util.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

public class ZTLibXiaomi extends IZTLibBase {

    /**
     * Set only in init and read only by postPayQuadaNia, where the value "5199" turns on the extra
     * product fields; it stays null until init has run.
     */
    private String game_id;

    @Override
    public void initGASDKChannelBack(String gameId, String appName, boolean isLandscape) {
        super.initGASDKChannelBack(gameId, appName, isLandscape);

        // The DRM class is loaded by name through ReflectUtils. Any Throwable, such as the class
        // being absent or check failing, is only logged, and initialization continues.
        try {
            ReflectUtils dxshHWUtil = ReflectUtils.reflect("com.galbevel.channel.xiaomi.drm.XMDRM").newInstance();

            dxshHWUtil.method("check", IZTLibBase.getInstance().getActivity());
        } catch (Throwable throwable) {
            Log.e("HWFRMCheck", "XMDRM throwable" + throwable.getMessage());
        }

        // If init throws, it is called exactly once more. An exception from that second attempt is
        // not caught here and propagates to the caller.
        try{
            init(gameId);
        }catch (Exception e){
            Log.i("ZTLibUC-init", "initQuadaNia Exception：" + e.getMessage());
            init(gameId);
        }
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandscape, IZTListener listener) {
        super.initQuadaNia(gameId, appName, isLandscape, listener);
    }

    private void init(String gameId) {
        // Stored before any SDK call so that postPayQuadaNia can read it even if a later step
        // throws.
        game_id = gameId;
        // Message 8 with errcode 0 is sent only after onUserAgreed returns. If onUserAgreed
        // throws, no message goes out and the caller's single retry runs.
        MiCommplatform.getInstance().onUserAgreed(mActivity);
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(8,msg);
    }

    @Override
    public void loginQuadaNia(String gameId, String appName, boolean isAutoLogin) {
        super.loginQuadaNia(gameId, appName, isAutoLogin);
        // After the base class handling, this goes straight to miLogin through
        // showPrivacyNotGameCall.
        showPrivacyNotGameCall();
    }

    private void login() {
        try {
            MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, MiAccountInfo account) {
                    // Java chooses the case by value, not by position, so default handles only
                    // codes other than 0, -18006, -102 and -12, even though it is written second.
                    // Every non-zero code sends message 1 with errcode -1, the raw code under
                    // msgcode and a msg text that differs by case.
                    switch (code) {
                        case 0:
                            //来自小米服务器端的用户信息初始化成功
                            final String uid = String.valueOf(account.getUid());
                            final String token = account.getSessionId();
                            // converAccount runs on the activity's UI thread rather than inside
                            // the SDK callback.
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    converAccount(uid, token);
                                }
                            });
                            break;
                        default:
                            //登录失败
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = -1;
                            msg.put("msgcode", code);
                            msg.put("msg", "unknow");
                            sendMessage(1, msg);
                            break;
                        case -18006:
                            //登录已经执行，不能重复登录
                            ZTMessage repeatMsg = new ZTMessage();
                            repeatMsg.errcode = -1;
                            repeatMsg.put("msgcode", code);
                            repeatMsg.put("msg", "logining");
                            sendMessage(1, repeatMsg);
                            break;
                        case -102:
                            ZTMessage failMsg = new ZTMessage();
                            failMsg.errcode = -1;
                            failMsg.put("msgcode", code);
                            failMsg.put("msg", "");
                            sendMessage(1, failMsg);
                            break;
                        case -12:
                            //用户取消登录
                            ZTMessage cancelMsg = new ZTMessage();
                            cancelMsg.errcode = -1;
                            cancelMsg.put("msgcode", code);
                            cancelMsg.put("msg", "login cancel");
                            sendMessage(1, cancelMsg);
                            break;
                    }
                }
            });
        } catch (Throwable throwable) {
            // A Throwable from miLogin itself is only logged. No message 1 is sent in that case,
            // so the game receives no login result.
            Log.d("giant", "login: " + throwable.getMessage());
        }
    }

    @Override
    protected void postPayQuadaNia() {

        ZTPayInfo info = getPayInfo();

        MiBuyInfo miBuy = new MiBuyInfo();
        miBuy.setCpOrderId(info.getOrderId());
        miBuy.setCpUserInfo(info.getExtra());
        // The amount is divided by 100 before it is passed on; for example, an order amount of 600
        // is sent as 6.
        miBuy.setAmount(info.getAmount()/100);
        if("5199".equals(game_id)){//该游戏额外传商品编码和数量
            miBuy.setProductCode(info.getProductId());
            miBuy.setCount(1);
        }

        // These role fields are whatever the last loginOk, createRole or roleLevelUp call stored
        // in getUserInfo under charid, charname, zoneName and charlevel.
        String roleid = getUserInfo().get("charid");
        Bundle mBundle = new Bundle();
        String rolename = getUserInfo().get("charname");
        String roleservername = getUserInfo().get("zoneName");
        String rolelevel = getUserInfo().get("charlevel");

        // Balance, vip and party name are always sent empty. Only level, role name, role id and
        // server name carry data.
        mBundle.putString("balance", "");//角色游戏币余额
        mBundle.putString("vip", "");//角色vip等级
        mBundle.putString("lv", rolelevel);//角色等级
        mBundle.putString("partyName", "");//角色所在帮派
        mBundle.putString("roleName", rolename);//角色名称
        mBundle.putString("roleId", roleid);//角色ID
        mBundle.putString("serverName", roleservername);//服务器名称
        miBuy.setExtraInfo(mBundle);

        try {
            MiCommplatform.getInstance().miUniPay(mActivity, miBuy, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int arg0) {

                    ZTGiantCommonUtils.ZTLog.d("支付finishPayProcess ： " + arg0);
                    ZTMessage msg = new ZTMessage();

                    // Code 0 maps to errcode 0 and -18006 maps to errcode 1. Every other code,
                    // including -18003 and -18004, maps to -1. Each callback sends exactly one
                    // message 3.
                    switch (arg0) {
                        case 0:
                            msg.errcode = 0;
                            break;
                        case -18003:
                            msg.errcode = -1;
                            break;
                        case -18004:
                            msg.errcode = -1;
                            break;
                        case -18006:
                            msg.errcode = 1;
                            break;
                        default:
                            msg.errcode = -1;
                    }
                    sendMessage(3, msg);
                }
            });
        } catch (Exception e){
            // If miUniPay throws an Exception, message 3 is still sent with errcode -1, so the
            // game gets a pay result on that path too.
            e.printStackTrace();
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            sendMessage(3, msg);
        }
    }

    /**
     * Builds an account map (openid from the uid, token from the session id) and a control map
     * with account set to true. Both go to the game listener's convertAccount together with this
     * adapter. The completion callback passed here does nothing.
     */
    private void converAccount(final String uid,final String token){
        Map<String, Boolean> control = new HashMap<String, Boolean>();
        control.put("account", true);

        Map<String, Object> account = new HashMap<String, Object>();
        account.put("openid", uid);
        account.put("token", token);
        mGameListener.convertAccount(mActivity, ZTLibXiaomi.this, account, control, new ZTConvertSimple() {
            @Override
            public void onSuccess(ZTSDK ztsdk, IZTLibBase iztLibBase) {

            }
        });

    }

    @Override
    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        // Delegates to the six-argument form with null extras, so the same keys are stored and
        // submitData runs.
        loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, null);
    }

    /**
     * The role is stored under charid, charname and charlevel, the zone under zoneId and zoneName. A
     * failure while storing is ignored and submitData still runs.
     */
    @Override
    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> extras) {
        try{
            getUserInfo().set("charid", roleId);
            getUserInfo().set("charname", roleName);
            getUserInfo().set("charlevel", roleLevel);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        }catch (Throwable t){}
        submitData();
    }

    @Override
    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        // Delegates to the six-argument form with null extras.
        createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, null);
    }

    @Override
    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> extras) {
        try{
            getUserInfo().set("charid", roleId);
            getUserInfo().set("charname", roleName);
            getUserInfo().set("charlevel", roleLevel);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        }catch (Throwable t){}
        submitData();
    }

    @Override
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, int level) {
        // The int level is turned into a string before delegating; for example, 12 becomes "12".
        // Extras are passed as null.
        roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, String.valueOf(level), null);
    }

    /**
     * Unlike loginOk and createRole, the level comes last here, after the zone; it is stored
     * under the same keys.
     */
    @Override
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, Map<String, Object> extras) {
        try{
            getUserInfo().set("charid", roleId);
            getUserInfo().set("charname", roleName);
            getUserInfo().set("charlevel", level);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        }catch (Throwable t){}
        submitData();
    }

    /**
     * Reads every value back from getUserInfo, so it reports what the last role call stored. The
     * server fields and the zone fields are both filled from the same zoneId and zoneName, so the
     * SDK receives identical server and zone values.
     */
    public void submitData() {
        RoleData data = new RoleData();
        data.setLevel(getUserInfo().get("charlevel"));//角色等级
        data.setRoleId(getUserInfo().get("charid"));//角色ID
        data.setRoleName(getUserInfo().get("charname"));//角色名
        data.setServerId(getUserInfo().get("zoneId"));//服务器ID
        data.setServerName(getUserInfo().get("zoneName"));//服务器名
        data.setZoneId(getUserInfo().get("zoneId"));//角色所在分区ID
        data.setZoneName(getUserInfo().get("zoneName"));//角色所在分区名

        MiCommplatform.getInstance().submitRoleData(mActivity, data);


    }

    @Override
    public void quitQuadaNia() {
        //在游戏退出的时候，会调用的退出板
        try {
            // An Exception from miAppExit is swallowed, and in that case nothing is sent to the
            // game.
            MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
                @Override
                public void onExit(int code) {
                    Log.e("errorCode===",code+"");
                    // Only this code quits (message 4 to the game, then the process ends); any other
                    // code leaves the game running.
                    if (code == 10001) {//小米确认用户真的退出
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 0;
                        sendMessage(4, msg);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void destroyQuadaNia() {
        super.destroyQuadaNia();
        try {
            // A fresh instance is created through reflection, separate from the one used for check
            // during initialization. Any Throwable is logged and ignored, after the base class
            // teardown has already run.
            ReflectUtils dxshHWUtil = ReflectUtils.reflect("com.galbevel.channel.xiaomi.drm.XMDRM").newInstance();
            dxshHWUtil.method("onDestroy");
        } catch (Throwable throwable) {
            Log.e("HWFRMCheck", "XMDRM onDestroy throwable" + throwable.getMessage());
        }
    }

    /**
     * Runs login directly without any other step.
     */
    private void showPrivacyNotGameCall() {
        login();
    }

    /**
     * Compares the resource string gasdk_base_string_enter_privacy_rule_url with a fixed page
     * address and opens the first of two fixed privacy pages on a match, or the second otherwise.
     * Because equals is called on the constant literal, a null lookup result also selects the
     * second page.
     */
    public static void openPrivacyPolicy(Map<String, String> extras) {
        String url = "";
        if ("https://support.studio.example/entry-dark.html".equals(ResourceUtil.getStringForResName(IZTLibBase.getInstance().getContext(), "gasdk_base_string_enter_privacy_rule_url"))) {
            url = "https://support.studio.example/channel-privacy-dark.html";
        } else {
            url = "https://support.studio.example/channel-privacy-light.html";
        }
        IZTLibBase.getInstance().openBaseWeb(url);
    }

    /**
     * Uses the same resource comparison as openPrivacyPolicy, choosing between two fixed license
     * pages.
     */
    public static void openUserPolicy(Map<String, String> extras) {
        String url = "";
        if ("https://support.studio.example/entry-dark.html".equals(ResourceUtil.getStringForResName(IZTLibBase.getInstance().getContext(), "gasdk_base_string_enter_privacy_rule_url"))) {
            url = "https://support.studio.example/channel-license-dark.html";
        } else {
            url = "https://support.studio.example/channel-license-light.html";
        }
        IZTLibBase.getInstance().openBaseWeb(url);
    }

    @Override
    public String getAdapter() {
        return "xiaomi";
    }

    @Override
    public int getPlatform() {
        //渠道的id，小米的id为28
        return 28;
    }

    @Override
    public boolean isHasQuitDialog() {
        //是否有自己的退出弹板
        return true;
    }

}
