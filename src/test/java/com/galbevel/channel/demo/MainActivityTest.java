/*
 * Starts the demo the way a launcher would, finding MainActivity among the package's launcher
 * activities. It then clicks each button and waits for the matching callback lines in the log. The
 * back key is checked last, after quit, and must give the same quit callback and finish the demo.
 */
package com.galbevel.channel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;

import com.galbevel.channel.Logs;
import com.quadania.mobileappsdk.common.IZTLibBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import replacement.WithReplacementServer;

import start.Start;

/** jobs.md F3: the channel demo, started by its launcher; each button's call and its result, and the back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends WithReplacementServer {
    private MainActivity demo;

    @Test
    public void eachButtonRunsItsCallAndQuitAndTheBackKeyEndTheDemo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start stays null unless MainActivity is declared with the launcher filter, which
        // assertNotNull catches.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent start = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(MainActivity.class.getName())) {
                start = new Intent(launcher).setClassName(app, info.activityInfo.name);
            }
        }
        assertNotNull(start);
        demo = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Start.screen("channel-demo");
        // Before login, switch and community are disabled, while loading an ad is already allowed.
        assertFalse(button("quadania_test_btn_switch").isEnabled());
        assertTrue(button("quadania_test_btn_loadad").isEnabled());
        assertFalse(button("quadania_test_btn_community").isEnabled());

        click("quadania_test_btn_login");
        // Login reports what 1 with error code 0, after which the user info holds the demo's char
        // id.
        Logs.await("回调返回：what:1 errorcode:0");
        assertEquals("123", IZTLibBase.getUserInfo().get("charid"));

        click("quadania_test_btn_pay");
        // Pay reports error code -1 and shows a toast ending in the failure text.
        Logs.await("回调返回：what:3 errorcode:-1");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("支付失败"));

        click("quadania_test_btn_loadad");
        // Each ad step is told as what 81 with the ads type: action 0 after loading and action 2
        // after showing.
        Logs.await("回调返回：what:81 errorcode:0 json:{\"type\":\"GiantAds\",\"msg\":{\"action\":0");
        click("quadania_test_btn_showad");
        Logs.await("回调返回：what:81 errorcode:0 json:{\"type\":\"GiantAds\",\"msg\":{\"action\":2");
        // The log is cleared so that the real-name click's lines can be counted: two under the
        // tag, the second all digits.
        ShadowLog.reset();
        click("quadania_test_btn_realname");
        assertEquals(2, ShadowLog.getLogsForTag("giant").size());
        assertTrue(ShadowLog.getLogsForTag("giant").get(1).msg.matches("\\d+"));

        click("quadania_test_btn_quit");
        Logs.await("回调返回：what:4 errorcode:0");
        // Clearing the log first makes the await below see only a line written by the back key,
        // not the earlier quit.
        ShadowLog.reset();
        assertTrue(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Logs.await("回调返回：what:4 errorcode:0");
        assertTrue(demo.isFinishing());
    }

    private View button(String name) {
        return demo.findViewById(demo.getResources().getIdentifier(name, "id", demo.getPackageName()));
    }

    private void click(String name) {
        assertTrue(button(name).performClick());
    }
}
