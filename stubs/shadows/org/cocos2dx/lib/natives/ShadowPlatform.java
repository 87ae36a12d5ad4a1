/* Stand-in for the engine's natives of org.cocos2dx.lua.Platform: see EngineNatives. */
package org.cocos2dx.lib.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.cocos2dx.lua.Platform", isInAndroidSdk = false)
public class ShadowPlatform {

    /** The game's Lua value key, key.value or key.v1.v2, from the settings' "lua." entries. */
    @Implementation
    protected static String getLuaValue(String key) {
        EngineNatives.record("Platform.getLuaValue", key);
        return EngineNatives.answer("lua." + key);
    }

    @Implementation
    protected static String getLuaValue2(String key, String value) {
        EngineNatives.record("Platform.getLuaValue2", key, value);
        return EngineNatives.answer("lua." + key + "." + value);
    }

    @Implementation
    protected static String getLuaValue3(String key, String v1, String v2) {
        EngineNatives.record("Platform.getLuaValue3", key, v1, v2);
        return EngineNatives.answer("lua." + key + "." + v1 + "." + v2);
    }

    @Implementation
    protected static void pushDataJavaToCPlus(int aCode, String aStr) {
        EngineNatives.record("Platform.pushDataJavaToCPlus", aCode, aStr);
    }

    @Implementation
    protected static void systemInfo(String sdkVersionCode, String sdkVersionName, String brand, String manufacturer,
                                     String model, String device, String product, String board, Boolean isRoot,
                                     String cpuType) {
        EngineNatives.record("Platform.systemInfo", sdkVersionCode, sdkVersionName, brand, manufacturer, model, device,
                product, board, isRoot, cpuType);
    }

    @Implementation
    protected static void txerrorcodefromjava(int errorCode) {
        EngineNatives.record("Platform.txerrorcodefromjava", errorCode);
    }

    @Implementation
    protected static void triggerNativeCallback(int callbackId, Object result) {
        EngineNatives.record("Platform.triggerNativeCallback", callbackId, result);
    }

    @Implementation
    protected static void onImageToAlbumResult(String uri, boolean success) {
        EngineNatives.record("Platform.onImageToAlbumResult", uri, success);
    }
}
