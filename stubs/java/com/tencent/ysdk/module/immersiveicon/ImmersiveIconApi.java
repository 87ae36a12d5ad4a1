/*
 * Stand-in for YSDK's ImmersiveIconApi (Tencent's game SDK, outside code not served here): the floating icon's
 * features. Compile level for now: only the members the game shell calls (AppActivity.openYSDKBBS).
 */
package com.tencent.ysdk.module.immersiveicon;

import android.util.Log;

public class ImmersiveIconApi {

    private static final ImmersiveIconApi instance = new ImmersiveIconApi();

    public static ImmersiveIconApi getInstance() {
        return instance;
    }

    public void performFeature(String feature) {
        Log.i("ImmersiveIconApi", "performFeature " + feature);
    }
}
