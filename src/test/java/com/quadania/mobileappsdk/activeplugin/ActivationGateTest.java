/*
 * Checks both activation plugins after a login. ZTActive is started by the SDK's own init;
 * QuadaNiaActive is started by the test with a listener that plays the game shell. In both tests
 * the server's reply carries a URL for getting a code. The plugin's screen is launched and then
 * built by Robolectric from the started intent. Its get-code button opens that URL, and each
 * submitted code is refused with a toast. Every wait goes through until, which idles the main
 * looper and polls for up to 10 s.
 */
package com.quadania.mobileappsdk.activeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.valrovo.QuadaNiaActive;
import com.valrovo.ztactiveplugin.IMZTActiveTListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.WithReplacementServer;

import start.Start;

/** jobs.md E1 and E2: after login each activation plugin asks the server, shows its code screen, and every code is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class ActivationGateTest extends WithReplacementServer {

    @Test
    public void newerPluginStartedByTheSdkShowsItsScreenAndRefusesTheCode() throws Exception {
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameListenerRecorder listener = new GameListenerRecorder();
        // The returned JSON is the login message, which supplies the accid.
        JSONObject login = login(game, listener);
        IZTLibBase lib = IZTLibBase.getInstance();

        ZTActive active = ZTActive.getInstance();
        // Asks the newer plugin with the accid, the platform and the logged-in account.
        active.checkActived(login.getString("accid"), String.valueOf(lib.getPlatform()), IZTLibBase.getUserInfo().get("account"));
        // Message 48 carries the check result, with errcode 0.
        Object[] check = listener.await(48);
        assertEquals(0, check[1]);
        // "info" is a JSON string nested inside the JSON object, so it is parsed a second time to
        // reach the URL.
        String url = new JSONObject(((JSONObject) check[2]).getString("info")).getString("url");
        // The URL ends with game 1000 and this account's accid.
        assertTrue(url, url.endsWith("game_id=1000&uid=" + login.getString("accid")));

        // showActiveView only records the intent under Robolectric, so the screen activity is
        // built from it by hand.
        active.showActiveView();
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(ZTActiveView.class.getName(), screen.getComponent().getClassName());
        ZTActiveView view = Robolectric.buildActivity(ZTActiveView.class, screen).setup().get();
        Start.screen("active-code-screen");
        EditText code = (EditText) find(view, "gasdk_activeplugin_et_active_code");
        // Hint and button texts are checked as shown on screen.
        assertEquals("请输入激活码", code.getHint().toString());
        assertEquals("获取激活码", ((Button) find(view, "gasdk_activeplugin_btn_get_active_code")).getText().toString());
        assertEquals(View.VISIBLE, find(view, "gasdk_activeplugin_btn_get_active_code").getVisibility());
        assertEquals("激活", ((Button) find(view, "gasdk_activeplugin_btn_active_submit")).getText().toString());

        // The get-code button sends a VIEW intent for the URL from the check.
        find(view, "gasdk_activeplugin_btn_get_active_code").performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        // An empty submit only toasts the input prompt.
        find(view, "gasdk_activeplugin_btn_active_submit").performClick();
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        // Submitted with surrounding spaces; the refusal toast shows the code without them.
        code.setText(" AB12-CD34 ");
        find(view, "gasdk_activeplugin_btn_active_submit").performClick();
        // The refusal arrives asynchronously, so the test polls for its toast.
        until(() -> "激活码 AB12-CD34 无效".equals(ShadowToast.getTextOfLatestToast()));
        // No message 49 may have reached the game after a refused code.
        for (Object[] message : listener.messages) {
            assertTrue(message[0] + " after a refused code", (Integer) message[0] != 49);
        }

        // The back key is consumed.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The back and close icons each send message 50 with errcode 0.
        find(view, "gasdk_activeplugin_iv_quadania_act_back").performClick();
        assertEquals(0, listener.await(50)[1]);
        find(view, "gasdk_activeplugin_iv_quadania_act_close").performClick();
        assertEquals(0, listener.await(50)[1]);
        // Neither icon finishes the screen; only closeActiveView does.
        assertFalse(view.isFinishing());
        active.closeActiveView();
        assertTrue(view.isFinishing());
    }

    @Test
    public void olderPluginJoinedAfterLoginShowsItsScreenAndRefusesTheCode() throws Exception {
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String accid = login(game, new GameListenerRecorder()).getString("accid");
        IZTLibBase lib = IZTLibBase.getInstance();

        // stands for AppActivity.mImztListener: what 4 shows the screen, what 6 closes it
        final List<Object[]> shell = new ArrayList<Object[]>();
        // Code 4 shows the window and code 6 closes it, and every code is kept in shell for
        // awaitCode.
        IMZTActiveTListener mImztListener = new IMZTActiveTListener() {
            @Override
            public void onFinished(int what, String response) {
                shell.add(new Object[]{what, response});
                if (what == 4) {
                    QuadaNiaActive.getInstance().showActiveWindow();
                } else if (what == 6) {
                    QuadaNiaActive.getInstance().closeActiveWindow();
                }
            }
        };
        QuadaNiaActive active = QuadaNiaActive.getInstance();
        // The game id comes from the user info set by the SDK's init, and the platform from the
        // SDK instance.
        active.init(IZTLibBase.getUserInfo().get("game_id"), String.valueOf(lib.getPlatform()), accid, game, mImztListener);
        active.isActived();
        // Code 4 answers the activation check, and its response holds the get-code URL in a nested
        // "info" JSON string.
        String url = new JSONObject(new JSONObject(awaitCode(shell, 4)).getString("info")).getString("url");

        // The screen starts after code 4 is handled, so the test polls for the started intent.
        Intent screen = until(() -> shadowOf(game).getNextStartedActivity());
        assertEquals(com.valrovo.ztactiveplugin.ZTActiveView.class.getName(), screen.getComponent().getClassName());
        Activity view = Robolectric.buildActivity(com.valrovo.ztactiveplugin.ZTActiveView.class, screen).setup().get();
        Start.screen("quadania-act-code-screen");
        TextView tip = (TextView) find(view, "tv_tip_info");
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip names game 1000 and this account's accid.
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("游戏 1000 ") && tip.getText().toString().contains(accid));
        EditText code = (EditText) find(view, "et_active_code");
        assertEquals("获取激活码", ((Button) find(view, "btn_get_active_code")).getText().toString());
        assertEquals("激活", ((Button) find(view, "btn_submit")).getText().toString());

        // The get-code button reports code 2 before the browser intent is started.
        find(view, "btn_get_active_code").performClick();
        awaitCode(shell, 2);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(url, browser.getDataString());

        // A refused code reports -1 with the code in its info, and the same refusal is toasted.
        code.setText("XY98");
        find(view, "btn_submit").performClick();
        assertTrue(new JSONObject(awaitCode(shell, -1)).getString("info").contains("XY98"));
        assertEquals("激活码 XY98 无效", ShadowToast.getTextOfLatestToast());

        // The back key is consumed without finishing the screen.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(view.isFinishing());
        // The close icon reports code 6, and the shell's closeActiveWindow finishes the screen.
        find(view, "iv_quadania_act_close").performClick();
        awaitCode(shell, 6);
        assertTrue(view.isFinishing());
    }

    /** The SDK's init (which starts the newer plugin) and a login, as the game runs them; the login's message. */
    private static JSONObject login(Activity game, GameListenerRecorder listener) throws Exception {
        // newInstance builds the SDK for this activity; the tests read it again through
        // getInstance.
        IZTLibBase lib = IZTLibBase.newInstance(game);
        lib.initQuadaNia("1000", "Game", true, listener);
        // Message 8 answers the init.
        listener.await(8);
        // The login waits until the newer plugin's init has been logged.
        until(() -> logged("PluginUtils:active init"));
        lib.loginQuadaNia("1000", "Game", false);
        // Message 1 answers the login, and its third element is the login JSON.
        return (JSONObject) listener.await(1)[2];
    }

    /**
     * The response of the first recorded code equal to what, waiting up to 10 s for it to appear.
     */
    private static String awaitCode(final List<Object[]> codes, final int what) throws Exception {
        return until(() -> {
            for (Object[] code : codes) {
                if ((Integer) code[0] == what) {
                    return (String) code[1];
                }
            }
            return null;
        });
    }

    /** The value once it is neither null nor false, running the main looper meanwhile (10 s at most). */
    private static <T> T until(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T v = value.call();
            // Both null and Boolean.FALSE mean not yet, so the same helper serves boolean
            // conditions and lookups of objects.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only exact message matches count.
            if (text.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static View find(Activity activity, String id) {
        // Ids are resolved by name through ResourceUtil.
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }
}
