package com.quadania.mobileappsdk.datasdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.data.GADCApp;
import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.datasdk.internal.GADCAESUtils;
import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.internal.GADCUploader;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static com.blankj.utilcode.util.ReflectUtils.reflect;

/**
 * 数据SDK入口：会话字段、事件上报、两个查询。
 * The session fields start from what was stored, take the host's login and role (its user info) at each
 * event, and are stored again.
 */
public class GADCSDKApi extends IGADCBase {

    private static GADCSDKApi sInstance;

    private final Context mContext;

    public String appId;
    public String openid;
    public String account;
    public String charid;
    public String zoneid;
    public String openidtype;
    public String SysLanguage;
    public String page;
    public String level;

    public static synchronized GADCSDKApi instance(Context context) {
        if (sInstance == null) {
            sInstance = new GADCSDKApi(context.getApplicationContext());
            mInstance = sInstance;
        }
        return sInstance;
    }

    private GADCSDKApi(Context context) {
        mContext = context;
        GADCLog.tag("GiantSdkDC");
        GADCAESUtils.setKey(GADCApp.getMetadata(context, "GADC_AES_KEY"));
        appId = GADCPreferences.getAppId(context);
        openid = GADCPreferences.getOpenId(context);
        account = GADCPreferences.getAccount(context);
        charid = GADCPreferences.getCharid(context);
        zoneid = GADCPreferences.getZoneid(context);
        openidtype = GADCPreferences.getAccType(context);
        SysLanguage = GADCPreferences.getLanguage(context);
        page = GADCPreferences.getPage(context);
        level = GADCPreferences.getLevel(context);
    }

    /**
     * 初始化：记下游戏id，取 OAID（MSA 模块存在时），把以前未发出的记录压缩上传
     */
    public void init(String gameId) {
        appId = gameId;
        GADCPreferences.saveAppId(mContext, gameId);
        try {
            reflect("com.quadania.mobileappsdk.datasdk.data.GADCBaseMsa").method("initEntry", mContext);
        } catch (Throwable e) {
            GADCLog.d(e, "GADCSDKApi:init-no Msa func");
        }
        GADCFile.traverseToZipAndUpload(mContext);
    }

    /**
     * 上报事件。Nothing is sent while the host's user info "dataUpload_Close" is "1".
     *
     * @param realTime      sent as field "realtime"
     * @param recordSysinfo true: the whole device profile as base_data; false: the simple one
     */
    public void event(String eventId, String extraJson, int realTime, boolean recordSysinfo) {
        if ("1".equals(GADCPreferences.getDataUploadSwitch())) {
            GADCLog.i("GADCSDKApi:event-upload closed, " + eventId + " not sent");
            return;
        }
        updateSession();
        GADCWrappedData data = GADCWrappedData.instance(mContext);
        Map<String, String> content = new HashMap<String, String>();
        content.put("eventid", eventId);
        content.put("realtime", String.valueOf(realTime));
        content.put("extra_data", extraJson);
        content.put("base_data", new JSONObject(recordSysinfo ? data.buildAllData() : data.buildSimpleData()).toString());
        GADCUploader.uploadSingleContent(mContext, content);
    }

    /**
     * 支付推荐查询（同步，勿在主线程调用）：简单设备信息加 params；成功时结果按 openid 存入宿主 SharedPrefs
     */
    public boolean mpayRecomm(Map<String, String> params) {
        return GADCUploader.doMpayRecomm(mContext, query(params));
    }

    /**
     * 登录查询（同步，勿在主线程调用）：按结果上报事件 pt_1010 或 1010，带 eventData
     */
    public boolean loginSearch(Map<String, String> params, String eventData) {
        return GADCUploader.dologinSearch(mContext, query(params), eventData);
    }

    @Override
    public void onGAEvent(String eventId, String eventData) {
        event(eventId, eventData, 1, true);
    }

    private Map<String, String> query(Map<String, String> params) {
        updateSession();
        Map<String, String> content = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : GADCWrappedData.instance(mContext).buildSimpleData().entrySet()) {
            if (entry.getValue() != null) {
                content.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        content.putAll(params);
        return content;
    }

    /**
     * The host SDK's user info value (its login and role reports), else the field's own.
     */
    private static String fromHost(String key, String value) {
        String host = GADCPreferences.getUserInfo(key);
        return TextUtils.isEmpty(host) ? value : host;
    }

    private void updateSession() {
        openid = fromHost("accid", openid);
        charid = fromHost("charid", charid);
        zoneid = fromHost("zoneId", zoneid);
        level = fromHost("charlevel", level);
        GADCPreferences.saveOpenId(mContext, openid);
        GADCPreferences.saveAccount(mContext, account);
        GADCPreferences.saveCharid(mContext, charid);
        GADCPreferences.saveZoneid(mContext, zoneid);
        GADCPreferences.saveAccType(mContext, openidtype);
        GADCPreferences.saveLanguage(mContext, SysLanguage);
        GADCPreferences.savePage(mContext, page);
        GADCPreferences.saveLevel(mContext, level);
    }
}
