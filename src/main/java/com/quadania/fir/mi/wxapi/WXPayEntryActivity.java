package com.quadania.fir.mi.wxapi;

import com.gasdk.gup.payment.wxapi.WXPayEntryBaseActivity;

/**
 * 用途：给微信app调回来用的
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {

}
