/*
 * Builds the fields shared by every report: gaid and appunid, appid, adid, channelid, the player
 * and page fields currently held by GADCSDKApi, event time, time zone, phone language, and the
 * stored channel JSON. Stored values are preferred over fallbacks: appid takes api.appId first,
 * while adid and channelid take the saved preference and otherwise fall back to reflective
 * lookups. The channel JSON is merged last with putAll, so its keys overwrite any earlier field of
 * the same name.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.internal.GADCAssetsF2Str;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCJson2Map;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/***
 * 设备分析 和 日志分析 基础内容中多有平台都需要的基础字段
 *
 ****/

public class GADCBasicInfo extends GADCIData{

    public GADCBasicInfo(Context context){
        super(context);
    }

    /**
     * Kept on the instance after the first build, so preferences are consulted for it only once
     * per object.
     */
    String appUnid;

    @SuppressLint("ApplySharedPref")
    @Override
    public GADCHashMap build(){
        dataMap.clear();

        try{
            String gaid = GADCAppUnid.getGAID(context);
            // A null or empty gaid is stored as "".
            dataMap.put("gaid",TextUtils.isEmpty(gaid) ?"":gaid);
        }catch (Throwable t){
            GADCLog.d(t,"cannot get gaid");
        }

        if(TextUtils.isEmpty(appUnid)){
            appUnid = GADCAppUnid.handleStorageAppUnid(context);
        }
        dataMap.put("appunid",appUnid);

        try{
            //获取是否集成gp
            String is_gp = IGADCBase.mInstanceConfigInfo.get("config.gadc.is_gp");
            // is_gp is added only when the config value is exactly "1"; any other value or a
            // failed lookup leaves the key absent.
            if(!TextUtils.isEmpty(is_gp) && "1".equals(is_gp)){
                dataMap.put("is_gp","1");
            }
        }catch(Throwable t){}

        GADCSDKApi api = GADCSDKApi.instance(context);
        // Falls back to the saved app id when the API instance has none.
        if(TextUtils.isEmpty(api.appId)){
            dataMap.put("appid", GADCPreferences.getAppId(context));
        }else{
            dataMap.put("appid", api.appId);
        }

        String adid = GADCPreferences.getAdId(context);
        String channelid = GADCPreferences.getChannelId(context);
        String openid = api.openid;
        String account = api.account;
        String charid = api.charid;
        String zoneid = api.zoneid;
        String acc_type = api.openidtype;
        String system_language = api.SysLanguage;
        String page = api.page;
        String level = api.level;

        if(TextUtils.isEmpty(adid)){
            // adid() is only called when no adid is saved.
            dataMap.put("adid",adid());
        }else{
            dataMap.put("adid",adid);
        }
        if(TextUtils.isEmpty(channelid)){
            // channelId() returns the platform object as given, or "" on failure.
            dataMap.put("channelid", channelId());
        }else{
            dataMap.put("channelid",channelid);
        }

        // Player fields are added only when non-empty, so an unset field is absent rather than
        // blank.
        if(!TextUtils.isEmpty(openid)){
            dataMap.put("openid",openid);
        }
        if(!TextUtils.isEmpty(account)){
            dataMap.put("account",account);
        }
        if(!TextUtils.isEmpty(charid)){
            dataMap.put("charid",charid);
        }

        if(!TextUtils.isEmpty(zoneid)){
            dataMap.put("zoneid",zoneid);
        }
        if(!TextUtils.isEmpty(system_language)){
            dataMap.put("SysLanguage",system_language);
        }
        if(!TextUtils.isEmpty(acc_type)){
            dataMap.put("openidtype",acc_type);
        }
        if(!TextUtils.isEmpty(level)){
            dataMap.put("level",level);
        }
        if(!TextUtils.isEmpty(page)){
            dataMap.put("page",page);
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        // eventtime uses the default time zone, e.g. a value shaped as yyyy-MM-dd HH:mm:ss.
        dataMap.put("eventtime",dateFormat.format(date));

        //获取本地时区
        try{
            // Joins the zone ID and its short daylight name, e.g. Europe/London,BST.
            dataMap.put("time_zone", TimeZone.getDefault().getID() + "," + TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));
        }catch(Exception e){
            e.printStackTrace();
        }

        //获取本地语言环境
        try{

            Locale locale;
            // On Android N and later the first entry of the locale list is used; the result looks
            // like en-US, or en- when no country is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                locale = LocaleList.getDefault().get(0);
            }else{
                locale = Locale.getDefault();
            }
            String phone_language = locale.getLanguage() + "-" +locale.getCountry();
            dataMap.put("phone_language",phone_language);
        }catch (Throwable e){
            e.printStackTrace();
        }

        try {
            //增加config Json 信息
            String channelJson = GADCPreferences.getChannelJson(context);
            if(!TextUtils.isEmpty(channelJson)){
                dataMap.putAll(GADCJson2Map.json2MapO(channelJson));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        return dataMap;
    }

    /**
     * Calls the static getUserInfo of IZTLibBase by reflection and reads config.ad_id from the
     * returned object; if that yields nothing, reads td_channel_id from the tdconfig.json asset.
     */
    private String adid() {
        String adid = "";

        try {
            Class<?> clz = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            Method getUserInfo = clz.getMethod("getUserInfo");
            // getUserInfo is looked up as a static method, and Method.invoke ignores the receiver
            // for static methods.
            Object userInfo = getUserInfo.invoke(clz);

            Class<?> userInfoClass = userInfo.getClass();
            Method get = userInfoClass.getMethod("get", String.class);

            adid = (String) get.invoke(userInfo, "config.ad_id");

        }  catch (ClassNotFoundException e) {
            GADCLog.d(e,"cannot get adid");
        } catch (NoSuchMethodException e) {
            GADCLog.d(e,"cannot get adid");
        } catch (IllegalAccessException e) {
            GADCLog.d(e,"cannot get adid");
        } catch (InvocationTargetException e) {
            GADCLog.d(e,"cannot get adid");
        } catch (NullPointerException e) {
            GADCLog.d(e,"cannot get adid");
        }

        //兜底处理
        try {
            if(TextUtils.isEmpty(adid)){
                String jstring = GADCAssetsF2Str.getAssetsFileString("tdconfig.json", context);
                if(!TextUtils.isEmpty(jstring)){
                    JSONObject js = new JSONObject(jstring);
                    // getString throws when the key is absent, and the catch below then resets
                    // adid to "".
                    adid = js.getString("td_channel_id");
                }
            }
        } catch (Exception e) {
            adid = "";
        }

        return adid;
    }

    /**
     * Gets the IZTLibBase instance through its static getInstance and returns its getPlatform
     * result unchanged; each listed failure ends in "".
     */
    private Object channelId() {
        try {
            Class<?> clz = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            Method getInstance = clz.getMethod("getInstance");
            Object lib = getInstance.invoke(null);

            Method getPlatform = clz.getMethod("getPlatform");
            return getPlatform.invoke(lib);
        }catch (ClassNotFoundException e) {
            GADCLog.d(e,"cannot get channelId");
        } catch (NoSuchMethodException e) {
            GADCLog.d(e,"cannot get channelId");
        } catch (IllegalAccessException e) {
            GADCLog.d(e,"cannot get channelId");
        } catch (InvocationTargetException e) {
            GADCLog.d(e,"cannot get channelId");
        } catch (NullPointerException e) {
            GADCLog.d(e,"cannot get channelId");
        }
        return "";
    }
}
