/*
 * Shows a full-screen dialog that loads a privacy page in a WebView and waits for the user to
 * agree or refuse. The constructor stores the caller's callback and the callFromGame flag.
 * onCreate then inflates the layout, wires the two buttons and adds the WebView in initView, and
 * builds and loads the page URL in initData. Either button first dismisses the dialog, which tears
 * down the WebView, then tells the callback. Only when callFromGame is set does it also send
 * message 81 with a "type" of "agree" or "refuse". Script in the page can reach openBaseWeb
 * through the bridge registered on this dialog.
 */
package com.galbevel.channel.base.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galbevel.channel.base.util.ResourceUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;

import java.lang.reflect.Method;

public class GAPrivacyDialog  extends Dialog {

    public static final String TAG = "GAPrivacyDialog";
    private Context context;
    /**
     * When true, each button press also sends message 81 through IZTLibBase in addition to calling
     * privacyCallBack.
     */
    private boolean callFromGame = false;
    /**
     * Invoked on every button press without a null check, so the caller must supply a non-null
     * instance.
     */
    private PrivacyCallBack privacyCallBack;

    /**
     * requestWindowFeature must run before setContentView, which happens later in onCreate.
     * Turning off cancel and outside-touch dismissal leaves the two buttons as the only ways to
     * close the dialog.
     */
    public GAPrivacyDialog(Context context, boolean callFromGame, PrivacyCallBack privacyCallBack) {
        super(context);
        this.context = context;
        this.callFromGame = callFromGame;
        this.privacyCallBack = privacyCallBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    /**
     * These flags are applied again each time the dialog starts, so the system bars stay hidden
     * whenever it is shown.
     */
    protected void onStart() {
        super.onStart();
        // immersive full screen with the navigation bar hidden
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Resolves the view id at runtime from its resource name. The cast is unchecked, so a type
     * mismatch only surfaces as a ClassCastException where the result is assigned.
     */
    public <T> T findCastViewById(String resName){
        int id = ResourceUtil.getId(context,resName);
        return (T)findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout is looked up by name through ResourceUtil rather than a compiled R constant.
        setContentView(ResourceUtil.getLayoutId(context,"gasdk_channel_layout_webview_privacy"));
        // initView must run before initData because initWebviewData reads mWebView, which initView
        // creates.
        initView();
        initData();
    }

    /**
     * Created in initView and set back to null in dismiss, which is how dismiss avoids destroying
     * it twice.
     */
    private WebView mWebView;
    private LinearLayout gasdk_channel_id_lin_webview_content;
    private LinearLayout gasdk_channel_id_webview_loading_dialog_lay;

    protected void initData() {
        String baseUrl = "https://help.privacy.example/entry-light.html";
        // The platform value is appended as-is, without encoding; a platform of 12, for example,
        // gives a URL ending in "?channel_id=12".
        baseUrl += "?channel_id="+IZTLibBase.getInstance().getPlatform();
        initWebviewData(baseUrl);
    }
    private Button disAgreePrivacy;
    private Button agreePrivacy;
    protected void initView() {
        gasdk_channel_id_lin_webview_content = findCastViewById("gasdk_channel_id_lin_webview_content");
        gasdk_channel_id_webview_loading_dialog_lay = findCastViewById("gasdk_channel_id_webview_loading_dialog_lay");

        LinearLayout privacyTwoButton = findCastViewById("gasdk_channel_privacy_two_button");
        disAgreePrivacy = findCastViewById("gasdk_channel_privacy_dis_agree");
        agreePrivacy = findCastViewById("gasdk_channel_privacy_agree");

        privacyTwoButton.setVisibility(View.VISIBLE);
        disAgreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first destroys the WebView before the callback runs, so any new
                // dialog the callback opens doesn't overlap this one.
                dismiss();
                privacyCallBack.disagree();
                // Without callFromGame, only the callback learns of the choice.
                if(!callFromGame){
                    return;
                }
                // errcode 0 with type "refuse"; the agree button sends the same message id with
                // type "agree".
                ZTMessage response = new ZTMessage();
                response.errcode = 0;
                response.put("type","refuse");
                IZTLibBase.getInstance().sendMessage(81, response);
            }
        });
        agreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                privacyCallBack.agree();
                if(!callFromGame){
                    return;
                }
                ZTMessage response = new ZTMessage();
                response.errcode = 0;
                response.put("type","agree");
                IZTLibBase.getInstance().sendMessage(81, response);

            }
        });
        // The application context keeps the WebView's context from being tied to the dialog's
        // host.
        mWebView = new WebView(context.getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        gasdk_channel_id_lin_webview_content.addView(mWebView);
    }

    /**
     * 初始化WebView 方法
     */
    private void initWebviewData(String baseUrl) {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.TRANSPARENT); //设置透明背景
        webSettings.setJavaScriptEnabled(true); //设置支持js
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes this dialog to page script under that name. Only methods marked
        // @JavascriptInterface, here openBaseWeb, are callable from the page on API 17 and above.
        mWebView.addJavascriptInterface(this, "forgetpwJsObject");
        mWebView.getSettings().setSavePassword(false);
        // Pages loaded from file URLs may not read other files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes the built-in bridge objects that some older WebView builds register by
            // default.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Any reflection failure here is ignored, so loading goes on regardless.
            try {
                Method method = mWebView.getClass().getDeclaredMethod("removeJavascriptInterface");
                method.invoke("searchBoxJavaBridge_");
            } catch (Exception e) {
            }
        }
        mWebView.loadUrl(baseUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link is loaded in this same WebView, and returning true keeps the system
                // from handing the URL to another app.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading overlay shows at each page start and hides at each finish, so
                // redirects briefly show it again.
                gasdk_channel_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                gasdk_channel_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    // The alert uses the dialog's own context, with all texts looked up by
                    // resource name. Any Throwable while building or showing it is caught and
                    // ignored.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(ResourceUtil.getStringId(context, "gasdk_base_webview_ssl_error")));
                    builder.setPositiveButton(context.getString(ResourceUtil.getStringId(context, "gasdk_base_webview_alert_continue")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                    builder.setNegativeButton(context.getString(ResourceUtil.getStringId(context, "gasdk_base_webview_data_cancel")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                    builder.create().show();
                } catch (Throwable t) {
                }

            }
        });
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first. Then the WebView is detached from its parent before destroy,
        // and the field is cleared, so calling dismiss again skips this block.
        super.dismiss();
        if (mWebView != null) {
            gasdk_channel_id_lin_webview_content.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }


    /**
     * Called from page script, on a WebView thread rather than the UI thread. A null or empty url
     * is ignored, and any error from IZTLibBase is swallowed so it never reaches the page.
     */
    @JavascriptInterface
    public void openBaseWeb(String url){
        if(!TextUtils.isEmpty(url)){
            try {
                IZTLibBase.getInstance().openBaseWeb(url);
            } catch (Throwable e) {
            }
        }
    }


    /**
     * On each button press exactly one of these methods is called, always after the dialog has
     * been dismissed.
     */
    public interface PrivacyCallBack{
        void agree();
        void disagree();

    }
}
