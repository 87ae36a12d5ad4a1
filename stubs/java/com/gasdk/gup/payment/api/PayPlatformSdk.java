/*
 * Stand-in for the publisher's payment SDK (com.gasdk.gup.payment, a billing service, not rebuilt): only the
 * purchase queries here (the pay members come with the pay-platform channel). It knows no payment and no product:
 * no paid order, nothing to restore, no details for any product id asked.
 * Answers: message 81 {type:"paidList"|"restore"|"skuDetails", msg:{...}}.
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
        Reply.send(0, "paidList", Reply.json("list", new JSONArray()));
    }

    public void getAlreadyPayList(Map<String, String> map) {
        Reply.send(-1, "restore", Reply.json("code", "-1", "info", "没有可恢复的购买", "list", new JSONArray()));
    }

    /** map "skuList": product ids separated by commas. */
    public void querySkuDetailsAsync(Map<String, String> map) {
        String skus = map == null ? null : map.get("skuList");
        JSONArray unknown = new JSONArray();
        for (String sku : skus == null ? new String[0] : skus.split(",")) {
            unknown.put(sku.trim());
        }
        Reply.send(-1, "skuDetails", Reply.json("list", new JSONArray(), "unknown", unknown));
    }
}
