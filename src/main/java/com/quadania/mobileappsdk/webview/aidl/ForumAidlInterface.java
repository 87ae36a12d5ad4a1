/*
 * Serves WebView requests arriving over AIDL by acting on them in the process that hosts this
 * stub. handleRemoteAction dispatches on the action name. Three names become ZTMessage objects
 * posted through IZTLibBase with code 81, "openSystemWeb" opens an http or https address in an
 * outside browser, and "switchAccount" asks IZTLibBase to switch accounts. A given callback then
 * receives onResult(1, name, null). handleWebAction logs each request and swallows every
 * Throwable, so nothing escapes to the caller.
 */
package com.quadania.mobileappsdk.webview.aidl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.json.JSONObject;

public class ForumAidlInterface extends IWebAidlInterface.Stub {
    public static final String TAG = "ForumAidlInterface";
    /**
     * Used only to start the browser activity for "openSystemWeb".
     */
    private Context context;
    public ForumAidlInterface(Context context){
        this.context=context;
    }

    @Override
    public void handleWebAction(int type, String action, String paramStr, final IWebAidlCallback callback) {
        // The process id in the log shows which process served the request.
        int pid = android.os.Process.myPid();
        String msg = String.format("MainProAidlInterface: 进程ID（%d）， WebView请求（%s）, 参数 （%s）", pid, action, paramStr);
        GiantSDKLog.getInstance().i(msg);

        try {
            // A failure here, including one from switchAccountQuadaNia, is printed and dropped.
            // The callback is then skipped, but the remote call still returns normally.
            handleRemoteAction(type, action, paramStr, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void handleRemoteAction(int type, String executionName, String paramStr, IWebAidlCallback callback) throws Exception {
        // Unmatched names do nothing, yet they still reach the callback below.
        if("ForumCallback".equals(executionName)){
            sendLogEventMsg(paramStr);
        }else if("webviewFinish".equals(executionName)){
            sendCloseMsg(paramStr);
        }else  if("webviewConnect".equals(executionName)){
            sendWebviewConnectMsg(paramStr);
        }else if("openSystemWeb".equals(executionName)){
            // Any exception from parsing or starting the activity, such as no installed browser,
            // is swallowed; the callback below still reports 1.
            try {
                Uri uri = Uri.parse(paramStr);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    Intent intent= new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(uri);
                    // the context is the main process's service, not an activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }catch (Throwable e){

            }
        }else if("switchAccount".equals(executionName)){
            IZTLibBase.getInstance().switchAccountQuadaNia();
        }
        // The result is 1 for every action, whether or not it had any effect. A failure while
        // calling back, such as a dead caller process, is only printed.
        if(callback!=null){
            try{
                callback.onResult(1, executionName, null);
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Wraps the text as {"webType": msgStr} under "msg". For example, "forum" yields type
     * "webClose" with msg {"webType":"forum"}. A JSON error is logged instead of sent.
     */
    public void sendCloseMsg(String msgStr) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "webClose");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("webType", msgStr);
            msg.put("msg", jsonObject);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i("ForumAidlInterface", "ForumAidlInterface:sendPushMessage -- exception " + e.getMessage());
        }

    }

    /**
     * Unlike the other two senders, this passes the text itself as "msg", with no JSON wrapper.
     */
    public void sendWebviewConnectMsg(String msgStr) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "webviewConnect");
            msg.put("msg", msgStr);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i("ForumAidlInterface", "ForumAidlInterface:sendPushMessage -- exception " + e.getMessage());
        }

    }
    /**
     * Puts the text under the key "data" inside the "msg" object, with type "logEvent".
     */
    public void sendLogEventMsg(String msgStr) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "logEvent");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", msgStr);
            msg.put("msg", jsonObject);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i("ForumAidlInterface", "ForumAidlInterface:sendPushMessage -- exception " + e.getMessage());
        }

    }



}
