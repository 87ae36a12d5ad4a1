/* Stand-in for the engine's natives of org.cocos2dx.lua.VideoPlayerImpl: see EngineNatives. */
package org.cocos2dx.lib.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.cocos2dx.lua.VideoPlayerImpl", isInAndroidSdk = false)
public class ShadowVideoPlayerImpl {

    @Implementation
    protected static void initializeTexture(long handler, int textureName) {
        EngineNatives.record("VideoPlayerImpl.initializeTexture", handler, textureName);
    }

    @Implementation
    protected static void renderToTexture(long handler, int textureName) {
        EngineNatives.record("VideoPlayerImpl.renderToTexture", handler, textureName);
    }

    @Implementation
    protected static void onFinish(long handler) {
        EngineNatives.record("VideoPlayerImpl.onFinish", handler);
    }
}
