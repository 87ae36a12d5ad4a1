/*
 * Handles WeChat SDK requests and responses: each callback runs the YSDK base handling first, logs
 * the object, then forwards it to the WXSDKManager singleton.
 */
package com.quadania.fir.mi.wxapi;

import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

import org.cocos2dx.lua.WXSDKManager;

/**
 * 微信回调类
 */
public class WXEntryActivity extends YSDKWXEntryActivity {

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
        Log.i("WXEntryActivity", "onReq : " + req.toString());
        // When getInstance() returns null, the event is only logged and handled by the base class.
        if (WXSDKManager.getInstance() != null) {
            WXSDKManager.getInstance().onReq(req);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);
        Log.i("WXEntryActivity", "onResp : " + resp.toString());
        if (WXSDKManager.getInstance() != null) {
            WXSDKManager.getInstance().onResp(resp);
        }
    }
}
