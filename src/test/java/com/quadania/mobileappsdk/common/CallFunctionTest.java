/*
 * Checks that IZTLibBase.newInstance builds the SDK from its config. After init the config's appid
 * is readable, the channel id becomes "28" a little later, and callFunction opens the privacy and
 * user policy pages in GAWebActivity without replying to the game. A second test points the config
 * at a class that does not exist and expects no instance.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** jobs.md C1: the SDK instance from the config, its store, and callFunction reaching the named functions. */
@RunWith(RobolectricTestRunner.class)
public class CallFunctionTest {

    @Test
    public void theInstanceComesFromTheConfigAndCallFunctionReachesTheChannelsFunctions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase lib = IZTLibBase.newInstance(activity);
        GameListenerRecorder game = new GameListenerRecorder();
        lib.initQuadaNia("1000", "Game", true, game);
        // Message 8 answers the init.
        game.await(8);
        assertEquals("YOUR_APP_ID", IZTLibBase.getUserInfo().get("config.appid"));
        long end = System.currentTimeMillis() + 10000;
        // channelid is filled in after init, so the test idles the looper for up to 10 s before
        // checking it.
        while (!"28".equals(lib.baseData.get("channelid")) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("28", lib.baseData.get("channelid"));

        // openPrivacyPolicy returns null and starts GAWebActivity with the page in its "url"
        // extra.
        assertNull(lib.callFunction("openPrivacyPolicy", new HashMap<String, String>()));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quadania.mobileappsdk.webview.GAWebActivity", web.getComponent().getClassName());
        assertEquals("https://support.studio.example/channel-privacy-light.html", web.getStringExtra("url"));
        // A null parameter map is accepted.
        lib.callFunction("openUserPolicy", null);
        assertEquals("https://support.studio.example/channel-license-light.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Neither call sends a message to the game.
        assertTrue(game.messages.isEmpty());
    }

    @Test
    public void aConfigNamingNoChannelClassLeavesNoInstance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the lib class set to a name that does not exist, newInstance returns null and no
        // instance is kept.
        IZTLibBase.getUserInfo().set(IZTLibBase.CONFIG_LIB_CLASS, "com.example.NoSuchChannel");
        assertNull(IZTLibBase.newInstance(activity));
        assertNull(IZTLibBase.getInstance());
    }
}
