package com.quadania.mobileappsdk.common;

import static com.quadania.mobileappsdk.common.ServiceFunctionsTest.map;
import static com.quadania.mobileappsdk.common.ServiceFunctionsTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.PluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** jobs.md C2, C3, C13: IZTLibBaseExtend's share, push and plugin functions, on the SDK instance and through callFunction. */
@RunWith(RobolectricTestRunner.class)
public class ExtendFunctionsTest {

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
        IZTLibBase.getUserInfo().set("accid", null);
        IZTLibBase.delInstance();
    }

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
        lib.share(activity, 1, params, GAShareType.GAShareTypeWebPage);
        assertEquals("MPlatformWX", reply(game, "share", 0).getString("platform"));
        assertEquals("Come play\nhttps://game.example/invite", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        lib.share(activity, 9, params, GAShareType.GAShareTypeWebPage);
        reply(game, "share", -1);

        lib.shareWithUI(activity, params, GAShareType.GAShareTypeText);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("MPlatformQQ", reply(game, "share", 0).getString("platform"));
        sharedIntent();

        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        String path = lib.screenshotShare(activity, 0, 0, width, height);
        assertEquals(height - statusBar, BitmapFactory.decodeFile(path).getHeight());
        assertNull(lib.screenshotShare(activity, 1, 0, width, height));
        params.setObjMedia(new File(path));
        lib.share(activity, 2, params, GAShareType.GAShareTypeScreenshot);
        assertEquals("MPlatformWXMoments", reply(game, "share", 0).getString("platform"));
        assertEquals(Uri.fromFile(new File(path)), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));

        lib.callFunction("startRecord", null);
        reply(game, "ScreenRecord", 0);
        lib.callFunction("stopRecord", null);
        String video = reply(game, "ScreenRecord", 0).getString("file");
        lib.share(activity, 3, new GAShareParams(), GAShareType.GAShareTypeUploadShare);
        assertEquals(GAShareType.GAShareTypeUploadShare, reply(game, "share", 0).getInt("shareType"));
        assertEquals(Uri.fromFile(new File(video)), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));

        IZTLibBaseExtend.saveShareDataToAthena("{\"score\":9}");
        assertEquals(9, reply(game, "shareDataToAthena", 0).getInt("score"));
        IZTLibBaseExtend.saveShareDataToAthena("score 9");
        assertTrue(game.messages.isEmpty());
    }

    @Test
    public void pushAccountAndLocalNotifications() throws Exception {
        PluginUtils.init(activity, "1000", true);
        lib.bindAccount("alias7");
        assertEquals("1000/28", reply(game, "bindAccount", 0).getString("registered"));

        lib.bindLocalNotification(map("MsgId", "5", "title", "Raid", "content", "Boss at 8"));
        reply(game, "addLocalNotification", 0);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Raid", shadowOf(shadowOf(manager).getNotification(5)).getContentTitle());
        lib.callFunction("getNoticeInfo", map("MsgId", "5"));
        assertEquals("Boss at 8", reply(game, "getNoticeInfo", 0).getString("content"));

        lib.callFunction("cancelNotification", map("MsgId", "5"));
        reply(game, "cancelNotification", 0);
        assertNull(shadowOf(manager).getNotification(5));
        lib.callFunction("getNoticeInfo", map("MsgId", "5"));
        reply(game, "getNoticeInfo", -1);
    }

    @Test
    public void feishuGroupAndGiftCodeNeedTheLogin() throws Exception {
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
