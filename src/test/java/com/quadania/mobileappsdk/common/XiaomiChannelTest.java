/*
 * Robolectric tests checking that the config makes newInstance return the Xiaomi channel, and that
 * init, login, role report, pay, account switch and quit each answer the recorded game listener
 * with the expected code. Where the channel only logs its calls, the test also looks for the
 * matching log line. A second test hands an account with only an openid straight to convertAccount
 * and expects a login failure that names the token. logged scans Robolectric's captured log for a
 * message prefix.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.galbevel.channel.xiaomi.ZTLibXiaomi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import replacement.WithReplacementServer;

/** jobs.md F1: the Xiaomi channel, created from the config, answering the game for each of its calls. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiChannelTest extends WithReplacementServer {

    @Test
    public void initLoginRolePayLogoutAndQuitEachAnswerTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase lib = IZTLibBase.newInstance(activity);
        assertTrue(lib instanceof ZTLibXiaomi);
        GameListenerRecorder game = new GameListenerRecorder();

        lib.initQuadaNia("1000", "Game", true, game);
        // await(8) waits for the init answer; element 1 is the result code, and 0 means success.
        assertEquals(0, game.await(8)[1]);

        lib.loginQuadaNia("1000", "Game", false);
        Object[] login = game.await(1);
        assertEquals(0, login[1]);
        JSONObject json = (JSONObject) login[2];
        JSONObject entity = json.getJSONObject("entity");
        assertEquals(json.getString("accid"), entity.getString("accid"));
        assertEquals("28", entity.getString("channel_id"));
        // The login sign is expected to be exactly 64 characters long.
        assertEquals(64, json.getString("sign").length());
        assertTrue(lib.isLogined());
        // The stored login info keeps the entity as its JSON text.
        assertEquals(entity.toString(), lib.getLoginUserInfo().getEntity());

        lib.loginOkQuadaNia("r1", "hero", "12", "z1", "zone one", null);
        assertEquals("r1", IZTLibBase.getUserInfo().get("charid"));
        assertEquals("zone one", IZTLibBase.getUserInfo().get("zoneName"));
        // A prefix match, so any further RoleData fields in the message are ignored.
        assertTrue(logged("submitRoleData RoleData{level=12, roleId=r1, roleName=hero, serverId=z1"));

        ZTPayInfo pay = new ZTPayInfo();
        pay.setOrderId("o-1");
        pay.setAmount(600);
        pay.setProductId("gold");
        // payQuadaNia returns true when the request is started. The game's answer is -1 because
        // miUniPay returned -18004, and the log shows amount 600 passed on as 6.
        assertTrue(lib.payQuadaNia(pay));
        assertEquals(-1, game.await(3)[1]);
        assertTrue(logged("miUniPay order=o-1 amount=6 -> -18004"));

        lib.switchAccountQuadaNia();
        assertEquals(0, game.await(7)[1]);
        // The account switch answers with 0 and leaves the SDK logged out.
        assertFalse(lib.isLogined());

        lib.quitQuadaNia();
        assertEquals(0, game.await(4)[1]);
        // Quit ends by killing its own process, which ShadowProcess records instead of ending the
        // test.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aLoginTheAccountServerRefusesEndsInALoginFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase lib = IZTLibBase.newInstance(activity);
        GameListenerRecorder game = new GameListenerRecorder();
        lib.initQuadaNia("1000", "Game", true, game);
        game.await(8);

        java.util.Map<String, Object> user = new java.util.HashMap<String, Object>();
        user.put("openid", "42");
        // Calls the listener's account conversion directly, with empty flags, so the account
        // server's answer decides the login result.
        lib.mGameListener.convertAccount(activity, lib, user, new java.util.HashMap<String, Boolean>(), new com.quadania.mobileappsdk.sdk.ZTConvertSimple());
        Object[] login = game.await(1);
        assertEquals(-1, login[1]);
        assertTrue(((JSONObject) login[2]).getString("msg").contains("token"));
        assertFalse(lib.isLogined());
    }

    /**
     * Matches on the start of each message, so callers pass a prefix of the text they expect.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
