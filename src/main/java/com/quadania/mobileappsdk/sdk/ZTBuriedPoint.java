package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;

import org.json.JSONObject;

/**
 * The SDK's own analytics points, sent as data events through IZTLibBase.onGAEvent.
 */
public class ZTBuriedPoint {

    /**
     * Event pt.8001: a client call, its code, its result (0 ok, -1 failed) and a text.
     */
    public static void clientBuriedPoint8001(int type, String code, int result, String msg) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("code", code);
            data.put("result", result);
            data.put("msg", msg);
            IZTLibBase.getInstance().onGAEvent("ZTBuriedPoint", "pt.8001", data.toString(), 0, false);
        } catch (Throwable ignore) {
        }
    }

    /**
     * A UI event with the game id, for example 10009 (permission view shown).
     */
    public static void sdkBuriedPointWithGameId(String eventId, String extra) {
        try {
            JSONObject data = new JSONObject();
            data.put("event_id", eventId);
            data.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
            data.put("extra", extra);
            IZTLibBase.getInstance().onGAEvent("ZTBuriedPoint", "pt." + eventId, data.toString(), 0, false);
        } catch (Throwable ignore) {
        }
    }
}
