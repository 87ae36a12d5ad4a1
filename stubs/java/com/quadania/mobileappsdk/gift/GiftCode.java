/*
 * Stand-in for the gift-code plugin (com.quadania.mobileappsdk.gift, over the publisher's gift server, not rebuilt):
 * the server holds no gift packs here, so every query for the logged-in account answers an empty list: message 81
 * {type:"getGiftCodeInfo", msg:{accid, gifts:[]}}, errcode -1 without a login.
 */
package com.quadania.mobileappsdk.gift;

import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;

import org.json.JSONArray;

import java.util.Map;

import standin.Reply;

public class GiftCode {

    private static final GiftCode INSTANCE = new GiftCode();

    public static GiftCode getInstance() {
        return INSTANCE;
    }

    public void getGiftInfo(Map<String, String> property) {
        String accid = IZTLibBase.getUserInfo().get("accid");
        Reply.send(TextUtils.isEmpty(accid) ? -1 : 0, "getGiftCodeInfo", Reply.json("accid", accid, "gifts", new JSONArray()));
    }
}
