package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.blankj.utilcode.util.ReflectUtils;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.hp.HpStub;
import com.quadania.mobileappsdk.utils.PluginUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK core and the base of every channel library. newInstance creates the channel class that
 * the config names (key config.lib.class); the game then talks to getInstance(). Results reach the
 * game's IZTListener through sendMessage: 1 login, 3 pay, 4 quit, 7 logout, 8 init, 34 real name,
 * 81 the replies of the named functions that callFunction reaches.
 */
@Keep
public abstract class IZTLibBase extends IZTLibBaseExtend {

    public static String TAG = "GiantSDK";
    public static final String CONFIG_LIB_CLASS = "config.lib.class";
    /** Hosts the network probe pings at init (NetworkRateMeasureThread, event pt.9001), separated by commas. */
    public static final String CONFIG_PING_HOSTS = "config.ping.hosts";
    private static final String FRAMEWORK_VERSION = "2.6.3";

    /**
     * Owners of the named functions after the channel class, in the order callFunction tries them.
     * They are looked up by name, so one that is not packaged is skipped.
     */
    private static final String[] FUNCTION_CLASSES = {
            "com.quadania.mobileappsdk.common.ZTService",
            "com.quadania.mobileappsdk.sdk.permission.GAPermissionManager",
            "com.quadania.mobileappsdk.common.IZTLibBaseExtend"};

    public static IZTLibBase mInstanceLib;
    private static ZTUserInfo mUserInfo;
    private static ZTPayInfo mPayInfo;

    public Activity mActivity;
    /** Device and app data gathered by PluginUtils for later reports. */
    public Map<String, Object> baseData = new HashMap<String, Object>();
    protected final ZTGameListener mGameListener = new ZTGameListener();
    private boolean mIsLandscape = true;

