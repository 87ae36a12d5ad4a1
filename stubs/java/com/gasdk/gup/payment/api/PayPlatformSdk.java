/*
 * Stand-in for the publisher's payment SDK (com.gasdk.gup.payment), a billing service that cannot be had here. It
 * keeps the activity and mode of initSDK and answers every pay on the main thread as not paid (code -1; 10 would be
 * paid), with the request's order or, when the game gave none, an order of its own; a pay before initSDK, or a
 * request that lacks what its kind needs (GiantPayReq.missing), is refused the same way.
 * It knows no payment nor product: the purchase queries answer message 81 with an empty list.
 */
package com.gasdk.gup.payment.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gasdk.gup.payment.base.BasePayResq;
import com.gasdk.gup.payment.bean.GiantPayReq;

import org.json.JSONArray;

import java.util.Map;

import standin.Reply;

public class PayPlatformSdk {
    private static final String TAG = "PayPlatformSdk";
    public static final int NOT_PAID = -1;

    private static PayPlatformSdk instance;
    private Activity activity;
    private int mode = -1;
    private int orders;

    public static synchronized PayPlatformSdk getInstance() {
        if (instance == null) {
            instance = new PayPlatformSdk();
        }
        return instance;
    }

    public void initSDK(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        Log.i(TAG, "initSDK mode=" + mode);
    }

    public void pay(final GiantPayReq req, final IPayCallback callback) {
        String refused = activity == null ? "initSDK first" : req.missing();
        final String order = refused != null || req.getOrder3rd() != null ? req.getOrder3rd() : "PAY" + (++orders);
        Log.i(TAG, "pay mode=" + mode + " " + req + " -> " + NOT_PAID + " order=" + order + " "
                + (refused == null ? "not paid" : refused));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResp(NOT_PAID, new BasePayResq(order));
            }
        });
    }

    public void getPaidList(Map<String, String> params) {
        answer("paidList", params);
    }

    public void getAlreadyPayList(Map<String, String> params) {
        answer("restore", params);
    }

    public void querySkuDetailsAsync(Map<String, String> params) {
        answer("skuDetails", params);
    }

    private static void answer(String type, Map<String, String> params) {
        Log.i(TAG, type + " " + params + ": none");
        Reply.send(0, type, Reply.json("code", "0", "list", new JSONArray()));
    }
}
