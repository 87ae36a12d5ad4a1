/*
 * Stand-in for the QQ open SDK's Tencent (outside code, an old jar not served here). shareToQQ checks the share
 * request and hands it to the QQ app (package com.tencent.mobileqq) as an mqqapi://share/to_fri intent carrying the
 * request's fields, started for a result; with no QQ app, or a request lacking its image or link, the listener gets
 * onError at once. onActivityResultData reads QQ's answer (the JSON of the extra "key_response"): onComplete when
 * its "ret" is 0, onError otherwise, onCancel when QQ was left without one.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Tencent {
    private static final int REQUEST_SHARE = 10103;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject answer = new JSONObject(response);
            if (answer.optInt("ret", -1) == 0) {
                listener.onComplete(answer);
            } else {
                listener.onError(new UiError(answer.optInt("ret", -1), answer.optString("msg"), response));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad answer from QQ", response));
        }
        return true;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String image = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        boolean imageOnly = params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE) == QQShare.SHARE_TO_QQ_TYPE_IMAGE;
        if (imageOnly ? image == null || !new File(image).isFile() : params.getString(QQShare.SHARE_TO_QQ_TARGET_URL) == null) {
            listener.onError(new UiError(-6, imageOnly ? "no image " + image : "no target url", null));
            return;
        }
        Uri.Builder uri = Uri.parse("mqqapi://share/to_fri").buildUpon().appendQueryParameter("share_id", appId);
        for (String key : params.keySet()) {
            uri.appendQueryParameter(key, String.valueOf(params.get(key)));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(QQ_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        Log.i("Tencent", "shareToQQ " + intent.getData());
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }
}
