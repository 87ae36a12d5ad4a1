/*
 * Stand-in for the publisher's share plugin (com.gasdk.gup.sharesdk), which fronts the WeChat, QQ, Weibo, Facebook,
 * Douyin, LINE and Twitter SDKs (outside code). None of those apps is on this device: the content goes to the
 * system's share sheet (ACTION_SEND), titled with the platform's name. Answer: message 81
 * {type:"share", msg:{platform, shareType, code}}, code -1 for a platform number the plugin does not know.
 */
package com.gasdk.gup.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadania.mobileappsdk.sharesdk.GAShareParams;

import standin.Reply;

public class MShareSDK {

    private static final MShareSDK INSTANCE = new MShareSDK();
    /** Nothing to register: no platform SDK is here. */
    public static void initSdk(Context context) {
    }

    public static MShareSDK getInstance() {
        return INSTANCE;
    }

    public void doShare(Activity activity, String platform, GAShareParams params, int shareType) {
        if (TextUtils.isEmpty(platform) || activity == null) {
            Reply.send(-1, "share", Reply.json("platform", platform, "shareType", shareType, "code", -1));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{params.getText(), params.getTargetUrl(), params.getVideoUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (params.getFile() != null) {
            send.setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(params.getFile()));
        }
        activity.startActivity(Intent.createChooser(send, platform));
        Reply.send(0, "share", Reply.json("platform", platform, "shareType", shareType, "code", 0));
    }
}
