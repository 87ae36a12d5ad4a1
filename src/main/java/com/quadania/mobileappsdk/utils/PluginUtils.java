/*
 * Starts optional SDK plugins by looking up their classes by name through reflection. Each plugin
 * runs in its own try block, so a plugin that is missing or fails is only logged and the rest
 * still start. doPlugin runs init on a background CPU-pool thread. init starts the data, active,
 * share, push, ad and record plugins in that order, then stores the map built by getInitSDKData as
 * IZTLibBase's baseData. callfunction is a bare reflective static call whose errors reach the
 * caller.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.datasdk.data.GADCAppUnid;
import com.quadania.mobileappsdk.datasdk.data.GADCWifi;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化各个插件的工具类，插件通过反射按类名调用，缺少的插件会被跳过
 */

public class PluginUtils {

    private PluginUtils() {
    }

    /**
     *  init the plguin in a new Thread
     *
     */
    public static void doPlugin(final Context context, final String gameId, final boolean isLandscape) {
        // init catches its own exceptions, so the task normally ends in onSuccess, which cancels
        // the task and logs.
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                init(context, gameId, isLandscape);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().d("doPlugin onSuccess");
            }
        });

    }
    public static void init(final Context context, final String gameId, final boolean isLandscape) {


        try {
            // The data plugin is the only step that uses the passed context, and it is skipped
            // without a log when isOverseas returns true.
            if (!ZTGiantTools.isOverseas())ZTBaseUtils.initDataPlugin(context, gameId);
        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have Data's Plugin"+e.getMessage());
        }

        try {
            // Calls the static getInstance, then initWithGameId on the returned object, passing
            // the library's stored context rather than the context argument.
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive")
                    .method("getInstance")
                    .method("initWithGameId", IZTLibBase.getInstance().getContext(),gameId,isLandscape);
            Log.d(IZTLibBase.TAG, "PluginUtils:active init" );
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG,"You Don't Have " +
                    "Active's Plugin"+e.getMessage());
        }
        try {
            ReflectUtils.reflect("com.gasdk.gup.sharesdk.MShareSDK")
                    .method("initSdk", IZTLibBase.getInstance().getContext());
            Log.d(IZTLibBase.TAG, "PluginUtils:share init" );
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG,"You Don't Have" +
                    " Share's Plugin" +" "+e.getMessage());
        }

        // This block catches Throwable, not just Exception. A gameId that is not a decimal integer
        // makes Integer.valueOf throw NumberFormatException, which lands here and is logged with
        // the missing-plugin message.
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush")
                    .method("getInstance").method("registerPush", Integer.valueOf(gameId),
                    Integer.valueOf(IZTLibBase.getInstance().getPlatform()));
            Log.d(IZTLibBase.TAG, "PluginUtils:push init" );
        }catch (Throwable e){
            GiantSDKLog.getInstance().v(IZTLibBase.TAG,"You Don't Have Push's Plugin:"+e.getMessage());
        }

        // 广告
        try{
            ReflectUtils.reflect("com.quadania.mobileappsdk.adplugin.api.GiantAdApi")
                    .method("getInstance")
                    .method("init");
            Log.d(IZTLibBase.TAG, "PluginUtils:ad init" );
        }catch(Exception e){
            GiantSDKLog.getInstance().v("You Don't Have Ad's Plugin:"+e.getMessage());
        }
        // 录屏
        try{
            // ScreenRecordInit is called as a static method on the class, with no getInstance
            // step.
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord")
                    .method("ScreenRecordInit");
            Log.d(IZTLibBase.TAG, "PluginUtils:record init" );
        }catch(Exception e){
            GiantSDKLog.getInstance().v("You Don't Have record's Plugin:"+e.getMessage());
        }
        try {
            // Runs after all plugin starts. If building or logging the map throws, the exception
            // is only logged.
            IZTLibBase.getInstance().baseData = getInitSDKData();
            Log.d(IZTLibBase.TAG,"baseData= "+IZTLibBase.getInstance().baseData.toString());
        }catch (Exception e)
        {
            GiantSDKLog.getInstance().v("baseData :"+e.getMessage());
        }
    }

    /**
     * An exception stops filling and returns only the keys put so far. For example, a failed
     * package-info lookup returns an empty map.
     */
    public static Map<String, Object> getInitSDKData () {
        Map<String, Object> data = new HashMap<>();
        try{
            Context context = IZTLibBase.getInstance().getContext();
            data.put("app_ver_name", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            data.put("net_type", new GADCWifi(context).getCurrentNetType());
            data.put("sdk_version","2.6.3");
            data.put("b_version_os", Build.VERSION.SDK_INT + "");
            data.put("os", "android");
            data.put("channelid", IZTLibBase.getInstance().getPlatform() + "");
            data.put("appunid", GADCAppUnid.handleStorageAppUnid(context));
            data.put("SysLanguage",ZTSharedPrefs.getString(context, ZTConsts.SharePreferenceParams.GASDK_BASE_LANGUAGE));
            String adId = GADCPreferences.getAdId(context);
            // When the stored ad id is empty, the value under "config.ad_id" in user info is used
            // instead.
            if (adId.isEmpty()){
                adId = IZTLibBase.getUserInfo().get("config.ad_id");
            }
            data.put("adid",adId);

        }catch(Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Unlike init, reflection failures are not caught here and propagate to the caller.
     */
    public static void callfunction(String className, String functionName, Object... arg){
        ReflectUtils.reflect(className).method(functionName, arg);
    }

}
