/*
 * Stand-in for Tencent GVoice's GCloudVoiceEngine, the real-time voice engine (outside code with a native library,
 * not served here). Compile level for now: only the members the game shell calls (AppActivity.onCreate).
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
