/*
 * Calls showPermissionView through IZTLibBase.callFunction with a comma-separated list of
 * permission codes, checks the dialog that explains them, then checks that message 81 reaches the
 * game with the same codes. It goes on to codes already explained, a code the dialog does not
 * know, and dialogs built directly with a null entry; each case must still close and answer
 * exactly once. Each game.await(81) takes one message from the recorder, so the final isEmpty
 * check shows no answer was sent twice.
 */
package com.quadania.mobileappsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionDialog;
import com.quadania.mobileappsdk.sdk.permission.GASDKPermissionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import start.Start;

/** jobs.md C4: the game's permission request (AppActivity.requestNextPermission) explained, then message 81. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-xhdpi")
public class PermissionDialogTest {

    @Test
    public void theAskedPermissionsAreExplainedOnceThenTheGameIsAnswered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameListenerRecorder game = new GameListenerRecorder();
        IZTLibBase lib = SdkScreens.start(activity, game);

        // Three codes give a title naming three permissions and content with three lines, one for
        // each.
        lib.callFunction("showPermissionView", Collections.singletonMap("permissions", "202,205,206"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(ResourceUtil.getId(activity, "gasdk_base_id_permission_tv_title"));
        TextView content = dialog.findViewById(ResourceUtil.getId(activity, "gasdk_base_id_permission_tv_content"));
        assertEquals("\"ZTGame\"想访问您的存储、麦克风、相机权限", title.getText().toString());
        assertEquals(3, content.getText().toString().split("\n").length);
        // Nothing is sent to the game until the user confirms.
        assertTrue(game.messages.isEmpty());
        Start.screen("permission");

        dialog.findViewById(ResourceUtil.getId(activity, "gasdk_base_id_permission_btn_confirm")).performClick();
        assertFalse(dialog.isShowing());
        // await returns the recorded message as an array; slot 2 holds the JSON reply, whose msg
        // echoes the asked codes.
        JSONObject reply = (JSONObject) game.await(81)[2];
        assertEquals("permissions", reply.getString("type"));
        assertEquals("202,205,206", reply.getJSONObject("msg").getString("permissions"));

        // config.permission.once=0: what was explained once is not explained again, the answer still comes
        lib.callFunction("showPermissionView", Collections.singletonMap("permissions", "205"));
        // The latest dialog is still the first one, so no new dialog was shown, yet the reply for
        // "205" still arrives.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("205", ((JSONObject) game.await(81)[2]).getJSONObject("msg").getString("permissions"));

        // none that the dialog knows, or its views failing: it closes once shown and answers once
        lib.callFunction("showPermissionView", Collections.singletonMap("permissions", "999"));
        Dialog unknown = ShadowDialog.getLatestDialog();
        // Running the main looper lets the dialog close itself after it was shown.
        ShadowLooper.idleMainLooper();
        assertFalse(unknown.isShowing());
        assertEquals("999", ((JSONObject) game.await(81)[2]).getJSONObject("msg").getString("permissions"));
        // A dialog built directly with a null entry also closes once the looper runs and still
        // sends one message 81.
        GAPermissionDialog failing = new GAPermissionDialog(activity, new String[]{null}, "205");
        failing.show();
        ShadowLooper.idleMainLooper();
        assertFalse(failing.isShowing());
        game.await(81);
        // The queue is empty, so every case above answered exactly once.
        assertTrue(game.messages.isEmpty());
        final int[] answers = {0};
        // GASDKPermissionDialog gets the same two cases, an unknown code and a null entry; each
        // closes and calls its callback once, which makes a total of 2.
        for (String[] asked : new String[][]{{"999"}, {null}}) {
            GASDKPermissionDialog sdk = new GASDKPermissionDialog(activity, asked);
            sdk.setDialogCallback(() -> answers[0]++);
            sdk.show();
            ShadowLooper.idleMainLooper();
            assertFalse(sdk.isShowing());
        }
        assertEquals(2, answers[0]);
    }
}
