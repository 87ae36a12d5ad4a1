/*
 * Shows a non-cancelable dialog that loads a remote anti-addiction page into a WebView and lets
 * that page drive the SDK through a JavaScript bridge. onCreate sizes the panel from the display.
 * initView then builds the WebView and the loading and retry panels, and initData loads a URL
 * built from type, GAAntiAddictionApi.duration and the current time. A WebViewClient keeps
 * same-host https navigation inside the view and sends other links to openBaseWeb. It also toggles
 * the loading panel and swaps in the retry panel on main-frame errors. The page calls the
 * @JavascriptInterface methods to close the dialog, switch account, quit the game or jump to
 * another anti-addiction view.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.lang.reflect.Method;

@Keep
public class GAAntiAddictionH5Dialog extends Dialog {
    public static final String TAG = "GAAntiAddictionH5Dialog";
    private Context context;
    /**
     * Created in code rather than inflated, and added into the content container; the retry
     * handler and the WebViewClient both read this field.
     */
    private WebView mWebView;
    private LinearLayout gasdk_base_id_lin_webview_content, gasdk_base_id_webview_loading_dialog_lay,
            gasdk_base_id_webview_loading_dialog_retry;
    private TextView gasdk_base_webview_retry_tv;
    /**
     * Defaults to 0 and becomes the page name in the URL, so setType must be called before the
     * first show for another page to load.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }
    @Override
    protected void onStart() {
        super.onStart();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Window flags are set in the constructor because requestWindowFeature must precede
     * setContentView in onCreate. Turning both cancel options off means the back key and taps
     * outside never close the dialog.
     */
    public GAAntiAddictionH5Dialog(Context context) {
        super(context);
         this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);	//设置dialog不显示标题栏
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }
    /**
     * Looks up a view by resource name and casts it to whatever type the caller assigns it to. The
     * cast is unchecked, so a mismatch surfaces as a ClassCastException at the assignment.
     */
    public <T> T findCastViewById(String id) {
        return (T) findViewById(ResourceUtil.getId(context,id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(ResourceUtil.getLayoutId(context,"gasdk_base_layout_antiaddiction_web"));
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager windowManager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        RelativeLayout gasdk_base_id_lin_webview_lay=findViewById(ResourceUtil.getId(context,"gasdk_base_id_lin_webview_lay"));
        // Both branches make the width 93% and the height 71% of the shorter display side, e.g. a
        // 1080-pixel short side gives 1004x766.
        if(dm.widthPixels>dm.heightPixels){
            gasdk_base_id_lin_webview_lay.setLayoutParams(new RelativeLayout.LayoutParams((int) (dm.heightPixels * 0.93), (int) (dm.heightPixels * 0.71)));
        }else{
            //反转
            gasdk_base_id_lin_webview_lay.setLayoutParams(new RelativeLayout.LayoutParams((int) (dm.widthPixels * 0.93), (int) (dm.widthPixels * 0.71)));
        }
        // initView must run first, because the load path in initData uses mWebView and the loading
        // and retry panels that initView assigns.
        initView();
        initData();
    }
    protected void initData() {
        // With type 3 this becomes .../fcm/3.html?duration=<duration>&t=<current millis>. The
        // changing t gives each load a distinct URL, so LOAD_CACHE_ELSE_NETWORK cannot serve a
        // copy cached under an earlier URL.
        String url = "https://help.vendor.example/fcm/%s.html?duration=%s&t=%s";
        initWebviewData(String.format(url, type, GAAntiAddictionApi.duration, System.currentTimeMillis()));
    }
    protected void initView() {
        gasdk_base_id_lin_webview_content = findCastViewById("gasdk_base_id_lin_webview_content");
        gasdk_base_id_webview_loading_dialog_lay = findCastViewById("gasdk_base_id_webview_loading_dialog_lay");
        // The WebView gets the application context, while the dialog keeps the original context
        // for resources and the SSL alert.
        mWebView = new WebView(context.getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        gasdk_base_id_lin_webview_content.addView(mWebView);
        gasdk_base_id_webview_loading_dialog_retry = findCastViewById("gasdk_base_id_webview_loading_dialog_retry");
        // The retry panel starts hidden; only the error callbacks show it.
        gasdk_base_id_webview_loading_dialog_retry.setVisibility(View.GONE);
        gasdk_base_webview_retry_tv = findCastViewById("gasdk_base_webview_retry_tv");
        gasdk_base_webview_retry_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the error state: the WebView shows again, retry hides, and loading stays
                // visible until onPageFinished hides it after the reload.
                mWebView.setVisibility(View.VISIBLE);
                gasdk_base_id_webview_loading_dialog_retry.setVisibility(View.GONE);
                gasdk_base_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                mWebView.reload();
            }
        });
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initWebviewData(String url) {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript must be enabled for the page to call the bridge methods registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes this dialog to page scripts under the name forgetpwJsObject; from API 17 on,
        // only its @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(this, "forgetpwJsObject");
        mWebView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes these built-in bridge names so page scripts cannot reach them.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class clazz = mWebView.getClass();
                Method m1 = clazz.getDeclaredMethod("removeJavascriptInterface");
                m1.invoke("searchBoxJavaBridge_");
            } catch (Exception e) {
            }
        }
        // Captured once from the initial URL; if that URL has no host, this is null and every
        // later navigation goes to openBaseWeb.
        final String pageHost = Uri.parse(url).getHost();
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in both branches means the WebView never navigates on its own.
                // Same-host https links are loaded here explicitly. Anything else, such as another
                // host, plain http or a custom scheme, goes to openBaseWeb, and the dialog's page
                // stays as it was.
                Uri target = Uri.parse(url);
                if ("https".equalsIgnoreCase(target.getScheme()) && pageHost != null
                        && pageHost.equalsIgnoreCase(target.getHost())) {
                    mWebView.loadUrl(url);
                } else {
                    openBaseWeb(url);
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading panel is shown at each page start and hidden at each page finish.
                gasdk_base_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                gasdk_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mWebView.setVisibility(View.GONE);
                gasdk_base_id_webview_loading_dialog_retry.setVisibility(View.VISIBLE);
                gasdk_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sub-resource failures such as a missing image are ignored; only a main-frame
                // failure replaces the page with the retry panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                mWebView.setVisibility(View.GONE);
                gasdk_base_id_webview_loading_dialog_retry.setVisibility(View.VISIBLE);
                gasdk_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Same rule for HTTP status errors: only an error response for the page itself,
                // e.g. a 404 on the main document, shows retry.
                if (!request.isForMainFrame()) {
                    return;
                }
                mWebView.setVisibility(View.GONE);
                gasdk_base_id_webview_loading_dialog_retry.setVisibility(View.VISIBLE);
                gasdk_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The alert's texts come from string resources, and any exception while building
                // or showing it is swallowed.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(ResourceUtil.getStringId(context,"gasdk_base_webview_ssl_error")));
                    builder.setPositiveButton(context.getString(ResourceUtil.getStringId(context,"gasdk_base_webview_alert_continue")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton(context.getString(ResourceUtil.getStringId(context,"gasdk_base_webview_data_cancel")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }catch (Throwable e){

                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Each bridge method that closes the dialog goes through here, so
        // GAAntiAddictionApi.isShowing is cleared on every one of those paths.
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
    }


    @JavascriptInterface
    public void openBaseWeb(final String url){
        if(!TextUtils.isEmpty(url)){
            try{
                IZTLibBase.getInstance().openBaseWeb(url);
            }catch (Throwable e){
            }
        }
    }

    @JavascriptInterface
    public void closePage(){
        try{
            dismiss();
        }catch (Throwable e){
        }
    }
    @JavascriptInterface
    public void switchAccount(){
        try{
            dismiss();
            IZTLibBase.getInstance().switchAccountQuadaNia();
        }catch (Throwable e){
        }
    }
    @JavascriptInterface
    public void quitView(){
        try{
            dismiss();
            ZTSharedPrefs.putPair(context,"ga_is_auto_login", true);
            try{
                IZTLibBase.getInstance().getActivity().finish();
            }catch (Throwable e){}
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }catch (Throwable e){
        }
    }
    @JavascriptInterface
    public void jumpView(String function){
        try{
            dismiss();
            GAAntiAddictionApi.getInstance().gotoAntiAddictionView(context,4);
        }catch (Throwable e){
        }
    }
}
