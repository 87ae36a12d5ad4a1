/*
 * Keeps the activity passed to init and uses it to run uploads on the GL thread. Each uploadFile
 * call fills the object returned by BizServer.getInstance with the sign, file id, source path and
 * bucket, then executes a PutObjectTask on it. init must be called first. The three native methods
 * are declared for reporting success, failure and progress.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.util.Log;

public class QCloudUtil {

    static private AppActivity activity = null;

    /**
     * 保存后续上传所用的 activity
     */
    static public void init(AppActivity appActivity, Context context) {
        activity = appActivity;

    }

    /**
     * 上传文件到腾讯云
     */
    static public void uploadFile(final String filePath, final String sign, final String bucket, final String fileID, final String code) {
        try {
            // The try covers only the scheduling. Before init the null activity throws here and
            // the error is logged, while exceptions inside run() on the GL thread are not caught
            // by this block.
            activity.runOnGLThread(new Runnable() {
                public void run() {

                    Log.i("QCloudUtil", "uploadFile:" + filePath + "   id:" + fileID);
                    BizServer bizServer = BizServer.getInstance(activity.getApplicationContext());
                    bizServer.setSign(sign);
                    bizServer.setFileId(fileID);
                    bizServer.setSrcPath(filePath);
                    bizServer.setBucket(bucket);

                    PutObjectTask putObjectTask = new PutObjectTask(PutObjectTask.PUT_TYPE.SAMPLE);

                    putObjectTask.execute(bizServer);

                }
            });
        } catch (Exception e) {
            Log.e("QCloudUtil", "uploadFile failed", e);
        }
    }

    static public native void uploadSucceed(String url);

    static public native void uploadFailed(int code, String err);

    static public native void uploadProgress(long current, long total);

    static public void getFileStateInTXY(String extendStr) {
    }

    static public void deleteFileInTXY(String extendStr) {
    }
}
