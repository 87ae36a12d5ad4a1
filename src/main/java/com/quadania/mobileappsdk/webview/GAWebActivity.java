/*
 * Lets page script reach the host app by exposing the activity to JavaScript as
 * WebviewConnectObject. Page events are forwarded to a remote AIDL service as named actions with
 * string parameters. The service interface is fetched on a thread started in otherInit, so
 * webAidlInterface stays null until that lookup finishes. Every close goes through finish, which
 * reports webviewFinish before the activity ends.
 */
package com.quadania.mobileappsdk.webview;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.aidl.RemoteWebBinderPool;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class GAWebActivity extends ZTBaseWebActivity {
    private static final String TAG = "GAWebActivity";


    protected IWebAidlInterface webAidlInterface;

    @Override
    public void otherInit() {
        super.otherInit();
        webView.addJavascriptInterface(this, "WebviewConnectObject");
        // 绑定AIDL服务
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread, so otherInit returns without waiting for the binder.
                IBinder binder = RemoteWebBinderPool.getInstance(GAWebActivity.this).queryBinder(2);
                webAidlInterface = IWebAidlInterface.Stub.asInterface(binder);
            }
        }).start();
    }

    private void handleWebAction(int actionCode, String actionName, String params) {
        try {
            // Any exception is caught and only logged, so a failed call never reaches the page
            // script or finish. The callback discards whatever the service returns.
            webAidlInterface.handleWebAction(1, actionName, params, new IWebAidlCallback.Stub() {
                @Override
                public void onResult(int status, String resultAction, String response) {

                }
            });
        } catch (Exception e) {
            Log.e("giant", "handleWebAction异常" + e.getMessage());
        }
    }

    @Override
    public void finish() {
        // Reported before super.finish, passing the inherited functionType as its parameter.
        handleWebAction(1, "webviewFinish", functionType);
        super.finish();

    }

    @JavascriptInterface
    public void webviewConnect(String eventjsonStr) {
        GiantSDKLog.getInstance().i(TAG, "--eventjsonStr" + eventjsonStr);
        handleWebAction(1, "webviewConnect", eventjsonStr);

    }

    @Override
    @JavascriptInterface
    public void closePage() {
        // Hides the soft keyboard before the window goes away.
        hideKeyboard();
        finish();
    }

    @JavascriptInterface
    public void onClosePage() {
        hideKeyboard();
        finish();
    }

    @JavascriptInterface
    public void switchAccount() {
        handleWebAction(1, "switchAccount", null);

    }

    @JavascriptInterface
    public void openSystemWeb(String params) {
        handleWebAction(1, "openSystemWeb", params);
    }


    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // peekDecorView gives null before the window's decor exists, and in that case nothing is
        // hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
