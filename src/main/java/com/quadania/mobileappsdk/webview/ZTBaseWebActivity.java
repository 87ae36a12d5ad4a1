package com.quadania.mobileappsdk.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web page: one WebView, JavaScript on, showing the URL of extra "url" (IZTLibBase.openBaseWeb).
 * Links stay in the page. A subclass sets itself up in otherInit(), before the page loads.
 */
public class ZTBaseWebActivity extends Activity {

    protected WebView webView;
    /** What the page was opened for (extra "functionType"), told to the game when it closes. */
    protected String functionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionType = getIntent().getStringExtra("functionType");
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        otherInit();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public void otherInit() {
    }

    public void closePage() {
        finish();
    }
}
