/*
 * Runs the pay-platform channel class through the SDK front end for each configured payment
 * method. The start helper puts the class name and method into user info before creating and
 * initialising the instance. Tests then log in, pay and check both the game listener's messages
 * and the channel log, which records the request fields each mode sends. Every pay here ends with
 * -1 at index 1 of message 3.
 */
package com.quadania.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galbevel.channel.Logs;
import com.quadania.fir.mi.wxapi.WXPayEntryActivity;
import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import replacement.WithReplacementServer;

/** jobs.md F2: the pay-platform channel the config names: init, login, pay in each payment method, paid list. */
@RunWith(RobolectricTestRunner.class)
public class ZTLibPaySdkTest extends WithReplacementServer {

    /**
     * The config values must be in place before init, which logs the mode it read; init must
     * answer message 8 with 0.
     */
    private static IZTLibBase start(String method, GameListenerRecorder game) throws Exception {
        IZTLibBase.getUserInfo().set(IZTLibBase.CONFIG_LIB_CLASS, ZTLibPaySdk.class.getName());
        IZTLibBase.getUserInfo().set("config.payment.method", method);
        IZTLibBase lib = IZTLibBase.newInstance(Robolectric.buildActivity(Activity.class).setup().get());
        lib.initQuadaNia("1000", "Game", true, game);
        assertEquals(0, game.await(8)[1]);
        assertTrue(Logs.logged("initSDK mode=" + method));
        return lib;
    }

    @Test
    public void eachPaymentMethodPaysTheOrderItIsGivenAndNoneIsPaid() throws Exception {
        // Methods 1 to 4 take the order from ZTPayInfo fields; method 0 is tested below with a
        // server order carried in extra.
        for (String method : new String[]{"1", "2", "3", "4"}) {
            GameListenerRecorder game = new GameListenerRecorder();
            IZTLibBase lib = start(method, game);
            lib.loginQuadaNia("1000", "Game", false);
            assertEquals(0, game.await(1)[1]);
            ZTPayInfo pay = new ZTPayInfo();
            pay.setProductId("gold");
            pay.setProductName("Gold");
            pay.setAmount(600);
            // payQuadaNia returns true here and in the failing case below; the outcome comes only
            // through message 3.
            assertTrue(lib.payQuadaNia(pay));
            assertEquals(-1, game.await(3)[1]);
            // The log ties the request to the order id the pay info holds after the call.
            assertTrue(Logs.logged("pay mode=" + method + " GiantPayReq{appid=1000, productId=gold, productName=Gold, order3rd=" + pay.getOrderId()));
        }

        GameListenerRecorder game = new GameListenerRecorder();
        IZTLibBase lib = start("0", game);
        ZTPayInfo pay = new ZTPayInfo();
        // In mode 0 the whole order arrives as JSON in extra; the log shows fee, uid, order3rd,
        // viewtype, subject and sign taken from it, while productName stays null.
        pay.setExtra(new JSONObject().put("appid", "1000").put("pid", "gold").put("v", "1").put("notify", "n")
                .put("uid", "u1").put("fee", "600").put("order3rd", "S-1").put("timestamp", "1").put("viewtype", 2)
                .put("sign", "abc").put("subject", "Gold").toString());
        assertTrue(lib.payQuadaNia(pay));
        assertEquals(-1, game.await(3)[1]);
        assertTrue(Logs.logged("pay mode=0 GiantPayReq{appid=1000, productId=gold, productName=null, order3rd=S-1, fee=600,"
                + " uid=u1, viewtype=2, subject=Gold, paypeople=null, sign=abc} -> -1 order=S-1 not paid"));
        // The order3rd value S-1 becomes the SDK's current order id.
        assertEquals("S-1", IZTLibBase.getPayInfo().getOrderId());

        lib.callFunction("getPaidList", new HashMap<String, String>());
        JSONObject paid = (JSONObject) game.await(81)[2];
        assertEquals("paidList", paid.getString("type"));
        // Nothing was paid, so the paid list comes back empty.
        assertEquals(0, paid.getJSONObject("msg").getJSONArray("list").length());
    }

    @Test
    public void aServerOrderWithoutItsSignedFieldsFailsBeforeThePaymentSdk() throws Exception {
        GameListenerRecorder game = new GameListenerRecorder();
        IZTLibBase lib = start("0", game);
        ZTPayInfo pay = new ZTPayInfo();
        // Only appid and pid are given: without the signed fields the pay fails before any pay
        // mode is logged.
        pay.setExtra("{\"appid\":\"1000\",\"pid\":\"gold\"}");
        assertTrue(lib.payQuadaNia(pay));
        assertEquals(-1, game.await(3)[1]);
        assertFalse(Logs.logged("pay mode=0"));
    }

    @Test
    public void theChannelIdIsThePlatformUnlessItIsNoNumberOrAboveOneBillion() throws Exception {
        IZTLibBase lib = start("1", new GameListenerRecorder());
        assertEquals(28, lib.getPlatform());
        // 5000000000 is above one billion and x is no number; both fall back to platform 1 instead
        // of 28.
        IZTLibBase.getUserInfo().set("config.channel_id", "5000000000");
        assertEquals(1, lib.getPlatform());
        IZTLibBase.getUserInfo().set("config.channel_id", "x");
        assertEquals(1, lib.getPlatform());
    }

    @Test
    public void weChatPaysAnswerOpensTheEntryWhichReadsItAndCloses() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class.getName());
        // The entry activity must resolve, that is, be declared in the manifest.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        PayResp resp = new PayResp();
        resp.errCode = -2;
        resp.prepayId = "wx1";
        Bundle extras = new Bundle();
        // PayResp writes its fields into the bundle, the form the entry reads back from its intent
        // extras.
        resp.toBundle(extras);
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent.putExtras(extras)).setup().get();
        // The entry finishes during setup and logs errCode -2 as not paid.
        assertTrue(entry.isFinishing());
        assertTrue(Logs.logged("WeChat pay answer errCode=-2 prepayId=wx1: not paid"));
    }
}
