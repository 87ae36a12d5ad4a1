/*
 * Runs AppActivity with the engine's native calls recorded by EngineNatives, so each test checks
 * which engine entry points the activity calls and with what arguments. SDK results are injected
 * through send, which posts a ZTMessage to the SDK instance's sendMessage as if the SDK had
 * answered; the activity relays each one to an engine call. Other tests cover the welcome view,
 * download progress, permission requests through the SDK explanation, the back key for each
 * publish type, and crash reporting.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.galbevel.channel.Logs;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionManager;
import com.quadania.fir.mi.R;
import com.quadania.ztgameframework.ZTApplication;
import com.valrovo.QuadaNiaActive;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.natives.EngineNatives;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import start.Start;

/** jobs.md A1, A2, A6, A7, A8: the app's start, the SDK's results relayed to the engine, permissions, back key, crashes. */
public class AppActivityTest extends GameShell {

    @Test
    public void startShowsTheWelcomeViewUntilNativeInitThenTheGameRunsItsLua() throws Exception {
        AppActivity activity = start("Platform.loginQuadaNia false");
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZTApplication);
        assertEquals("YOUR_APP_ID", ZTApplication.appInfo.getAppId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Two children: the game's view and, on top, the welcome view, identified by its
        // welcome_seal_background color.
        assertEquals(2, content.getChildCount());
        int welcome = activity.getResources().getColor(R.color.welcome_seal_background);
        assertEquals(welcome, ((ColorDrawable) content.getChildAt(1).getBackground()).getColor());

        // the download service's progress reaches the game through the activity's receiver
        activity.sendBroadcast(new Intent("eagle.quadania2.down").putExtra("current", 5).putExtra("toatl", 10));
        // Runs the main looper so the broadcast reaches the activity's receiver; the total travels
        // under the key toatl as written.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/10", Platform.getDownloadCurrent() + "/" + Platform.getDownloadTotal());

        assertTrue(call("AppActivity.loginSuccess").args.get(0).toString().contains("\"accid\""));
        // After six seconds of looper time the welcome view has been removed, leaving one child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, content.getChildCount());
        // The engine is told it was created and then asked for landscape, in that order, before
        // any other call.
        assertEquals("[AppActivity.nativeCreated[], AppActivity.nativeIsLandScape[]]",
                EngineNatives.calls().subList(0, 2).toString());
    }

    @Test
    public void sdkResultsReachTheEngine() throws Exception {
        AppActivity activity = start();
        JSONObject login = new JSONObject(login());
        // The login result relayed to the engine carries the same accid the SDK stored.
        assertEquals(IZTLibBase.getUserInfo().get("accid"), login.getString("accid"));
        // the older activation plugin checks this account with the game's id and channel
        assertTrue(QuadaNiaActive.mListener == activity.mImztListener);
        // the push plugin was registered with the config's game id: the account is bound
        assertTrue(Logs.logged("PluginUtils:push init"));
        IZTLibBase.getInstance().bindAccount(login.getString("accid"));
        // Within the 5000 ms given to Start.run, the log must show message 81 with errcode 0 and
        // type bindAccount.
        Start.run(5000, () -> Logs.logged("IZTLibBase:sendMessage|what=81,ZTMessage{errcode=0, {\"type\":\"bindAccount\""));

        // A null nickname is relayed to the engine as an empty string.
        login.getJSONObject("entity").put("nickname", JSONObject.NULL);
        send(1, 0, login);
        assertEquals("", new JSONObject((String) call("AppActivity.loginSuccess").args.get(0))
                .getJSONObject("entity").getString("nickname"));
        send(1, -1, new JSONObject("{\"msg\":\"login cancel\"}"));
        assertEquals("{\"msg\":\"login cancel\"}", call("AppActivity.loginFailure").args.get(0));

        // A failed pay, message 3 with -1, makes no payResult call, checked after the unrelated
        // message 34; the successful pay that follows does make one.
        send(3, -1, null);
        send(34, 0, new JSONObject("{\"age\":20}"));
        assertEquals("{\"age\":20}", call("AppActivity.realNameAuthInfo").args.get(0));
        assertTrue(EngineNatives.calls("AppActivity.payResult").isEmpty());
        send(3, 0, null);
        call("AppActivity.payResult");

        // Message 8 with -1 leads to setUnInit on the engine.
        send(8, -1, null);
        call("AppActivity.setUnInit");
        send(81, 0, new JSONObject("{\"type\":\"agree\"}"));
        // The agree event is stored as privacy_license_has_shown in the engine's key-value store.
        assertTrue(Cocos2dxHelper.getBoolForKey("privacy_license_has_shown", false));

        // Clears recorded calls so the checks that follow see only what the account switch causes.
        EngineNatives.clear();
        Platform.switchAccountQuadaNia();
        call("AppActivity.loginout");
        // A switch logs out first and then logs in again, in that order.
        call("AppActivity.loginSuccess");

        send(4, 0, null);
        // Message 4 with 0 finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private static void send(int what, int errcode, JSONObject json) {
        // errcode is always set, the JSON only when given, so null leaves the message without one.
        ZTMessage msg = new ZTMessage();
        msg.errcode = errcode;
        if (json != null) {
            msg.setJson_obj(json);
        }
        IZTLibBase.getInstance().sendMessage(what, msg);
    }

