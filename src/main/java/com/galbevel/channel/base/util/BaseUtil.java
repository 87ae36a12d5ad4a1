/*
 * Helpers for the channel login layer. reAuthConvertAccount gathers channel, game and device
 * fields from shared SDK state and merges caller parameters over them. It then hands off to
 * convertAccount, which calls the re-auth service and turns a code 0 reply into stored credentials
 * and a login message. getChannelConf fetches a game's channel config and passes its realname
 * value to the listener as an int, the properties helpers read config files from the app's assets,
 * and clientErrorBuriedPoint2001 reports a client error event. IZTLibBase's user info is shared
 * state that these methods both read and write.
 */
package com.galbevel.channel.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galbevel.channel.http.HttpManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.loopj.android.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.sdk.ParseJson;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTSDK;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class BaseUtil {
    /**
     * Reads game_id, extra_data and config.ad_id from the shared user info, so those should be set
     * before this is called.
     */
    public static void reAuthConvertAccount(Activity mActivity, IZTLibBase ztBase, HashMap<String, Object> params, HashMap<String, Boolean> controlMap, ZTConvertSimple listener) {
        ZTGiantCommonUtils.ZTLog.d("reAuthConvertAccount", "开始登陆。。。");
        HashMap<String, String> postParams = new HashMap<>();
        // adapter is sent only when non-empty, while channel_id is always sent as the platform
        // value turned to text.
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            postParams.put("adapter", IZTLibBase.getInstance().getAdapter());
        }
        postParams.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        postParams.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        postParams.put("verify_type", "offline_sign,http_token");
        postParams.put("os_type", "android");
        postParams.put("extra_data", IZTLibBase.getUserInfo().get("extra_data"));
        postParams.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        postParams.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
        postParams.put("device_memory", ZTDeviceUtil.getTotalMemoryFormat(mActivity));
        postParams.put("storage_memory", ZTDeviceUtil.getAvailableInternalStorageSize());
        postParams.put("sd_storage_memory", ZTDeviceUtil.getAvailableExternalStorageSize());
        postParams.put("os_version", ZTDeviceUtil.getOsVersion());

        // ad_id is added whenever it is not null, even if empty, whereas promoter_id below needs
        // non-empty text.
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        ZTPromoterUtils.getInstance();
        ZTPromoterUtils.init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (!TextUtils.isEmpty(promoterId)) {
            postParams.put("promoter_id", promoterId);
        }
        if (adId != null) {
            postParams.put("ad_id", adId);
        }

        // 调用方自定义参数
        if (params != null && params.size() > 0) {
            // Caller values are written last, so a caller key such as game_id replaces the
            // default; a value whose text form is empty is skipped and the default stays.
            for (String key : params.keySet()) {
                if (!TextUtils.isEmpty(params.get(key) + "")) {
                    postParams.put(key, params.get(key) + "");
                }
            }
        }

        convertAccount(mActivity, ztBase, params, controlMap, listener, postParams);
    }

    /**
     * Sends postParams as a GET query to the re-auth endpoint. controlMap flags work by key
     * presence: account stops the account being saved to shared prefs, and send_message moves the
     * login message into sdk.message instead of sending it.
     */
    private static void convertAccount(final Activity mActivity, final IZTLibBase ztBase, HashMap<String, Object> params, final HashMap<String, Boolean> controlMap,
                                       final ZTConvertSimple listener, HashMap<String, String> postParams) {
        String url = "https://channel.sdk.example/service/v2/re-auth?";
        ZTGiantCommonUtils.ZTLog.d("convertAccount", "url: " + url);
        HttpManager.requestGet(url, postParams, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.has("code")) {
                        int code = json.getInt("code");
                        // Only code 0 is acted on; a reply with no code, or with any other code,
                        // reaches neither listener method.
                        if (code == 0) {
                            ZTSDK sdk = ParseJson.parseAccountConvert(json); // 解析转换后的数据

                            // The new openid and token replace accid and token in shared user
                            // info, so later readers of those keys see the re-authenticated
                            // account.
                            IZTLibBase.getUserInfo().set("accid", sdk.openid);
                            IZTLibBase.getUserInfo().set("token", sdk.token);
                            // containsKey checks presence only, so mapping account to false still
                            // skips the save.
                            if (!controlMap.containsKey("account")) { // 保存账号
                                ZTSharedPrefs.putPair(mActivity, "account", sdk.account);
                            }
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = 0; // 成功
                            msg.put("action", "login");
                            msg.put("channel", IZTLibBase.getInstance().getPlatform());
                            msg.put("accid", sdk.openid);
                            // The message carries a fixed account label rather than sdk.account;
                            // the real account is sent only as viewName in the gaplaySign branch.
                            msg.put("account", "默认账号");
                            msg.put("token", sdk.token);
                            if (json.has("entity")) {
                                JSONObject entity = json.getJSONObject("entity");
                                IZTLibBase.getUserInfo().set("entity", entity.toString());
                                msg.put("entity", entity);
                            }
                            if (json.has("sign")) {
                                String sign = json.getString("sign");
                                IZTLibBase.getUserInfo().set("sign", sign);
                                msg.put("sign", sign);
                            }
                            String gaplaySignSwitch = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
                            // gaplaySign is forwarded only when the user-info switch is exactly
                            // "1" and the reply has the field, so values such as "true" or "01"
                            // skip it.
                            if (!TextUtils.isEmpty(gaplaySignSwitch) && gaplaySignSwitch.equals("1")) {
                                if (json.has("gaplaySign")) {
                                    String gaplaySign = json.optString("gaplaySign");
                                    IZTLibBase.getUserInfo().set("gaplaySign", gaplaySign);
                                    msg.put("gaplaySign", gaplaySign);
                                    msg.put("viewName", sdk.account);
                                }
                            }
                            // Only the model lookup is guarded, so its failure just leaves out
                            // mobile_type; a failure in the lines below goes to the outer catch
                            // and reports onFailure.
                            try { // 手机型号
                                msg.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
                            } catch (Exception e) {
                            }
                            msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());// imei==devID & value=ZTDeviceInfo.getInstance().getDeviceId()
                            msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());// ip==appIP & value=ZTDeviceInfo.getInstance().getAppIp()
                            msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());// mac==appMAC & value=ZTDeviceInfo.getInstance().getAppMac()

                            // Without send_message the listener runs first and then message 34 is
                            // sent through ztBase; with it, nothing is sent and the caller gets
                            // the message through sdk.message.
                            if (!controlMap.containsKey("send_message")) {
                                if (listener != null) {
                                    listener.onSuccess(sdk, ztBase);
                                }
                                // 发送消息
                                ztBase.sendMessage(34, msg);
                            } else {
                                sdk.message = msg;
                                if (listener != null) {
                                    listener.onSuccess(sdk, ztBase);
                                }
                            }
                            ZTGiantCommonUtils.ZTLog.d("reAuthConvertAccount", "实名认证成功，QUADANIA_REALNAME_AUTH ");
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure(e, e.getMessage(), ztBase);
                    }
                }
            }

            @Override
            public void onFailed(String msg, int errorNo) {
                Log.d("giant", "onFailed: code = " + errorNo + ", msg = " + msg);
                if (listener != null) {
                    listener.onFailure(new Throwable(msg), msg, ztBase);
                }
                ZTGiantCommonUtils.ZTLog.e("convertAccount", "实名认证失败");
            }
        });

    }

    /**
     * Asks the config service for this game and channel and hands data.realname to the listener as
     * an int, so "1" becomes 1. A missing data or realname field, or text that is not a number,
     * gives no callback, only a log line.
     */
    public static void getChannelConf(String game_id, String channel, final IZTLibBase ztBase, final ZTConvertSimple listener) {
        RequestParams params = new RequestParams();
        params.put("game_id", game_id);
        params.put("channel", channel);

        ZTHttpService.get()
                .url("https://apis.sdk.example/sdk-plugins/game/channel-conf")
                .addParams(params)
                .enqueue(new ZTDefaultAsynCallback() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean response) {
                        super.onSuccess(response);
                        String rawResponse = response.rawResponse;
                        try {
                            JSONObject json = new JSONObject(rawResponse);
                            Log.d("giant", "onSuccess: " + rawResponse);
                            if (json.has("data")) {
                                JSONObject data = json.getJSONObject("data");
                                if (data != null && data.has("realname")) {
                                    String realname = data.getString("realname");
                                    if (listener != null) {
                                        try {
                                            int realname_auth = Integer.parseInt(realname);
                                            listener.onSuccess(realname_auth, ztBase);
                                        } catch (Throwable e) {
                                            Log.d("giant", e.getMessage());
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(int errorCode, String msg) {
                        // Server failures and, below, network failures both reach onFailure with
                        // the message as a Throwable.
                        super.onServerFailure(errorCode, msg);
                        if (listener != null) {
                            listener.onFailure(new Throwable(msg), msg, ztBase);
                        }
                    }

                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        if (listener != null) {
                            listener.onFailure(e, e.getMessage(), ztBase);
                        }
                    }
                });
    }

    /**
     * Loads ztsdk_config.properties from assets and never returns null: a missing or unreadable
     * file gives an empty Properties, and try-with-resources closes the stream either way.
     */
    public static Properties getProperties(Context con) {
        Properties pro = new Properties();
        try (InputStream in = con.getAssets().open("ztsdk_config.properties")) {
            pro.load(in);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return pro;
    }

    /**
     * Works like the overload above for a named asset, except that an empty or null name returns
     * null, so callers of this overload must check the result.
     */
    public static Properties getProperties(Context con, String propertiesName) {
        if (TextUtils.isEmpty(propertiesName)) {
            Log.e("giant", "Properties file name is null,please check it.");
            return null;
        }
        Properties pro = new Properties();
        try (InputStream in = con.getAssets().open(propertiesName)) {
            pro.load(in);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return pro;
    }


    /**
     * Re-reads the default config asset on every call, and returns null for an empty key or for a
     * key that is not in the file.
     */
    public static String proValue(Context con, String key) {
        String value = null;
        try {
            Properties pro = getProperties(con);
            if (pro == null) {
                Log.e("giant", "Properties is null,please check it.");
                return null;
            }
            if (TextUtils.isEmpty(key)) {
                Log.e("giant", "Properties key is null,please check it.");
                return null;
            }
            value = (String) pro.get(key);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return value;

    }

    /**
     * Sends a pt.2001 event under cname with a JSON body holding msg and code; any error while
     * building or sending it is swallowed, so reporting never throws to the caller.
     */
    public static void clientErrorBuriedPoint2001(String cname, String code, String msg) {
        try {
            JSONObject optionMap = new JSONObject();
            optionMap.put("msg", msg);
            optionMap.put("code", code);
            IZTLibBase.getInstance().onGAEvent(cname, "pt.2001", optionMap.toString(), 0, true);
        } catch (Throwable e) {
        }
    }

}
