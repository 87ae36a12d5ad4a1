package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result for the game: errcode and the JSON object that IZTLibBase.sendMessage hands to
 * IZTListener.onFinished. put adds a key, setJson_obj replaces the whole object.
 */
public class ZTMessage {
    public int errcode;
    private JSONObject json_obj = new JSONObject();

    public void put(String key, Object value) {
        try {
            json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }

    public void setJson_obj(JSONObject json_obj) {
        this.json_obj = json_obj;
    }

    @Override
    public String toString() {
        return "ZTMessage{errcode=" + errcode + ", " + json_obj + '}';
    }
}
