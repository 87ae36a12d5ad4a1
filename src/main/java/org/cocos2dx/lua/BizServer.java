package org.cocos2dx.lua;

import android.content.Context;

/**
 * What an upload to the cloud object store needs: the sign the game's server issued, the bucket, the object's
 * key (file id) and the local file. Each upload has its own, so that it keeps the values it was started with.
 */
public class BizServer {
    /** The object store's endpoint; the bucket and key go in its query. */
    static final String OBJECT_URL = "https://cos.cloud.example/object";

    private final Context context;
    private String sign;
    private String fileId;
    private String srcPath;
    private String bucket;

    private BizServer(Context context) {
        this.context = context;
    }

    public static BizServer getInstance(Context context) {
        return new BizServer(context.getApplicationContext());
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