    /**
     * Creates the channel library the config names, for this activity. On failure it logs and
     * leaves no instance.
     */
    public static IZTLibBase newInstance(Activity activity) {
        if (getUserInfo().get(CONFIG_LIB_CLASS) == null) {
            ZTBaseUtils.loadConfig(activity);
        }
        String className = getUserInfo().get(CONFIG_LIB_CLASS);
        try {
            mInstanceLib = (IZTLibBase) Class.forName(className).newInstance();
            mInstanceLib.mActivity = activity;
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "IZTLibBase:newInstance|no channel library " + className + ": " + e);
            mInstanceLib = null;
        }
        return mInstanceLib;
    }

    public static IZTLibBase getInstance() {
        return mInstanceLib;
    }

    public static void delInstance() {
        mInstanceLib = null;
    }

    /** The SDK's key-value store: the config, the login and the role. */
    public static ZTUserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = new ZTUserInfo();
        }
        return mUserInfo;
    }

    public static ZTPayInfo getPayInfo() {
        return mPayInfo;
    }

    public static void setPayInfo(ZTPayInfo payInfo) {
        mPayInfo = payInfo;
    }

    // ---- init ----

    public void initQuadaNia(String gameId, String appName, boolean isLandscape, IZTListener listener) {
        initGASDKFront(gameId, appName, isLandscape, listener);
        initGASDKBack(gameId, appName, isLandscape);
    }

    /**
     * First half of init: the game's listener, its id and orientation.
     */
    public void initGASDKFront(String gameId, String appName, boolean isLandscape, IZTListener listener) {
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:initGASDKFront|gameId=" + gameId + ",appName=" + appName);
        mGameListener.setListener(listener);
        mIsLandscape = isLandscape;
        getUserInfo().set("game_id", gameId);
        getUserInfo().set("app_name", appName);
    }

    /**
     * Second half of init: the plugins start in the background (PluginUtils), then the channel's
     * own init, which answers with message 8.
     */
    public void initGASDKBack(String gameId, String appName, boolean isLandscape) {
        PluginUtils.doPlugin(getContext(), gameId, isLandscape);
        HpStub.Initialize(getContext());
        HpStub.OnGiantSdkFinishedInit(getFrameworkVersion(), gameId, getPlatform() + "");
        String pingHosts = getUserInfo().get(CONFIG_PING_HOSTS);
        if (!TextUtils.isEmpty(pingHosts)) {
            new NetworkRateMeasureThread(getContext(), new ArrayList<String>(Arrays.asList(pingHosts.split(",")))).start();
        }
        initGASDKChannelBack(gameId, appName, isLandscape);
    }

    public void initGASDKChannelBack(String gameId, String appName, boolean isLandscape) {
    }

    // ---- account ----

    public void loginQuadaNia(String gameId, String appName, boolean isAutoLogin) {
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:loginQuadaNia|autoLogin=" + isAutoLogin);
    }

    /** Logged in once the account server has given an accid. */
    public boolean isLogined() {
        return !TextUtils.isEmpty(getUserInfo().get("accid"));
    }

    /**
     * Logs the account out and tells the game (message 7), which then shows its login again.
     */
    public void switchAccountQuadaNia() {
        for (String key : new String[]{"accid", "token", "sign", "entity"}) {
            getUserInfo().set(key, null);
        }
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(7, msg);
    }

    public boolean isHasSwitchAccountQuadaNia() {
        return false;
    }

    public boolean isHasCenterQuadaNia() {
        return false;
    }

    public void enterCenterQuadaNia() {
    }

    public boolean isHasRealNameAuth() {
        return false;
    }

    public void realNameAuth() {
    }

    public GiantUserInfo getLoginUserInfo() {
        return new GiantUserInfo(getUserInfo().get("entity"), getUserInfo().get("sign"));
    }

    public void saveZoneId(String uid, String gameId, String areaId) {
        getUserInfo().set("zoneId", areaId);
    }

    // ---- pay ----

    /**
     * Keeps the order and hands it to the channel's postPayQuadaNia; the result comes as message 3.
     */
    public boolean payQuadaNia(ZTPayInfo payInfo) {
        setPayInfo(payInfo);
        convertPayParams(payInfo);
        postPayQuadaNia();
        return true;
    }

    /**
     * Fills what the game leaves out of the order: an order id of its own, unique for each pay, and from the user
     * info the game id, zone and role name.
     */
    public ZTPayInfo convertPayParams(ZTPayInfo payInfo) {
        if (TextUtils.isEmpty(payInfo.getOrderId())) {
            payInfo.setOrderId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (TextUtils.isEmpty(payInfo.getGameId())) {
            payInfo.setGameId(getUserInfo().get("game_id"));
        }
        if (TextUtils.isEmpty(payInfo.getZoneId())) {
            payInfo.setZoneId(getUserInfo().get("zoneId"));
        }
        if (TextUtils.isEmpty(payInfo.getCharName())) {
            payInfo.setCharName(getUserInfo().get("charname"));
        }
        return payInfo;
    }

    protected void postPayQuadaNia() {
    }

    // ---- role and event reports ----

    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, null);
    }

    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> extras) {
        saveRole(roleId, roleName, roleLevel, zoneId, zoneName);
    }

    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, null);
    }

    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> extras) {
        saveRole(roleId, roleName, roleLevel, zoneId, zoneName);
    }

    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, int level) {
        roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, String.valueOf(level), null);
    }

    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, Map<String, Object> extras) {
        saveRole(roleId, roleName, level, zoneId, zoneName);
    }

    private void saveRole(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        getUserInfo().set("charid", roleId);
        getUserInfo().set("charname", roleName);
        getUserInfo().set("charlevel", roleLevel);
        getUserInfo().set("zoneId", zoneId);
        getUserInfo().set("zoneName", zoneName);
    }

    /**
     * A data event: eventParam names it (for example pt.2001), paramVal is its JSON. eventId only
     * names the caller in the log. Sent through the data SDK; without it the event is only logged.
     */
    public void onGAEvent(String eventId, String eventParam, String paramVal, int paramType, boolean recordSysinfo) {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:onGAEvent|" + eventId + "|" + eventParam + "|" + paramVal);
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", getContext())
                    .method("event", eventParam, paramVal, paramType, recordSysinfo);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:onGAEvent|no data plugin: " + e.getMessage());
        }
    }

    // ---- quit and lifecycle ----

    public boolean isHasQuitDialog() {
        return false;
    }

    /** Without a channel exit dialog the game just quits (message 4). */
    public void quitQuadaNia() {
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(4, msg);
    }

    public void destroyQuadaNia() {
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:destroyQuadaNia");
        HpStub.OnDestroy();
    }

    public void onResumeQuadaNia() {
        HpStub.OnResume();
    }

    public void onPauseQuadaNia() {
        HpStub.OnPause();
    }

    public void onStartQuadaNia() {
        HpStub.OnStart();
    }

    public void onStopQuadaNia() {
        HpStub.OnStop();
    }

    public void onRestartQuadaNia() {
        HpStub.OnRestart();
    }

    public void onNewIntentQuadaNia(Intent intent) {
    }

    public void onConfigurationChangedQuadaNia(Configuration newConfig) {
    }

    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    // ---- messages and named functions ----

    /**
     * Delivers a result to the game's listener: onFinished(what, errcode, the message's JSON).
     */
    public void sendMessage(int what, ZTMessage msg) {
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:sendMessage|what=" + what + "," + msg);
        mGameListener.onFinished(what, msg.errcode, msg.getJson_obj());
    }

    /**
     * Runs the public static function of that name that takes one Map: first on the channel class,
     * then on the classes of FUNCTION_CLASSES. Returns its result as text, or null.
     */
    public String callFunction(String name, Map<String, String> map) {
        List<Class<?>> owners = new ArrayList<Class<?>>();
        for (Class<?> c = getClass(); c != IZTLibBase.class; c = c.getSuperclass()) {
            owners.add(c);
        }
        for (String className : FUNCTION_CLASSES) {
            try {
                owners.add(Class.forName(className));
            } catch (ClassNotFoundException ignore) {
            }
        }
        for (Class<?> owner : owners) {
            Method method;
            try {
                method = owner.getDeclaredMethod(name, Map.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())) {
                continue;
            }
            GiantSDKLog.getInstance().i(TAG, "IZTLibBase:callFunction|" + owner.getSimpleName() + "." + name + " " + map);
            try {
                Object result = method.invoke(null, map);
                return result == null ? null : String.valueOf(result);
            } catch (InvocationTargetException e) {
                GiantSDKLog.getInstance().e(TAG, "IZTLibBase:callFunction|" + name + " failed: " + e.getCause());
            } catch (IllegalAccessException e) {
                GiantSDKLog.getInstance().e(TAG, "IZTLibBase:callFunction|" + name + ": " + e);
            }
            return null;
        }
        GiantSDKLog.getInstance().e(TAG, "IZTLibBase:callFunction|no function " + name);
        return null;
    }

    /**
     * Opens the url in the SDK's web page.
     */
    public void openBaseWeb(String url) {
        Intent intent = new Intent();
        intent.setClassName(getContext(), "com.quadania.mobileappsdk.webview.GAWebActivity");
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

    // ---- facts ----

    public Activity getActivity() {
        return mActivity;
    }

    /** The game's activity. */
    public Context getContext() {
        return mActivity;
    }

    public boolean isLandscape() {
        return mIsLandscape;
    }

    /** Debug logs and plugins follow the app's debuggable flag. */
    public boolean getDebugMode() {
        return mActivity != null && (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The channel id: config.channel_id, or 0. */
    public int getPlatform() {
        try {
            return Integer.parseInt(getUserInfo().get("config.channel_id"));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The channel library's name, sent as adapter to the account server. */
    public String getAdapter() {
        return "";
    }

    public String getChannelSDKVersion() {
        return "";
    }

    public String getFrameworkVersion() {
        return FRAMEWORK_VERSION;
    }
}
