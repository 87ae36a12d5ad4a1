/*
 * Stand-in for the publisher's payment SDK (com.gasdk.gup.payment, a billing service, not rebuilt): only the
 * purchase queries here (the pay members come with the pay-platform channel's copy of this file, which answers the
 * queries the same way). It knows no payment nor product: each query answers message 81
 * {type:"paidList"|"restore"|"skuDetails", msg:{code:"0", list:[]}}.
 */
package com.gasdk.gup.payment.api;

import org.json.JSONArray;

import java.util.Map;

import standin.Reply;

public class PayPlatformSdk {

    private static final PayPlatformSdk INSTANCE = new PayPlatformSdk();

    public static PayPlatformSdk getInstance() {
        return INSTANCE;
    }

    public void getPaidList(Map<String, String> map) {
        Reply.send(0, "paidList", Reply.json("code", "0", "list", new JSONArray()));
    }

    public void getAlreadyPayList(Map<String, String> map) {
        Reply.send(0, "restore", Reply.json("code", "0", "list", new JSONArray()));
    }

    public void querySkuDetailsAsync(Map<String, String> map) {
        Reply.send(0, "skuDetails", Reply.json("code", "0", "list", new JSONArray()));
    }
}
