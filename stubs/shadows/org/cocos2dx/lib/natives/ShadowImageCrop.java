/* Stand-in for the engine's natives of org.cocos2dx.lua.ImageCrop: see EngineNatives. */
package org.cocos2dx.lib.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.cocos2dx.lua.ImageCrop", isInAndroidSdk = false)
public class ShadowImageCrop {

    @Implementation
    protected static void onImageSaved(String path) {
        EngineNatives.record("ImageCrop.onImageSaved", path);
    }

    @Implementation
    protected static void onScanFinish(String result) {
        EngineNatives.record("ImageCrop.onScanFinish", result);
    }
}
