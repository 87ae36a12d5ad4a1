/*
 * Stand-in for YSDK's YSDKWXEntryActivity (Tencent's game SDK, outside code not served here): the base of the app's
 * WeChat entry activity, which WeChat's requests and responses reach. Compile level for now: only the members the
 * app's WXEntryActivity overrides.
 */
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class YSDKWXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
