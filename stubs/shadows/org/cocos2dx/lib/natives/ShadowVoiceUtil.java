/* Stand-in for the engine's natives of org.cocos2dx.lua.VoiceUtil: see EngineNatives. */
package org.cocos2dx.lib.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.cocos2dx.lua.VoiceUtil", isInAndroidSdk = false)
public class ShadowVoiceUtil {

    @Implementation
    protected static void onUploadSuccess(String path, String fileID) {
        EngineNatives.record("VoiceUtil.onUploadSuccess", path, fileID);
    }

    @Implementation
    protected static void onUploadFailed(String path, String errorCode) {
        EngineNatives.record("VoiceUtil.onUploadFailed", path, errorCode);
    }

    @Implementation
    protected static void onRecorderStart() {
        EngineNatives.record("VoiceUtil.onRecorderStart");
    }

    @Implementation
    protected static void onRecorderStop(float duration, String path) {
        EngineNatives.record("VoiceUtil.onRecorderStop", duration, path);
    }

    @Implementation
    protected static void onRecorderError(String error) {
        EngineNatives.record("VoiceUtil.onRecorderError", error);
    }

    @Implementation
    protected static void onPlayerStart() {
        EngineNatives.record("VoiceUtil.onPlayerStart");
    }

    @Implementation
    protected static void onPlayerStop() {
        EngineNatives.record("VoiceUtil.onPlayerStop");
    }

    @Implementation
    protected static void onPlayerPause() {
        EngineNatives.record("VoiceUtil.onPlayerPause");
    }

    @Implementation
    protected static void onPlayerResume() {
        EngineNatives.record("VoiceUtil.onPlayerResume");
    }

    @Implementation
    protected static void onPlayerError(String errorCode) {
        EngineNatives.record("VoiceUtil.onPlayerError", errorCode);
    }

    @Implementation
    protected static void onDownloadSuccess(String url, String file) {
        EngineNatives.record("VoiceUtil.onDownloadSuccess", url, file);
    }

    @Implementation
    protected static void onDownloadFailed(String url, String msg) {
        EngineNatives.record("VoiceUtil.onDownloadFailed", url, msg);
    }

    @Implementation
    protected static void onConverterSuccess(String path, String words) {
        EngineNatives.record("VoiceUtil.onConverterSuccess", path, words);
    }

    @Implementation
    protected static void onConverterError(String path, String error) {
        EngineNatives.record("VoiceUtil.onConverterError", path, error);
    }
}
