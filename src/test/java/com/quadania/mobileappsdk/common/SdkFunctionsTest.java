/*
 * Calls the SDK's functions through callFunction or directly on the instance after initGASDKFront,
 * and checks their replies to the game. Most replies arrive as message 81, whose JSON holds a
 * type, the errcode and a msg object; reply waits for the next such message and checks its type
 * and errcode. setUp makes a new activity, SDK instance and recorder for each test. tearDown
 * clears accid and deletes the instance, so one test's login state does not reach the next.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadania.mobileappsdk.datasdk.other.IGADCBase;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.PluginUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * jobs.md C2, C3, C7, C8, C10-C14: the functions of ZTService and IZTLibBaseExtend, called as Lua calls them
 * (callFunction) or on the SDK instance, and their replies to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkFunctionsTest {

    private Activity activity;
    private IZTLibBase lib;
    private GameListenerRecorder game;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lib = IZTLibBase.newInstance(activity);
        game = new GameListenerRecorder();
        lib.initGASDKFront("1000", "Game", true, game);
    }

    @After
    public void tearDown() {
        // Clears the login that some tests set, before the instance is deleted.
        IZTLibBase.getUserInfo().set("accid", null);
        IZTLibBase.delInstance();
    }

    /**
     * Builds a map from alternating keys and values; an odd trailing key is dropped.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The next reply 81: its errcode, checked, and its msg. */
    private static JSONObject reply(GameListenerRecorder game, String type, int errcode) throws Exception {
        // await removes the message it returns, so each reply is consumed once.
        Object[] message = game.await(81);
        JSONObject json = (JSONObject) message[2];
        // The JSON text is the failure message, showing the whole reply when a check fails.
        assertEquals(json.toString(), type, json.getString("type"));
        assertEquals(json.toString(), errcode, message[1]);
        // optJSONObject gives null when the reply has no msg object.
        return json.optJSONObject("msg");
    }

    @Test
    public void notchHeightAndNotificationStatus() throws Exception {
        lib.callFunction("getNotchInfo", null);
        // No notch gives height 0, and the window is set to short-edge cutout mode and fullscreen.
        assertEquals(0, reply(game, "notch", 0).getInt("notchHeight"));
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.layoutInDisplayCutoutMode);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // With notifications turned off in the shadow, the reply reports IsOpen false.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        lib.callFunction("isNotificationOpened", null);
        assertFalse(reply(game, "isNotificationOpened", 0).getBoolean("IsOpen"));
    }

    @Test
    public void adsLoadShowAndHideThroughTheConfiguredNetwork() throws Exception {
        // Not ready before a preload; preloading replies with action 0 and makes type 0 ready.
        assertEquals("false", lib.callFunction("isAdReady", map("adType", "0")));
        lib.callFunction("preloadAds", map("adType", "0"));
        assertEquals(0, reply(game, "GiantAds", 0).getInt("action"));
        assertEquals("true", lib.callFunction("isAdReady", map("adType", "0")));

        // Showing replies with action 2, adds the ad view as the last child of the content view,
        // and leaves type 0 no longer ready.
        lib.callFunction("showAds", map("adType", "0", "gravity", "top"));
        assertEquals(2, reply(game, "GiantAds", 0).getInt("action"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        View ad = content.getChildAt(content.getChildCount() - 1);
        assertEquals("AD", ((TextView) ad).getText().toString());
        assertEquals("false", lib.callFunction("isAdReady", map("adType", "0")));

        // Hiding replies with action 4 and detaches the ad view.
        lib.callFunction("hideAds", map("adType", "0"));
        assertEquals(4, reply(game, "GiantAds", 0).getInt("action"));
        assertNull(ad.getParent());

        // Preloading ad type 7 replies with action 1.
        lib.callFunction("preloadAds", map("adType", "7"));
        assertEquals(1, reply(game, "GiantAds", 0).getInt("action"));
    }

    @Test
    public void voiceRoomCallsReachTheVoiceService() throws Exception {
        // Entering a room before binding an identity replies with errcode -1 and resultCode -1.
        lib.callFunction("GiantVoice_enterRoom", map("roomId", "r1"));
        assertEquals(-1, reply(game, "GiantVoice", -1).getInt("resultCode"));

        // After binding, enterRoom reports its api name and the room id.
        lib.callFunction("GiantVoice_bindIdentify", map("openid", "p1"));
        reply(game, "GiantVoice", 0);
        lib.callFunction("GiantVoice_enterRoom", map("roomId", "r1"));
        JSONObject entered = reply(game, "GiantVoice", 0);
        assertEquals("enterRoom", entered.getString("api"));
        assertEquals("r1", entered.getJSONObject("resultData").getString("info"));
        // The volume that was set reads back as 40.
        lib.callFunction("GiantVoice_setMicVolume", map("volume", "40"));
        reply(game, "GiantVoice", 0);
        lib.callFunction("GiantVoice_getMicVolume", null);
        assertEquals(40, reply(game, "GiantVoice", 0).getJSONObject("resultData").getInt("getMicVolume"));
        lib.callFunction("GiantVoice_uninit", null);
        reply(game, "GiantVoice", 0);
    }

    @Test
    public void recordDanmakuAndMailCode() throws Exception {
        // Recording moves through recording and paused, and stopping reports the saved file.
        assertEquals("true", lib.callFunction("availableRecorder", null));
        lib.callFunction("startRecord", null);
        assertEquals("recording", reply(game, "ScreenRecord", 0).getString("state"));
        lib.callFunction("pauseRecord", null);
        assertEquals("paused", reply(game, "ScreenRecord", 0).getString("state"));
        lib.callFunction("stopRecord", null);
        String file = reply(game, "ScreenRecord", 0).getString("file");
        lib.callFunction("GetRecordFileList", null);
        // JSONArray.toString escapes slashes, so the path is escaped the same way before searching
        // for it.
        assertTrue(reply(game, "ScreenRecord", 0).getJSONArray("files").toString().contains(file.replace("/", "\\/")));
        // A second stop without a recording running replies with -1.
        lib.callFunction("stopRecord", null);
        reply(game, "ScreenRecord", -1);

        // Sending before entering a room fails; after entering and opening the view, the message
        // is sent and reported as shown.
        lib.callFunction("sendBarrageContent", map("content", "hi"));
        reply(game, "barrage", -1);
        lib.callFunction("enterBarrage", map("roomId", "b1"));
        reply(game, "barrage", 0);
        lib.callFunction("openBarrageView", null);
        reply(game, "barrage", 0);
        lib.callFunction("sendBarrageContent", map("content", "hi"));
        assertTrue(reply(game, "barrage", 0).getBoolean("shown"));
        lib.callFunction("closeBarrageView", null);
        reply(game, "barrage", 0);
        lib.callFunction("exitBarrage", null);
        reply(game, "barrage", 0);

        // A valid address is echoed back; text without an address shape replies with -1.
        lib.callFunction("sendMailCode", map("mail", "player@mail.example"));
        assertEquals("player@mail.example", reply(game, "sendMailCode", 0).getString("mail"));
        lib.callFunction("sendMailCode", map("mail", "no address"));
        reply(game, "sendMailCode", -1);
    }

    @Test
    public void userInfoByKeyGpFlagAndDeviceInfo() throws Exception {
        // The openid given here is read back under the key accid.
        lib.callFunction("setValueByKey", map("type", "set", "openid", "acc9", "zoneName", "Z9"));
        assertEquals("acc9", lib.callFunction("getValueByKey", map("key", "accid")));
        assertEquals("Z9", lib.callFunction("getValueByKey", map("key", "zoneName")));
        // The "type" entry of the call is not stored as a value.
        assertNull(lib.callFunction("getValueByKey", map("key", "type")));

        // "1" sets the flag in both the user info and the data SDK config; any other value, such
        // as "yes", gives "0".
        lib.callFunction("gpInfo", map("gpInfo", "1"));
        assertEquals("1", IZTLibBase.getUserInfo().get("config.gadc.is_gp"));
        assertEquals("1", IGADCBase.mInstanceConfigInfo.get("config.gadc.is_gp"));
        lib.callFunction("gpInfo", map("gpInfo", "yes"));
        assertEquals("0", IGADCBase.mInstanceConfigInfo.get("config.gadc.is_gp"));

        // The device JSON carries the model, the SDK's device id and an empty idfa.
        JSONObject device = new JSONObject(lib.callFunction("getDeviceInfo", null));
        assertEquals(Build.MODEL, device.getString("mobile_type"));
        assertEquals(ZTDeviceInfo.getInstance().getDeviceId(), device.getString("imei"));
        assertEquals("", device.getString("idfa"));
    }

    @Test
    public void licenceChecksAndPurchaseQueries() throws Exception {
        // The Google licence check fails with code -1, while checkLicense succeeds with code 0.
        lib.callFunction("googleLicenseChecker", map());
        assertEquals(-1, reply(game, "googleLicenseChecker", -1).getInt("code"));
        lib.callFunction("checkLicense", null);
        assertEquals(0, reply(game, "DRMCheckResult", 0).getInt("code"));

        // Each purchase query answers its own reply type with an empty list.
        for (String[] query : new String[][]{{"getPaidList", "paidList"}, {"getAlreadyPayList", "restore"},
                {"querySkuDetailsAsync", "skuDetails"}}) {
            lib.callFunction(query[0], map("skuList", "gem60"));
            assertEquals(0, reply(game, query[1], 0).getJSONArray("list").length());
        }
    }

    @Test
    public void pushTagsAndNotificationCancel() throws Exception {
        // Adding a tag lists it, deleting it leaves no tags, and deleting it again replies with
        // -1.
        lib.callFunction("setPushTag", map("tag", "vip"));
        assertEquals("[\"vip\"]", reply(game, "setPushTag", 0).getJSONArray("tags").toString());
        lib.callFunction("deletePushTag", map("tag", "vip"));
        assertEquals(0, reply(game, "deletePushTag", 0).getJSONArray("tags").length());
        lib.callFunction("deletePushTag", map("tag", "vip"));
        reply(game, "deletePushTag", -1);

        // A non-numeric MsgId sends no reply at all.
        lib.callFunction("cancelNotification", map("MsgId", "12"));
        assertEquals(12, reply(game, "cancelNotification", 0).getInt("noticeId"));
        lib.callFunction("cancelNotification", map("MsgId", "x"));
        assertTrue(game.messages.isEmpty());
    }

    /**
     * Shares are started as ACTION_CHOOSER, and the real share intent is its EXTRA_INTENT.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareShareUiScreenshotAndAthena() throws Exception {
        GAShareParams params = new GAShareParams();
        params.setTitle("Title");
        params.setText("Come play");
        params.setTargetUrl("https://game.example/invite");
        // Platform 1 shares to MPlatformWX with the text and URL joined by a newline; platform 9
        // replies with -1.
        lib.share(activity, 1, params, GAShareType.GAShareTypeWebPage);
        assertEquals("MPlatformWX", reply(game, "share", 0).getString("platform"));
        assertEquals("Come play\nhttps://game.example/invite", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        lib.share(activity, 9, params, GAShareType.GAShareTypeWebPage);
        reply(game, "share", -1);

        // In the share dialog, item 2 shares to MPlatformQQ.
        lib.shareWithUI(activity, params, GAShareType.GAShareTypeText);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("MPlatformQQ", reply(game, "share", 0).getString("platform"));
        sharedIntent();

        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        // Looks up the platform status bar height by resource name.
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // The full-window screenshot is saved without the status bar, so its height is the window
        // height minus the status bar.
        String path = lib.screenshotShare(activity, 0, 0, width, height);
        assertEquals(height - statusBar, BitmapFactory.decodeFile(path).getHeight());
        // Mode 1 returns no path.
        assertNull(lib.screenshotShare(activity, 1, 0, width, height));
        // A list set as the media is written to a Parcel and read back through CREATOR as the
        // image list.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a.png", "b.png"));
        params.setObjMedia(list);
        assertEquals(list, params.getObjMedia());
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(list, GAShareParams.CREATOR.createFromParcel(parcel).getImgList());
        // Sharing the screenshot file to platform 2 goes to MPlatformWXMoments and streams that
        // file.
        params.setObjMedia(new File(path));
        lib.share(activity, 2, params, GAShareType.GAShareTypeScreenshot);
        assertEquals("MPlatformWXMoments", reply(game, "share", 0).getString("platform"));
        assertEquals(Uri.fromFile(new File(path)), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));

        // An upload share with empty params streams the video from the recording just made.
        lib.callFunction("startRecord", null);
        reply(game, "ScreenRecord", 0);
        lib.callFunction("stopRecord", null);
        String video = reply(game, "ScreenRecord", 0).getString("file");
        lib.share(activity, 3, new GAShareParams(), GAShareType.GAShareTypeUploadShare);
        assertEquals(GAShareType.GAShareTypeUploadShare, reply(game, "share", 0).getInt("shareType"));
        assertEquals(Uri.fromFile(new File(video)), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));

        // Valid JSON is passed back with its fields; text that is not JSON sends nothing.
        IZTLibBaseExtend.saveShareDataToAthena("{\"score\":9}");
        assertEquals(9, reply(game, "shareDataToAthena", 0).getInt("score"));
        IZTLibBaseExtend.saveShareDataToAthena("score 9");
        assertTrue(game.messages.isEmpty());
    }

    @Test
    public void pushAccountAndLocalNotifications() throws Exception {
        // bindAccount replies with the game id and the channel id joined by a slash.
        PluginUtils.init(activity, "1000", true);
        lib.bindAccount("alias7");
        assertEquals("1000/28", reply(game, "bindAccount", 0).getString("registered"));

        // A local notification with MsgId 5 is posted under id 5, and getNoticeInfo returns its
        // content.
        lib.bindLocalNotification(map("MsgId", "5", "title", "Raid", "content", "Boss at 8"));
        reply(game, "addLocalNotification", 0);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Raid", shadowOf(shadowOf(manager).getNotification(5)).getContentTitle());
        lib.callFunction("getNoticeInfo", map("MsgId", "5"));
        assertEquals("Boss at 8", reply(game, "getNoticeInfo", 0).getString("content"));

        // Cancelling removes notification 5, after which getNoticeInfo replies with -1.
        lib.callFunction("cancelNotification", map("MsgId", "5"));
        reply(game, "cancelNotification", 0);
        assertNull(shadowOf(manager).getNotification(5));
        lib.callFunction("getNoticeInfo", map("MsgId", "5"));
        reply(game, "getNoticeInfo", -1);
    }

    @Test
    public void feishuGroupAndGiftCodeNeedTheLogin() throws Exception {
        // Without an accid both calls reply with -1; once acc1 is set, the group join echoes it
        // and the gift list comes back empty.
        lib.callFunction("joinFeiShuGroup", map("groupId", "g1"));
        reply(game, "joinFeiShuGroup", -1);
        lib.callFunction("getGiftCodeInfo", map());
        reply(game, "getGiftCodeInfo", -1);

        IZTLibBase.getUserInfo().set("accid", "acc1");
        lib.callFunction("joinFeiShuGroup", map("groupId", "g1"));
        assertEquals("acc1", reply(game, "joinFeiShuGroup", 0).getString("accid"));
        lib.callFunction("getGiftCodeInfo", map());
        assertEquals(0, reply(game, "getGiftCodeInfo", 0).getJSONArray("gifts").length());
    }
}
