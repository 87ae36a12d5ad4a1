/*
 * Shares an image, or a link with text, through the Tencent SDK and turns the outcome into small
 * integer codes. The constructor stores the instance in a static field so the static shareImage
 * and shareUrlInformation can reach it. onCreate must create the SDK object before any share, and
 * onActivityResult must forward results to the SDK. The UI listener records errors in m_lastError,
 * which the share methods read back, and calls the native onShareSuccess when a response reports
 * ret "0".
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQSDKManager
{
    private static final String TAG = "QQSDKManager";

    /**
     * Each code is the previous plus 1: NOERR 0, UNKNOWN 1, INTERNAL 2, UNSUPPORT 3, APPUNSUPPROT
     * 4, APPNOINSTALL 5 and APPVERSION 6. The share methods here return only 0, 2 and 6.
     */
    final static int SHARE_NOERR    = 0;
    final static int SHARE_UNKNOWN  = SHARE_NOERR + 1;
    final static int SHARE_INTERNAL = SHARE_UNKNOWN + 1;
    final static int SHARE_UNSUPPORT = SHARE_INTERNAL + 1;
    final static int SHARE_APPUNSUPPROT = SHARE_UNSUPPORT + 1;
    final static int SHARE_APPNOINSTALL = SHARE_APPUNSUPPROT + 1;
    final static int SHARE_APPVERSION   = SHARE_APPNOINSTALL + 1;

    private AppActivity                    m_app       = null;
    static private QQSDKManager            s_instance  = null;
    private Tencent                        m_tencent   = null;
    /**
     * The last error reported to m_uiListener. Each share clears it before calling shareToQQ and
     * reads it right after.
     */
    private UiError                        m_lastError = null;

    /**
     * Receives request results and errors and only logs them; none of its callbacks changes any
     * state.
     */
    private IRequestListener m_requestListener = new IRequestListener() {
        @Override
        public void onComplete(JSONObject response)
        {
            Log.i("QQSDKManager", "RequestListener onComplete : " + response.toString());
        }

        @Override
        public void onMalformedURLException(MalformedURLException e)
        {
            Log.i("QQSDKManager", "RequestListener onMalformedURLException");
        }

        @Override
        public void onJSONException(JSONException e)
        {
            Log.i("QQSDKManager", "RequestListener onJSONException");
        }

        @Override
        public void onIOException(IOException e)
        {
            Log.i("QQSDKManager", "RequestListener onIOException");
        }

        @Override
        public void onHttpStatusException(HttpUtils.HttpStatusException e)
        {
            Log.i("QQSDKManager", "RequestListener onHttpStatusException");
        }

        @Override
        public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e)
        {
            Log.i("QQSDKManager", "RequestListener onNetworkUnavailableException");
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e)
        {
            Log.i("QQSDKManager", "RequestListener onConnectTimeoutException");
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e)
        {
            Log.i("QQSDKManager", "RequestListener onSocketTimeoutException");
        }

        @Override
        public void onUnknowException(Exception e)
        {
            Log.i("QQSDKManager", "RequestListener onUnknowException");
        }
    };

    private IUiListener m_uiListener = new IUiListener() {
        @Override
        public void onCancel() {
            Log.i("QQSDKManager", "UIListener onCancel");
        }
        @Override
        public void onComplete(Object response) {
            Log.i("QQSDKManager", "UIListener onComplete : (" + response.getClass().toString() + ")" + response.toString());
            // Success needs a JSON object whose "ret" reads as "0". Any other value, a missing key
            // (its JSONException is swallowed) or a non-JSON response leaves onShareSuccess
            // uncalled.
            if(response instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject)response;
                try {
                    if(jsonObj.getString("ret").equals("0"))
                    {
                        onShareSuccess();
                    }
                } catch (JSONException e) {

                }
            }
        }
        @Override
        public void onError(UiError e) {
            Log.i("QQSDKManager", "UIListener onError code:" +e.errorCode + ", msg:" + e.errorMessage + ", detail:"+ e.errorDetail);
            // Stored for the share methods, which read it after shareToQQ returns. It is never
            // cleared here.
            m_lastError = e;
        }
    };

    public QQSDKManager(AppActivity aApp)
    {
        m_app = aApp;
        // Each new instance replaces the earlier one in s_instance, so the static share methods
        // always use the last one constructed.
        s_instance = this;
    }

    public void onCreate()
    {
        // Until this runs m_tencent stays null, and a share then throws inside its try and returns
        // SHARE_INTERNAL.
        m_tencent = Tencent.createInstance("YOUR_QQ_APP_ID", m_app.getApplicationContext());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Hands the result data to the SDK together with m_uiListener, so the SDK can report the
        // share's outcome to that listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, m_uiListener);
    }

    static public QQSDKManager getInstance()
    {
        return s_instance;
    }

    /**
     * Builds an image-only share of the local file at imagePath, labelled with the app's display
     * name.
     */
    private int _shareImage(String imagePath)
    {
        try {
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, m_app.getApplicationInfo().loadLabel(m_app.getPackageManager()).toString());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "share.example");
            synchronized (this) {
                m_lastError = null;
                m_tencent.shareToQQ(m_app, params, m_uiListener);
                // Only an error recorded while shareToQQ ran maps to SHARE_APPVERSION. SHARE_NOERR
                // means the request was handed to the SDK, not that sharing finished; success
                // arrives later through onShareSuccess.
                return m_lastError == null ? SHARE_NOERR : SHARE_APPVERSION;
            }
        }catch (Exception e) {
            Log.e(TAG, "shareImage error", e);
            return SHARE_INTERNAL;
        }
    }

    /**
     * Follows the same flow as _shareImage, but uses the default share type and carries a title,
     * summary, target web URL and local image.
     */
    private int _shareUrlInformation(String imagePath, String webUrl, String title, String summary)
    {
        try
        {
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webUrl);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, m_app.getApplicationInfo().loadLabel(m_app.getPackageManager()).toString());
            synchronized (this) {
                m_lastError = null;
                m_tencent.shareToQQ(m_app, params, m_uiListener);
                return m_lastError == null ? SHARE_NOERR : SHARE_APPVERSION;
            }
        }catch (Exception e) {
            Log.e(TAG, "shareImage error", e);
            return SHARE_INTERNAL;
        }
    }

    public static int shareImage(String imagePath)
    {
        // Returns SHARE_INTERNAL (2) while no instance has been constructed.
        return s_instance != null ? s_instance._shareImage(imagePath) : SHARE_INTERNAL;
    }

    public static int shareUrlInformation(String imagePath, String webUrl, String title, String summary)
    {
        return s_instance != null ? s_instance._shareUrlInformation(imagePath, webUrl, title, summary) : SHARE_INTERNAL;
    }

    public native static void onShareSuccess();
}