    @Test
    public void permissionsGoThroughTheSdkExplanationThenTheSystemRequest() throws Exception {
        AppActivity activity = start();
        // Code 7 comes back to the engine as triggerNativeCallback with 7 and null once the
        // explanation is closed.
        Platform.runWithRecordPermission(7);
        // A one-element placeholder: the wait below ends when the callback replaces it with null
        // or with an array of another length.
        final String[][] refused = {{"none yet"}};
        activity.runWithPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                result -> refused[0] = result);
        closeSdkExplanation();
        assertEquals("[7, null]", call("Platform.triggerNativeCallback").args.toString());
        // the queued task follows with both codes; the SDK keeps the new one before those it has explained
        assertEquals("206,205", GAPermissionManager.getPermissionConfig());

        // With permissions set to deny, the second request is refused and the callback gets both
        // names; the property is cleared in finally so later tests see the default.
        System.setProperty("permissions", "deny");
        try {
            closeSdkExplanation();
            Start.run(5000, () -> refused[0] == null || refused[0].length != 1);
        } finally {
            System.clearProperty("permissions");
        }
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, refused[0]);
    }

    /** The player closes the SDK's permission explanation when it shows. */
    private static void closeSdkExplanation() throws Exception {
        // Either a system permission request or a showing dialog ends the wait; only the dialog
        // needs dismissing.
        Start.run(5000, () -> Start.permissionAsked()
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void backKeyQuitsThroughTheChannelElseAsksFirst() throws Exception {
        AppActivity activity = start();
        // With the default publish type the back key is not consumed, and the channel's quit
        // finishes the activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Start.run(5000, activity::isFinishing);
        assertTrue(activity.isFinishing());

        EngineNatives.clear();
        EngineNatives.set("nativePublishType", "0");
        // Publish type 0 launches a plain activity whose back key asks for confirmation first.
        AppActivity plain = (AppActivity) Start.launch(null);
        plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog and keeps the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(plain.isFinishing());
    }

    @Test
    public void payWithoutTheSdkIsNoOrder() throws Exception {
        // a build of another publish type creates no SDK instance
        IZTLibBase.delInstance();
        EngineNatives.set("nativePublishType", "0");
        Start.launch(null);
        // With no SDK instance the pay call does nothing, and no instance is created along the
        // way.
        Platform.pay("z1", 600, "gold", "60 gold", "yuanbao", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(IZTLibBase.getInstance());
    }

    @Test
    public void crashReportsCarryTheLuaStackOfNativeCrashes() throws Exception {
        AppActivity activity = start();
        // Launching installs Bugly's handler as the default uncaught exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
        // Crash type 2 fetches the Lua stack from the engine once and puts it in crashInfo; type 0
        // adds no crashInfo.
        Map<String, String> nativeCrash = activity.crashCallBack.onCrashHandleStart(2, "SIGSEGV", "", "");
        assertEquals(1, EngineNatives.calls("AppActivity.getLuaStack").size());
        assertTrue(nativeCrash.get("crashInfo").startsWith("stack traceback:"));
        assertNull(activity.crashCallBack.onCrashHandleStart(0, "java", "", "").get("crashInfo"));
        try {
            // Code 501 throws a runtime exception whose message contains Test.
            Platform.pushDataCPlusToJava(501, "");
            throw new AssertionError("no test crash");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("Test"));
        }
    }
}
