/*
 * Stand-in for Tencent GVoice's GCloudVoiceEngine, the real-time voice engine (outside code with a native library,
 * and Tencent's voice servers, not to be had here): a plain stand-in that lets the game start it (AppActivity.onCreate)
 * and logs that it did.
 */
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public void init(Context context, Activity activity) {
        Log.i("GCloudVoiceEngine", "init " + activity.getClass().getName());
    }
}
