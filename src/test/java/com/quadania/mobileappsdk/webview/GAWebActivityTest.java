/*
 * Drives the SDK web page end to end under Robolectric: the game inits the SDK and opens a URL,
 * then the test calls the page's registered JavaScript object directly. Each bridge call is
 * checked where it lands: the game listener, the stored account, or the system browser. The remote
 * service is bound inside the test process, so the page's interface arrives without a second
 * process.
 */
package com.quadania.mobileappsdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.quadania.mobileappsdk.aidl.mainpro.GiantRemoteService;
import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** jobs.md C15: the SDK web page's JS bridge, over the binder pool to ForumAidlInterface and on to the game. */
@RunWith(RobolectricTestRunner.class)
public class GAWebActivityTest {

    @Test
    public void thePagesBridgeCallsReachTheGameTheAccountAndTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes bindService for GiantRemoteService hand back the binder of a locally built
        // service, so the page can obtain its interface in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GiantRemoteService.class),
                Robolectric.buildService(GiantRemoteService.class).create().get().onBind(new Intent()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase lib = IZTLibBase.newInstance(activity);
        GameListenerRecorder game = new GameListenerRecorder();
        lib.initQuadaNia("1000", "Game", true, game);
        game.await(8);

        String url = "https://support.studio.example/web-bridge.html?event=share";
        lib.openBaseWeb(url);
        // The page is built from the intent that openBaseWeb started, so it sees the same extras
        // the SDK sent.
        GAWebActivity page = Robolectric.buildActivity(GAWebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // Binding completes asynchronously on the main looper, and the bridge calls below go
        // through that interface; this polls for up to 10 seconds until webAidlInterface is set.
        for (long end = System.currentTimeMillis() + 10000; page.webAidlInterface == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The object registered under WebviewConnectObject is the page itself, so its bridge
        // methods are called on it directly.
        GAWebActivity js = (GAWebActivity) shadowOf(page.webView).getJavascriptInterface("WebviewConnectObject");

        js.webviewConnect("{\"event\":\"share\"}");
        JSONObject connect = (JSONObject) game.await(81)[2];
        assertEquals("webviewConnect", connect.getString("type"));
        assertEquals("{\"event\":\"share\"}", connect.getString("msg"));

        IZTLibBase.getUserInfo().set("accid", "a1");
        js.switchAccount();
        assertEquals(0, game.await(7)[1]);
        // switchAccount must clear the accid stored just before and report 0 at index 1 of message
        // 7.
        assertNull(IZTLibBase.getUserInfo().get("accid"));

        // A file URL opens nothing; only the https page leads to an ACTION_VIEW intent carrying
        // that exact URL.
        js.openSystemWeb("file:///data/local/tmp/page.html");
        assertNull(shadowOf(app).getNextStartedActivity());
        js.openSystemWeb("https://support.studio.example/channel-license-light.html");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://support.studio.example/channel-license-light.html", browser.getDataString());

        js.closePage();
        assertTrue(page.isFinishing());
        // Closing finishes the page and also sends the game a message 81 of type webClose.
        assertEquals("webClose", ((JSONObject) game.await(81)[2]).getString("type"));
    }
}
