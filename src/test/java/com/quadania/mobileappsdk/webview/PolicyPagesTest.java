/*
 * Checks that each policy entry point starts GAWebActivity with the expected URL in its url extra,
 * then fetches that URL over HTTP to prove the page is served and holds the expected text. One
 * entry point is called through the static helper, two by name through callFunction.
 */
package com.quadania.mobileappsdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTLibBaseExtend;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;
import replacement.WithReplacementServer;

/** jobs.md C6: the policy functions open the SDK web page on the policy pages, served by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest extends WithReplacementServer {

    @Test
    public void thePolicyFunctionsOpenTheWebPageOnServedPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase lib = IZTLibBase.newInstance(activity);
        IZTLibBaseExtend.openPrivacyPolicy(new HashMap<String, String>());
        // With an empty parameter map the static helper opens the privacy page for channel 28.
        assertOpens(activity, "https://help.privacy.example/privacy-policy.html?channel_id=28", "Channel 28");
        // the channel class comes first: openChildPolicy is IZTLibBaseExtend's, openPrivacyPolicy the Xiaomi channel's
        lib.callFunction("openChildPolicy", new HashMap<String, String>());
        assertOpens(activity, "https://help.privacy.example/child-privacy.html?channel_id=28", "Channel 28");
        lib.callFunction("openPrivacyPolicy", new HashMap<String, String>());
        // Called by name, openPrivacyPolicy resolves to the channel's own version, which opens a
        // different page than the static helper.
        assertOpens(activity, "https://support.studio.example/channel-privacy-light.html", "Channel privacy policy");
    }

    private static void assertOpens(Activity activity, String url, String text) throws Exception {
        // Takes the newest started activity, so each assertOpens consumes exactly one start and
        // the next call sees the following one.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // A 200 status and the expected text in the body show the URL is really served, not only
        // built correctly.
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(ReplacementServer.readAll(page.getInputStream()), StandardCharsets.UTF_8).contains(text));
    }
}
