/* Stand-in for the engine's natives of org.cocos2dx.lua.QCloudUtil: see EngineNatives. */
package org.cocos2dx.lib.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.cocos2dx.lua.QCloudUtil", isInAndroidSdk = false)
public class ShadowQCloudUtil {

    @Implementation
    protected static void uploadSucceed(String url) {
        EngineNatives.record("QCloudUtil.uploadSucceed", url);
    }

    @Implementation
    protected static void uploadFailed(int code, String err) {
        EngineNatives.record("QCloudUtil.uploadFailed", code, err);
    }

    @Implementation
    protected static void uploadProgress(long current, long total) {
        EngineNatives.record("QCloudUtil.uploadProgress", current, total);
    }
}
