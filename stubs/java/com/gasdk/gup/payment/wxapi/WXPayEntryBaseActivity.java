/*
 * Stand-in for the publisher's payment SDK (a billing service that cannot be had here): the activity WeChat opens
 * with its answer to a WeChat Pay. It reads the answer (the WeChat SDK's PayResp in the intent), logs it and closes;
 * with no billing server to confirm an order, no answer makes one paid.
 */
package com.gasdk.gup.payment.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXPayEntryBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        PayResp resp = new PayResp(extras == null ? new Bundle() : extras);
        Log.i("PayPlatformSdk", "WeChat pay answer errCode=" + resp.errCode + " prepayId=" + resp.prepayId + ": not paid");
        finish();
    }
}
