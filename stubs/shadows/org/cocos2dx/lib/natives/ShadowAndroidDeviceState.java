/* Stand-in for the engine's natives of org.cocos2dx.lua.AndroidDeviceState: see EngineNatives. */
package org.cocos2dx.lib.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.cocos2dx.lua.AndroidDeviceState", isInAndroidSdk = false)
public class ShadowAndroidDeviceState {

    @Implementation
    protected static void updateGyroscopeData(float x, float y, float z) {
        EngineNatives.record("AndroidDeviceState.updateGyroscopeData", x, y, z);
    }
}
