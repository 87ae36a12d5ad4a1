/*
 * Shares from Lua through WXSDKManager and QQSDKManager and checks the requests they send and the
 * callbacks their answers cause. Each test first shares with no matching app installed and expects
 * an error code. It then adds a package or activity shaped like the real app so the SDK accepts
 * it, and inspects the extras or query parameters of the started request. Finally it sends back a
 * success answer and waits for the onShareSuccess engine call.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.quadania.fir.mi.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** jobs.md A12, A13: WeChat and QQ shares from Lua, and the answers of those apps. */
public class ShareTest extends GameShell {

    /**
     * Writes a solid-colour 640x360 JPEG into the cache directory, so a share has a real image
     * file to name.
     */
    static File picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void weChatSharesAnImageAndAPageAndItsAnswerReachesTheGame() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        String image = picture("share.jpg").getPath();
        // With no WeChat package installed, the share returns SHARE_APPNOINSTALL.
        assertEquals(WXSDKManager.SHARE_APPNOINSTALL, WXSDKManager.shareImage(image, 0));

        // WeChat on the phone, signed as the WeChat SDK checks
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature is read by reflection from the SDK's own constant, so the SDK's signature
        // check accepts the installed package.
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertEquals(WXSDKManager.SHARE_NOERR, WXSDKManager.shareImage(image, 1));
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=wx00000000000000", toWeChat.getStringExtra("_mmessage_content"));
        assertEquals(image, toWeChat.getStringExtra("_wximageobject_imagePath"));
        // The scene passed to shareImage, 1 here, travels as the request's scene extra, and the
        // page share below passes 0.
        assertEquals(1, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(WXSDKManager.SHARE_NOERR, WXSDKManager.shareUrlInformation(image, "https://game.example/news", "新版本", "快来玩", 0));
        toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("https://game.example/news", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("新版本", toWeChat.getStringExtra("_wxobject_title"));
        assertEquals("快来玩", toWeChat.getStringExtra("_wxobject_description"));
        assertEquals(0, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // WeChat's answer, sent as WeChat sends it to <package>.wxapi.WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        // The response fields are written into a bundle, and the token key is added before
        // MMessageActV2 delivers it to this app's package.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.content = "weixin://sendresp";
        answer.bundle = bundle;
        MMessageActV2.send(app, answer);
        // Waiting for this engine call shows that the delivered answer was turned into a success
        // for the game.
        call("WXSDKManager.onShareSuccess");
    }

    @Test
    public void qqSharesAPageAndItsAnswerReachesTheGame() throws Exception {
        AppActivity activity = start();
        String image = picture("share.jpg").getPath();
        // With no QQ activity present, the share reports SHARE_APPVERSION.
        assertEquals(QQSDKManager.SHARE_APPVERSION, QQSDKManager.shareImage(image));

        // QQ on the phone, taking share requests
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity must accept VIEW intents with the mqqapi scheme, the scheme of the request
        // URI checked below.
        filter.addDataScheme("mqqapi");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, filter);
        assertEquals(QQSDKManager.SHARE_NOERR, QQSDKManager.shareUrlInformation(image, "https://game.example/news", "新版本", "快来玩"));
        ShadowActivity.IntentForResult toQQ = shadowOf(activity).getNextStartedActivityForResult();
        // The share details travel as query parameters of the request URI, including the app name
        // resource and the local image path.
        Uri request = toQQ.intent.getData();
        assertEquals("YOUR_QQ_APP_ID", request.getQueryParameter("share_id"));
        assertEquals("https://game.example/news", request.getQueryParameter(QQShare.SHARE_TO_QQ_TARGET_URL));
        assertEquals("新版本", request.getQueryParameter(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals(activity.getString(R.string.app_name), request.getQueryParameter(QQShare.SHARE_TO_QQ_APP_NAME));
        assertEquals(image, request.getQueryParameter(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL));

        // A result whose key_response holds ret 0 is the success answer that must reach the game.
        shadowOf(activity).receiveResult(toQQ.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
        call("QQSDKManager.onShareSuccess");
    }
}
