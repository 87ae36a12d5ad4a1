/*
 * Fills the inherited dataMap, which is cleared on every build call, with the package name,
 * version code and name, last update and first install times, the SDK version constant, and one
 * manifest meta-data value. A failed package lookup is logged and skips only the version and time
 * fields; sdk_version is still added. getMetadata is static and can be called on its own; it
 * returns null when the application info, its meta-data bundle or the requested key is missing.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.text.SimpleDateFormat;

/**
 * 采集游戏自身信息
 */

public class GADCApp extends GADCIData{

    /***
     * 版本号
     */
    public static final String SDK_VERSION_NAME = "2.6.3";

    public GADCApp(Context context){
        super(context);
    }

    @Override
    public GADCHashMap build(){
        dataMap.clear();
        try{
            dataMap.put("app_name",context.getPackageName());

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // The int version code is joined with "" so it is stored as text, e.g. 42 becomes
            // "42".
            dataMap.put("app_ver_code", packageInfo.versionCode + "");
            dataMap.put("app_ver_name", packageInfo.versionName);
            // Both times are epoch milliseconds, written by formatDate as fourteen digits in the
            // default time zone.
            dataMap.put("app_ver_update", formatDate(packageInfo.lastUpdateTime));
            dataMap.put("app_ins_update", formatDate(packageInfo.firstInstallTime));
        }catch (PackageManager.NameNotFoundException e) {
            GADCLog.e(e, "NameNotFoundException error");
        }

        dataMap.put("sdk_version",SDK_VERSION_NAME);

        try{
            // Whatever getMetadata returns, null included, is put under b_sdk_version; a throw
            // skips the entry.
            dataMap.put("b_sdk_version",getMetadata(context,"GASDK_VERSIONCODE"));
        }catch(Throwable t){}

        return dataMap;
    }

    private String formatDate(long time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(time);
    }


    /**
     * 读取 android meta data
     */
    public  static String getMetadata(Context context, String key){
        String metaData = null;
        try{
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != appInfo)
            {
                if(appInfo.metaData!=null){
                    // Any meta-data type is turned to text by toString; an absent key throws
                    // inside this try and leaves the result null.
                    metaData = appInfo.metaData.get(key).toString();
                }
            }
        }catch(PackageManager.NameNotFoundException e){
        }catch (Exception e)
        {
        }
        return metaData;
    }
}
