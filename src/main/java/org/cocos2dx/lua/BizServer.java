package org.cocos2dx.lua;

import android.content.Context;

/**
 * The cloud upload's settings, as QCloudUtil.uploadFile gives them: the server-issued sign, the
 * bucket, the file id and the local file. (Compile level for now: the members QCloudUtil calls.)
 */
public class BizServer {

    private static BizServer instance;

    private final Context context;
    private String sign;
    private String fileId;
    private String srcPath;
    private String bucket;

    private BizServer(Context context) {
        this.context = context;
    }

    public static synchronized BizServer getInstance(Context context) {
        if (instance == null) {
            instance = new BizServer(context.getApplicationContext());
        }
        return instance;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
