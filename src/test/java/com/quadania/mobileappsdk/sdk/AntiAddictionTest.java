/*
 * Drives the anti-addiction screens through GAAntiAddictionApi.gotoAntiAddictionView on a
 * Robolectric activity prepared by SdkScreens.start, and checks what each screen type shows and
 * what its buttons do. Types 8, 12 and 3 give native dialogs with a prompt and a switch button,
 * while types 5 and 4 load a page from the replacement server into a WebView whose bridge methods
 * the test calls directly. The show helper asserts that every request leaves a showing dialog and
 * sets the static GAAntiAddictionApi.isShowing flag, so each screen is closed before the next type
 * is asked for. Start.screen is called only once a screen's state is set up.
 */
package com.quadania.mobileappsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionH5Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import replacement.ReplacementServer;
import replacement.WithReplacementServer;
import start.Start;

/** jobs.md C16: the anti-addiction screens that GAAntiAddictionApi shows (a library call: no caller in the app). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-xhdpi")
public class AntiAddictionTest extends WithReplacementServer {
    /**
     * Built at the start of each test, before show, text or id run, because id resolves resource
     * names through it.
     */
    private Activity activity;

    @Test
    public void theRuleScreenEndsTheGameOrOnlyClosesAndRealNameFirstIsShown() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkScreens.start(activity, new GameListenerRecorder());

        // Type 8 is the rules screen: its prompt carries three coloured spans and its only button
        // reads as a plain confirm.
        Dialog rule = show(8);
        TextView prompt = rule.findViewById(id("gasdk_base_id_antiaddiction_tv_prompt"));
        assertTrue(prompt.getText().toString().contains("周五、周六、周日和法定节假日"));
        assertEquals(3, ((Spanned) prompt.getText()).getSpans(0, prompt.length(), ForegroundColorSpan.class).length);
        assertEquals("确定", text(rule, "gasdk_base_id_antiaddiction_btn_switch"));
        // Asking for type 3 while a screen is up leaves the latest dialog unchanged, so only one
        // screen is shown at a time.
        GAAntiAddictionApi.getInstance().gotoAntiAddictionView(activity, 3);
        assertEquals(rule, ShadowDialog.getLatestDialog());  // one at a time
        rule.findViewById(id("gasdk_base_id_antiaddiction_btn_switch")).performClick();
        // On this screen the button only closes: the dialog is gone, the shared flag is cleared
        // and the activity keeps running.
        assertFalse(rule.isShowing() || GAAntiAddictionApi.isShowing || activity.isFinishing());

        Dialog realName = show(12);
        assertEquals("请先完成实名认证，再继续游戏", text(realName, "gasdk_base_id_antiaddiction_tv_channel_prompt"));
        realName.dismiss();

        // Type 3 is the forced-exit screen: its button sets the auto-login preference, finishes
        // the activity and kills the process, which ShadowProcess records.
        Dialog force = show(3);
        assertEquals("退出游戏", text(force, "gasdk_base_id_antiaddiction_btn_switch"));
        Start.screen("antiaddiction_force");
        force.findViewById(id("gasdk_base_id_antiaddiction_btn_switch")).performClick();
        assertTrue(ZTSharedPrefs.getBoolean(activity, "ga_is_auto_login"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void otherTypesLoadTheirPageWhoseBridgeJumpsOpensAndSwitchesAccount() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameListenerRecorder game = new GameListenerRecorder();
        IZTLibBase lib = SdkScreens.start(activity, game);
        // The test logs in first so that switchAccount later has a session to end; await(1) blocks
        // until message 1 reaches the game listener.
        lib.loginQuadaNia("1000", "Game", false);
        game.await(1);
        // The static duration goes into the page URL, so 45 here must appear as duration=45.
        GAAntiAddictionApi.duration = 45;

        GAAntiAddictionH5Dialog page = (GAAntiAddictionH5Dialog) show(5);
        ViewGroup content = page.findViewById(id("gasdk_base_id_lin_webview_content"));
        String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        // The URL names the page for type 5 (5.html), then the duration, then a t parameter whose
        // value is not checked.
        assertTrue(url, url.startsWith("https://help.vendor.example/fcm/5.html?duration=45&t="));
        // Fetching the same URL from the replacement server shows that the page exists and that it
        // calls closePage on the bridge object.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        String text = new String(ReplacementServer.readAll(served.getInputStream()), "UTF-8");
        assertTrue(text, text.contains("Type 5, play time 45") && text.contains("forgetpwJsObject.closePage()"));
        // Nothing has hidden the loading layer yet, so it is still visible over the page.
        assertEquals(View.VISIBLE, page.findViewById(id("gasdk_base_id_webview_loading_dialog_lay")).getVisibility());
        Start.screen("antiaddiction_page");

        // openBaseWeb starts a new activity and passes the address in its "url" extra.
        page.openBaseWeb("https://help.vendor.example/rules.html");
        assertEquals("https://help.vendor.example/rules.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // jumpView closes this page and opens a new H5 dialog, which loads the page for type 4.
        page.jumpView("realName");
        GAAntiAddictionH5Dialog jumped = (GAAntiAddictionH5Dialog) ShadowDialog.getLatestDialog();
        assertNotSame(page, jumped);
        assertFalse(page.isShowing());
        content = jumped.findViewById(id("gasdk_base_id_lin_webview_content"));
        assertTrue(shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl().startsWith("https://help.vendor.example/fcm/4.html"));
        // switchAccount closes the page, clears the shared flag and logs out; the game then
        // receives message 7 with 0 in slot 1.
        jumped.switchAccount();
        assertFalse(jumped.isShowing() || GAAntiAddictionApi.isShowing);
        assertEquals(0, game.await(7)[1]);
        assertFalse(lib.isLogined());
    }

    @Test
    public void theRetryScreenIsForThePageItselfAndACertificateErrorLoadsNothing() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkScreens.start(activity, new GameListenerRecorder());
        Dialog page = show(5);
        ViewGroup content = page.findViewById(id("gasdk_base_id_lin_webview_content"));
        WebView web = (WebView) content.getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View retry = page.findViewById(id("gasdk_base_id_webview_loading_dialog_retry"));

        // A 404 on a request that is not for the main frame, such as an image, leaves the page
        // visible; only a main-frame error swaps the page for the retry view.
        client.onReceivedHttpError(web, request(false), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        client.onReceivedHttpError(web, request(true), new WebResourceResponse("text/html", null, 500, "Error", null, null));
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        final List<String> answers = new ArrayList<String>();
        // The handler records which answer the page gives to a certificate error. After the
        // alert's positive button is pressed and the looper runs, only "cancel" is recorded, so
        // nothing is loaded.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("cancel"), answers);
        // The page is closed before the test ends.
        page.dismiss();
    }

    /**
     * Every method of the proxy returns the given boolean, so it is only fit for boolean methods
     * such as isForMainFrame.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    /**
     * Asserts both the dialog and the shared flag, so a type that shows nothing fails here rather
     * than at a later lookup.
     */
    private Dialog show(int type) {
        GAAntiAddictionApi.getInstance().gotoAntiAddictionView(activity, type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && GAAntiAddictionApi.isShowing);
        return dialog;
    }

    /**
     * Reads the text of the TextView named by a resource name inside the given dialog.
     */
    private String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    /**
     * Resolves a view name to its id through the activity's resources.
     */
    private int id(String name) {
        return ResourceUtil.getId(activity, name);
    }
}
