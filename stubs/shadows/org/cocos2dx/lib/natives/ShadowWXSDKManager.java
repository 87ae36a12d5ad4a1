/* Stand-in for the engine's natives of org.cocos2dx.lua.WXSDKManager: see EngineNatives. */
package org.cocos2dx.lib.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.cocos2dx.lua.WXSDKManager", isInAndroidSdk = false)
public class ShadowWXSDKManager {

    @Implementation
    protected static void onShareSuccess() {
        EngineNatives.record("WXSDKManager.onShareSuccess");
    }
}
