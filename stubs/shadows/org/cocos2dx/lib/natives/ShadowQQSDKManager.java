/* Stand-in for the engine's natives of org.cocos2dx.lua.QQSDKManager: see EngineNatives. */
package org.cocos2dx.lib.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.cocos2dx.lua.QQSDKManager", isInAndroidSdk = false)
public class ShadowQQSDKManager {

    @Implementation
    protected static void onShareSuccess() {
        EngineNatives.record("QQSDKManager.onShareSuccess");
    }
}
