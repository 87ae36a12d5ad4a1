package com.quadania.mobileappsdk.sdk;

import org.json.JSONObject;

/**
 * Reads the account server's replies.
 */
public class ParseJson {

    /**
     * openid, token and account of an account convert reply; absent ones are "".
     */
    public static ZTSDK parseAccountConvert(JSONObject json) {
        ZTSDK sdk = new ZTSDK();
        sdk.openid = json.optString("openid");
        sdk.token = json.optString("token");
        sdk.account = json.optString("account");
        return sdk;
    }
}
