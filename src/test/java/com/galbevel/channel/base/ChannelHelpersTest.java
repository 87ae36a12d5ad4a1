/*
 * Drives the channel library's permission, privacy, re-auth and channel-config helpers under
 * Robolectric against the replacement server. Each test checks both what the user sees (dialog
 * texts, toasts, started activities) and what the game listener or caller is told. Permission
 * answers are supplied by building AndPermission's PermissionActivity from the captured intent and
 * calling onRequestPermissionsResult by hand. Asynchronous answers are waited for by idling the
 * main looper in short rounds.
 */
package com.galbevel.channel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.ReflectUtils;
import com.galbevel.channel.Logs;
import com.galbevel.channel.base.permission.GAPrivacyDialog;
import com.galbevel.channel.base.permission.PermissionDialogUtils;
import com.galbevel.channel.base.permission.PermissionRequest;
import com.galbevel.channel.base.permission.ResultCallback;
import com.galbevel.channel.base.permission.Utils;
import com.galbevel.channel.base.util.BaseUtil;
import com.galbevel.channel.base.util.ResourceUtil;
import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTSDK;
import com.yanzhenjie.permission.PermissionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import replacement.ReplacementServer;
import replacement.WithReplacementServer;

import start.Start;

/** jobs.md F4: the channel helpers, called as the channel library calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelHelpersTest extends WithReplacementServer {

    /** The channel's Utils keeps the first application it sees; each test has an application of its own. */
    @Before
    public void forgetTheLastTestsApplication() {
        // Setting the static field to null lets the next Utils call pick up the current test's
        // application.
        ReflectUtils.reflect(Utils.class).field("sApplication", null);
    }

    @Test
    public void theStartPermissionFlowExplainsAsksAndFinishes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(activity);
        // No earlier request and an empty stored config: the explanation dialog is expected to
        // appear before any system request.
        ZTSharedPrefs.putPair(activity, PermissionDialogUtils.HAS_REQUEST_PERMISSION, false);
        ZTSharedPrefs.putPair(activity, "update_permission_config", "");
        final AtomicBoolean finished = new AtomicBoolean();
        PermissionDialogUtils.getInstance().dealPermissionDialogShow(activity, new PermissionDialogUtils.PermissionDealCallBack() {
            @Override
            public void finish() {
                finished.set(true);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("\"ZTGame\"想访问您的电话、存储权限", text(dialog, "gasdk_channel_id_permission_tv_title"));
        // The content holds one line for each permission group asked for, two here, for phone and
        // storage.
        assertEquals(2, text(dialog, "gasdk_channel_id_permission_tv_content").split("\n").length);
        Start.screen("channel-permission-dialog");

        // Confirming records that the request was made and starts PermissionActivity for both
        // permissions.
        dialog.findViewById(ResourceUtil.getId(activity, "gasdk_channel_id_permission_btn_confirm")).performClick();
        assertTrue(ZTSharedPrefs.getBoolean(activity, PermissionDialogUtils.HAS_REQUEST_PERMISSION));
        Application app = RuntimeEnvironment.getApplication();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Grants in the shadow application first, so that permission checks made after the result
        // agree with the grant results passed in.
        shadowOf(app).grantPermissions(permissions);
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The granted callback is posted to the main looper; idling for a second lets it run
        // before finished is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(finished.get());
        assertTrue(Logs.logged("dealPermissionDialogShow, onPermissionGranted"));
    }

    @Test
    public void permissionsExplainedBeforeAreAskedForWithoutTheExplanation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(activity);
        ZTSharedPrefs.putPair(activity, PermissionDialogUtils.HAS_REQUEST_PERMISSION, false);
        // With this stored config the explanation is skipped. No dialog appears, yet the flag is
        // still set and PermissionActivity still starts.
        ZTSharedPrefs.putPair(activity, "update_permission_config", "201,202");
        PermissionDialogUtils.getInstance().dealPermissionDialogShow(activity, new PermissionDialogUtils.PermissionDealCallBack() {
            @Override
            public void finish() {
            }
        });
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ZTSharedPrefs.getBoolean(activity, PermissionDialogUtils.HAS_REQUEST_PERMISSION));
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
    }

    /** On a phone in Chinese: the denied permissions are named in AndPermission's words. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void aDeniedPermissionFailsOrOffersTheSettings() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        final List<String> failed = new ArrayList<>();
        PermissionRequest.request(activity, permissions, new ResultCallback() {
            @Override
            public void onSuccessed() {
            }

            @Override
            public void onFail(List<String> data) {
                failed.addAll(data);
            }
        });
        // The first request has a callback, so the denial reaches onFail with both permissions, in
        // the order asked.
        deny(activity, permissions);
        assertEquals(Arrays.asList(permissions), failed);

        // Without a callback, a denial instead shows the settings dialog, which names each denied
        // permission group on its own line.
        PermissionRequest.request(activity, permissions);
        deny(activity, permissions);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("游戏需要以下权限才能正常运行，请在设置中开启：\n电话\n存储空间", text(alert, "gasdk_gup_permission_dialog_content"));
        Start.screen("channel-permission-settings");
        // Confirming closes the dialog and starts PermissionActivity again, from the calling
        // activity.
        alert.findViewById(ResourceUtil.getId(activity, "gasdk_gup_permission_dialog_btnsure")).performClick();
        assertFalse(alert.isShowing());
        assertEquals(PermissionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The overlay request shows a toast asking for it and opens the system's overlay
        // permission screen.
        PermissionRequest.requestSettingCanDrawOverlays(activity);
        assertEquals("请开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void thePrivacyDialogShowsThePolicyPageAndTellsTheGameTheAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameListenerRecorder game = new GameListenerRecorder();
        // initGASDKFront registers the recorder as the game's listener; the privacy answers reach
        // it as what 81.
        IZTLibBase.newInstance(activity).initGASDKFront("1000", "Game", true, game);
        final List<String> answers = new ArrayList<>();
        GAPrivacyDialog.PrivacyCallBack callBack = new GAPrivacyDialog.PrivacyCallBack() {
            @Override
            public void agree() {
                answers.add("agree");
            }

            @Override
            public void disagree() {
                answers.add("disagree");
            }
        };
        GAPrivacyDialog dialog = new GAPrivacyDialog(activity, true, callBack);
        dialog.show();
        // The policy page's WebView is the first child of this container.
        ViewGroup page = (ViewGroup) dialog.findViewById(ResourceUtil.getId(activity, "gasdk_channel_id_lin_webview_content"));
        String url = shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl();
        // The URL carries the channel id, and the replacement server serves a page whose body
        // names that channel.
        assertEquals("https://help.privacy.example/entry-light.html?channel_id=28", url);
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(new String(ReplacementServer.readAll(served.getInputStream()), "UTF-8").contains("Channel 28"));
        Start.screen("channel-privacy-dialog");
        final List<String> certificateErrors = new ArrayList<>();
        WebView web = (WebView) page.getChildAt(0);
        // A certificate error first asks the user. Pressing the alert's positive button must lead
        // the handler to cancel only, never to proceed.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                certificateErrors.add("proceed");
            }

            @Override
            public void cancel() {
                certificateErrors.add("cancel");
            }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancel"), certificateErrors);
        // openBaseWeb starts an activity with the link as its url extra.
        dialog.openBaseWeb("https://help.privacy.example/child.html");
        assertEquals("https://help.privacy.example/child.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        dialog.findViewById(ResourceUtil.getId(activity, "gasdk_channel_privacy_agree")).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing closes the dialog and sends the game a what-81 message. Element 2 of the
        // recorded call is its JSON, whose type is agree.
        assertEquals("agree", ((JSONObject) game.await(81)[2]).getString("type"));

        // A fresh dialog checks the refusal. The callback list then shows each answer once, in the
        // order given.
        dialog = new GAPrivacyDialog(activity, true, callBack);
        dialog.show();
        dialog.findViewById(ResourceUtil.getId(activity, "gasdk_channel_privacy_dis_agree")).performClick();
        assertEquals("refuse", ((JSONObject) game.await(81)[2]).getString("type"));
        assertEquals(Arrays.asList("agree", "disagree"), answers);
    }

    @Test
    public void reAuthTurnsTheChannelUserIntoTheAccountAndTellsTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameListenerRecorder game = new GameListenerRecorder();
        IZTLibBase lib = IZTLibBase.newInstance(activity);
        lib.initGASDKFront("1000", "Game", true, game);
        Answers answers = new Answers();
        // Re-auth with a complete channel user yields a ZTSDK on the listener and tells the game
        // as what 34.
        BaseUtil.reAuthConvertAccount(activity, lib, user("u42", "t1"), new HashMap<String, Boolean>(), answers);
        ZTSDK sdk = (ZTSDK) answers.next();
        JSONObject json = (JSONObject) game.await(34)[2];
        // The account's openid becomes accid, both in the game's message and in the stored user
        // info. The channel's own openid stays under entity, and the sign and account are stored
        // too.
        assertEquals(sdk.openid, json.getString("accid"));
        assertEquals(sdk.openid, IZTLibBase.getUserInfo().get("accid"));
        assertEquals("u42", json.getJSONObject("entity").getString("openid"));
        assertEquals(json.getString("sign"), IZTLibBase.getUserInfo().get("sign"));
        assertEquals(sdk.account, ZTSharedPrefs.getString(activity, "account"));

        // An empty token fails with the required-fields message instead of an account.
        BaseUtil.reAuthConvertAccount(activity, lib, user("u42", ""), new HashMap<String, Boolean>(), answers);
        assertEquals("channel_id, openid and token are required", answers.next());
    }

    @Test
    public void theChannelConfigGivesTheRealNameSwitch() throws Exception {
        // Posts to the replacement server the config that getChannelConf should find for game 1000
        // on channel 28.
        HttpURLConnection post = (HttpURLConnection) new URL("https://apis.sdk.example/sdk-plugins/game/channel-conf").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("game_id=1000&channel=28&realname=1".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        IZTLibBase lib = IZTLibBase.newInstance(Robolectric.buildActivity(Activity.class).setup().get());
        Answers answers = new Answers();
        BaseUtil.getChannelConf("1000", "28", lib, answers);
        // The listener gets the realname value as an int; an unknown channel fails with the
        // server's text.
        assertEquals(1, answers.next());
        BaseUtil.getChannelConf("1000", "99", lib, answers);
        assertTrue(((String) answers.next()).contains("no config for game/channel 1000/99"));

        // With the server stopped and no listener, the failure shows only in the log, awaited for
        // up to 10 s. The finally block restarts the server for later tests.
        ReplacementServer.stop();
        try {
            BaseUtil.getChannelConf("1000", "28", lib, null);
            Logs.await("onNetFailure");
        } finally {
            ReplacementServer.start();
        }
    }

    /**
     * A channel user map in the form re-auth takes: openid and token.
     */
    private static HashMap<String, Object> user(String openid, String token) {
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", openid);
        user.put("token", token);
        return user;
    }

    /** The channel library's listener: each answer in turn (the account, the config's value or the failure text). */
    private static class Answers extends ZTConvertSimple {
        /**
         * Answers are kept in arrival order; each next() takes one.
         */
        private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(ZTSDK sdk, IZTLibBase lib) {
            answers.add(sdk);
        }

        @Override
        public void onSuccess(int value, IZTLibBase lib) {
            answers.add(value);
        }

        @Override
        public void onFailure(Throwable throwable, String msg, IZTLibBase lib) {
            answers.add(msg);
        }

        /**
         * Waits up to 500 rounds of 20 ms (10 s), idling the main looper so posted callbacks run.
         * If nothing has arrived by then, remove throws NoSuchElementException.
         */
        Object next() throws InterruptedException {
            for (int i = 0; i < 500 && answers.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            return answers.remove();
        }
    }

    /** The system's answer to AndPermission's request: denied. */
    private static void deny(Activity activity, String[] permissions) {
        // Takes the activity's next started intent, so it must follow a request that started
        // PermissionActivity.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(Dialog dialog, String id) {
        // Looks the id up by name in the dialog's context, the same way the library finds its own
        // views.
        return ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id))).getText().toString();
    }
}
