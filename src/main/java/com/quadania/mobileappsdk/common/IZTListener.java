package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * The game's listener: every SDK result arrives here as a message number, an error code and the
 * message's JSON.
 */
public interface IZTListener {
    void onFinished(int what, int errcode, JSONObject json_obj);
}
