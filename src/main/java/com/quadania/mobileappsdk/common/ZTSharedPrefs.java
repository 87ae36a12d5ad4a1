/*
 * Stores string, int and boolean values in Android SharedPreferences and keeps a copy in a static
 * map, so later reads skip the file. The default file is chosen on every call by
 * ZTGiantTools.isOverseas(): a fixed name when true, the package name otherwise. The overloads
 * that take prefsFileName use a separately named file instead. The cache is keyed only by key, not
 * by file, so one key in two files shares a single cached entry. Every method is static
 * synchronized, so cache and file change under one class lock.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

@Keep
public final class  ZTSharedPrefs {
    /**
     * Holds the last default file fetched; it is reassigned on every call rather than chosen once.
     */
    private static SharedPreferences settings;

    /**
     * Holds values of mixed types. The getters cast them, so reading a key with a getter for
     * another type than it was stored with throws ClassCastException.
     */
    private static Map<String, Object> preferenceMap = new HashMap<>();

    private static final String ZTABD_PREFERENCE_FILE_NAME = "_ZTABD_SDK_PREFRENCE_";


    private  static synchronized SharedPreferences getSharedPrefs(Context ctx) {
        if (ZTGiantTools.isOverseas()) {
            settings = ctx.getSharedPreferences(ZTABD_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        }else{
            settings = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        }
        return settings;
    }

    /**
     * 创建 SharedPref 文件名
     * @param ctx 上下文
     * @param prefsFileName 自定义文件名
     * @return SharedPref文件名
     */
    private static synchronized String createPrivateFileName(Context ctx,String prefsFileName) {
        // With prefsFileName "user" this gives "_ZTABD_SDK_PREFRENCE_user" when isOverseas() is
        // true, or "<package>.user" otherwise.
        return (ZTGiantTools.isOverseas()
                ? ZTABD_PREFERENCE_FILE_NAME + prefsFileName
                : ctx.getPackageName() + "." + prefsFileName);
    }

    /**
     * 将需要的字段存储到指定的 自定义SharedPref 文件中
     * @param ctx 上下文
     * @param key 存储字段的key
     * @param value 存储字段的value
     * @param prefsFileName 自定义SharedPref 文件名
     */
    public static synchronized void putPair(Context ctx, String key, String value,String prefsFileName) {
        if(ctx == null) return;
        // An empty or null file name falls back to the default file and its synchronous commit.
        if(TextUtils.isEmpty(prefsFileName)){
            putPair(ctx,key,value);
        }else {
            SharedPreferences settings = ctx.getSharedPreferences(createPrivateFileName(ctx,prefsFileName),Context.MODE_PRIVATE);
            // apply writes to disk in the background, while the default-file writes use a blocking
            // commit. The cache is updated right away in both cases, so reads in this process see
            // the new value.
            settings.edit().putString(key, value).apply();
            preferenceMap.put(key, value);
        }
    }

    /**
     * 通过调用sharedPrefsFileName 指定 SharedPref文件获取 对应key 的String
     * @param ctx 上下文
     * @param key 需要获取的key
     * @param prefsFileName 自定义 SharedPref文件名
     *
     * @return 对应 key的 String 值
     */
    public static synchronized String getString(Context ctx, String key,String prefsFileName) {
        String value = "";
        if(ctx == null) return value;
        if(TextUtils.isEmpty(prefsFileName)){
            value = getString(ctx,key);
        }else if (preferenceMap.containsKey(key)) {
            value = (String)preferenceMap.get(key);
        }else {
            SharedPreferences settings = ctx.getSharedPreferences(createPrivateFileName(ctx,prefsFileName),Context.MODE_PRIVATE);
            value  = settings.getString(key, "");
            // Empty strings are not cached, so a missing key is read from the file again on each
            // call.
            if(!TextUtils.isEmpty(value)){
                preferenceMap.put(key, value);
            }
        }
        return value;
    }

    /**
     * 根据 key删除对应的value
     * @param ctx 上下文
     * @param key 要删除的Key
     */
    public static synchronized void deleteValue(Context ctx, String key){
        // Removes the key from the default file only, then from the cache.
        getSharedPrefs(ctx).edit().remove(key).commit();
        preferenceMap.remove(key);
    }

    public static synchronized void putPair(Context ctx, String key, String value) {
        getSharedPrefs(ctx).edit().putString(key, value).commit();
        preferenceMap.put(key, value);
    }

    public static synchronized void putPair(Context ctx, String key, int value) {
        getSharedPrefs(ctx).edit().putInt(key, value).commit();
        preferenceMap.put(key, value);
    }

    public static synchronized void putPair(Context ctx, String key, Boolean value) {
        getSharedPrefs(ctx).edit().putBoolean(key, value).commit();
        preferenceMap.put(key, value);
    }

    public static synchronized String getString(Context ctx, String key) {
        String value = "";
        if (preferenceMap.containsKey(key)) {
            value = (String)preferenceMap.get(key);
        }
        else{
            value = getSharedPrefs(ctx).getString(key, "");
            if(!TextUtils.isEmpty(value)){
                preferenceMap.put(key, value);
            }
        }

        return value;
    }



    public static synchronized boolean getBoolean(Context ctx, String key) {
        boolean value = false;
        if (preferenceMap.containsKey(key)) {
            // Unlike getString, the false default is cached as well, so the file is read at most
            // once per key until it is written.
            value = (Boolean)preferenceMap.get(key);
        }
        else{
            value = getSharedPrefs(ctx).getBoolean(key, false);
            preferenceMap.put(key, value);
        }
        return value;
    }

    public static synchronized int getInt(Context ctx, String key) {
        int value = -1;
        if(preferenceMap.containsKey(key)) {
            value = (Integer)preferenceMap.get(key);
        }
        else{
            // -1 means the key is absent, and it is cached like a real value.
            value = getSharedPrefs(ctx).getInt(key, -1);
            preferenceMap.put(key, value);
        }
        return value;
    }
}
