/* Stand-in for the engine's natives of org.cocos2dx.lua.AppActivity: see EngineNatives. */
package org.cocos2dx.lib.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "org.cocos2dx.lua.AppActivity", isInAndroidSdk = false)
public class ShadowAppActivity extends ShadowActivity {

    @Implementation
    protected static void activeAccount(int bid, String jData) {
        EngineNatives.record("AppActivity.activeAccount", bid, jData);
    }

    @Implementation
    protected static boolean nativeCreated() {
        EngineNatives.record("AppActivity.nativeCreated");
        return EngineNatives.answerBoolean("nativeCreated");
    }

    @Implementation
    protected static void loginSuccess(String jData) {
        EngineNatives.record("AppActivity.loginSuccess", jData);
    }

    @Implementation
    protected static void loginFailure(String jData) {
        EngineNatives.record("AppActivity.loginFailure", jData);
    }

    @Implementation
    protected static void realNameAuthInfo(String jData) {
        EngineNatives.record("AppActivity.realNameAuthInfo", jData);
    }

    @Implementation
    protected static void setHasInit() {
        EngineNatives.record("AppActivity.setHasInit");
    }

    @Implementation
    protected static void setUnInit() {
        EngineNatives.record("AppActivity.setUnInit");
    }

    @Implementation
    protected static void loginout() {
        EngineNatives.record("AppActivity.loginout");
    }

    @Implementation
    protected static void payResult() {
        EngineNatives.record("AppActivity.payResult");
    }

    @Implementation
    protected static String getLuaStack() {
        EngineNatives.record("AppActivity.getLuaStack");
        return EngineNatives.answer("getLuaStack");
    }

    @Implementation
    protected static boolean nativeIsDebug() {
        EngineNatives.record("AppActivity.nativeIsDebug");
        return EngineNatives.answerBoolean("nativeIsDebug");
    }

    @Implementation
    protected static boolean nativeIsLandScape() {
        EngineNatives.record("AppActivity.nativeIsLandScape");
        return EngineNatives.answerBoolean("nativeIsLandScape");
    }

    @Implementation
    protected static int nativePublishType() {
        EngineNatives.record("AppActivity.nativePublishType");
        return Integer.parseInt(EngineNatives.answer("nativePublishType"));
    }
}
