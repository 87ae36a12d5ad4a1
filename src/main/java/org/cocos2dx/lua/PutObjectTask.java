package org.cocos2dx.lua;

import android.util.Log;

/**
 * Puts the file of a BizServer into the cloud object store. (Compile level for now: the members
 * QCloudUtil calls.)
 */
public class PutObjectTask {

    public enum PUT_TYPE {
        SAMPLE
    }

    private final PUT_TYPE type;

    public PutObjectTask(PUT_TYPE type) {
        this.type = type;
    }

    public void execute(BizServer server) {
        Log.i("PutObjectTask", "execute " + type);
    }
}
