package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.text.TextUtils;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ParseJson;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTSDK;
import com.quadania.mobileappsdk.sdk.hp.HpStub;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's listener as the SDK holds it. It also turns a channel login into an SDK account:
 * convertAccount asks the account server and answers the game with message 1.
 */
public class ZTGameListener implements IZTListener {

    public static final String AUTH_URL = "https://channel.sdk.example/service/v2/auth";

    private IZTListener listener;

    public void setListener(IZTListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished(int what, int errcode, JSONObject json_obj) {
        if (listener == null) {
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "ZTGameListener:no game listener for message " + what);
            return;
        }
        listener.onFinished(what, errcode, json_obj);
    }

    /**
     * Sends the channel's user (account: openid and token, plus any other pairs) to the account
     * server. On code 0 the user info gets accid, token, entity and sign, and the game gets message
     * 1 with them; control key "account" skips saving the account name, "send_message" leaves the
     * message on ZTSDK.message instead of sending it. On failure the game gets message 1 with
     * errcode -1 and listener.onFailure runs.
     */
    public void convertAccount(final Activity activity, final IZTLibBase lib, Map<String, Object> account,
                               final Map<String, Boolean> control, final ZTConvertSimple listener) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (!TextUtils.isEmpty(lib.getAdapter())) {
            params.put("adapter", lib.getAdapter());
        }
        params.put("channel_id", lib.getPlatform());
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("os_type", "android");
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
        if (account != null) {
            params.putAll(account);
        }
        ZTHttpService.get().url(AUTH_URL).addParams(params).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean response) {
                onAccount(activity, lib, response.rawResponse, control, listener);
            }

            @Override
            public void onServerFailure(int code, String error) {
                onAccount(activity, lib, null, control, listener);
            }

            @Override
            public void onNetFailure(Throwable e) {
                onAccount(activity, lib, null, control, listener);
            }
        });
    }

    private void onAccount(Activity activity, IZTLibBase lib, String body, Map<String, Boolean> control, ZTConvertSimple listener) {
        String error = "account server unreachable";
        try {
            JSONObject json = body == null ? null : new JSONObject(body);
            if (json != null && json.optInt("code", -1) == 0) {
                ZTSDK sdk = ParseJson.parseAccountConvert(json);
                ZTUserInfo userInfo = IZTLibBase.getUserInfo();
                userInfo.set("accid", sdk.openid);
                userInfo.set("token", sdk.token);
                userInfo.set("account", sdk.account);
                if (control == null || !control.containsKey("account")) {
                    ZTSharedPrefs.putPair(activity, "account", sdk.account);
                }
                ZTMessage msg = new ZTMessage();
                msg.errcode = 0;
                msg.put("action", "login");
                msg.put("channel", lib.getPlatform());
                msg.put("accid", sdk.openid);
                msg.put("account", sdk.account);
                msg.put("token", sdk.token);
                JSONObject entity = json.optJSONObject("entity");
                if (entity != null) {
                    userInfo.set("entity", entity.toString());
                    msg.put("entity", entity);
                }
                if (json.has("sign")) {
                    userInfo.set("sign", json.optString("sign"));
                    msg.put("sign", json.optString("sign"));
                }
                HpStub.OnGiantUserLogin(sdk.openid, userInfo.get("entity"), userInfo.get("sign"));
                if (control != null && control.containsKey("send_message")) {
                    sdk.message = msg;
                    listener.onSuccess(sdk, lib);
                } else {
                    listener.onSuccess(sdk, lib);
                    lib.sendMessage(1, msg);
                }
                return;
            }
            if (json != null) {
                error = json.optString("error", "code " + json.optInt("code", -1));
            }
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        }
        ZTMessage msg = new ZTMessage();
        msg.errcode = -1;
        msg.put("msg", error);
        listener.onFailure(new Throwable(error), error, lib);
        lib.sendMessage(1, msg);
    }
}
