package com.quadania.mobileappsdk.common;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.ReflectUtils;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Glue between the SDK and the app and its optional plugins. Plugins are reached by class name,
 * so a missing one is only logged.
 */
public class ZTBaseUtils {

    public static final String CONFIG_FILE = "ztsdk_config.properties";

    private static final String PUSH = "com.quadania.mobileappsdk.xgplugin.XGPush";
    private static final String PAYMENT = "com.gasdk.gup.payment.api.PayPlatformSdk";

    /**
     * App start: the SDK config asset goes into the user info before any activity runs.
     */
    public static void initApplication(Application application) {
        loadConfig(application);
    }

    /**
     * Loads assets/ztsdk_config.properties into the user info. A missing asset is only logged.
     */
    public static void loadConfig(Context context) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            IZTLibBase.getUserInfo().putAll(properties);
        } catch (Exception e) {
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "ZTBaseUtils:loadConfig|" + e);
        }
    }

    /**
     * Starts the data SDK with the game id (PluginUtils.init); a missing data plugin throws to the caller.
     */
    public static void initDataPlugin(Context context, String gameId) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi").method("instance", context).method("init", gameId);
    }

    public static void bindAccount(String alias) {
        callPlugin(PUSH, "bindAccount", alias);
    }

    public static void addLocalNotification(Map<String, String> property) {
        callPlugin(PUSH, "addLocalNotification", property);
    }

    public static void getNoticeInfo(Map<String, String> property) {
        callPlugin(PUSH, "getNoticeInfo", property);
    }

    public static void cancelNotification(int noticeId) {
        callPlugin(PUSH, "cancelNotification", noticeId);
    }

    public static void addChatter(Map<String, String> property) {
        callPlugin("com.quadania.mobileappsdk.feishu.FeiShuGroup", "addChatter", property);
    }

    public static void getGiftInfo(Map<String, String> property) {
        callPlugin("com.quadania.mobileappsdk.gift.GiftCode", "getGiftInfo", property);
    }

    public static void getPaidList(Map<String, String> property) {
        callPlugin(PAYMENT, "getPaidList", property);
    }

    public static void querySkuDetailsAsync(Map<String, String> property) {
        callPlugin(PAYMENT, "querySkuDetailsAsync", property);
    }

    /**
     * The scheduled stats job of GAStatScheduleService, handed to the stats plugin.
     */
    public static void competitiveComparison(Context context, String gameId, String channelId) {
        callPlugin("com.quadania.mobileappsdk.dm.GAStatSDK", "competitiveComparison", context, gameId, channelId);
    }

    /**
     * plugin.getInstance().method(args); true when the plugin was there and the call returned.
     */
    private static boolean callPlugin(String className, String method, Object... args) {
        try {
            ReflectUtils.reflect(className).method("getInstance").method(method, args);
            return true;
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "ZTBaseUtils:" + method + "|no plugin " + className + ": " + e.getMessage());
            return false;
        }
    }
}
