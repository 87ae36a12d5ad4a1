/*
 * Tests the overlay-permission flow of AlertWindowHelper and the one-button ConfirmDialog on a
 * plain Robolectric activity. ask builds a fresh helper on each call, and every onGranted or
 * onDenied is appended to the shared answers list, so the first test's last assertion checks the
 * order of all three outcomes. ShadowSettings.setCanDrawOverlays sets whether the overlay is
 * allowed before each step.
 */
package com.quadania.mobileappsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.sdk.view.ConfirmTwoDialog;
import com.quadania.mobileappsdk.utils.helper.AlertWindowHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import start.Start;

/** jobs.md C18, its dialogs: the overlay-permission flow (ConfirmTwoDialog) and ConfirmDialog, library calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-xhdpi")
public class ConfirmDialogsTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time and collects
     * only that test's callbacks.
     */
    private final List<String> answers = new ArrayList<String>();
    /**
     * Each test instance gets its own set-up activity, which the dialogs and started intents are
     * checked against.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theOverlayPermissionIsAskedThenCheckedOnReturnFromTheSettings() throws Exception {
        AlertWindowHelper helper = ask();
        ConfirmTwoDialog dialog = (ConfirmTwoDialog) ShadowDialog.getLatestDialog();
        assertEquals("游戏需要显示在其他应用上层的权限（悬浮窗），是否前往设置开启？", dialog.getContentView().getText().toString());
        Start.screen("overlay_confirm");
        // The confirm button opens the overlay settings for a result, and the intent's data names
        // the app's own package.
        dialog.getButtonView().performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:com.quadania.fir.mi", settings.intent.getDataString());
        // The permission is granted before the result arrives, and the answer is "granted" even
        // though the result code is RESULT_CANCELED.
        ShadowSettings.setCanDrawOverlays(true);
        helper.onActivityResultQuadaNia(settings.requestCode, Activity.RESULT_CANCELED, null);

        // Second pass with the permission refused: the first child of the button row is the cancel
        // button, which answers "denied" and starts nothing.
        ShadowSettings.setCanDrawOverlays(false);
        ask();
        ViewGroup buttons = (ViewGroup) ((ConfirmTwoDialog) ShadowDialog.getLatestDialog()).getButtonView().getParent();
        TextView cancel = (TextView) buttons.getChildAt(0);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Third pass with the permission already allowed: asking answers "granted".
        ShadowSettings.setCanDrawOverlays(true);
        ask();
        assertEquals("[granted, denied, granted]", answers.toString());
    }

    @Test
    public void theOneButtonDialogClosesAndAnswers() throws Exception {
        // The dialog is built with its message and a callback that records "ok"; pressing its
        // button both closes it and calls back.
        ConfirmDialog dialog = new ConfirmDialog(activity, "账号已在其他设备登录");
        dialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onClick(View v) {
                answers.add("ok");
            }
        });
        dialog.show();
        Start.screen("confirm");
        dialog.getButtonView().performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[ok]", answers.toString());
    }

    /**
     * Creates a new helper each time and records its outcome in answers; the helper is returned so
     * its onActivityResultQuadaNia can be fed the settings result.
     */
    private AlertWindowHelper ask() {
        AlertWindowHelper helper = new AlertWindowHelper();
        helper.handleAlertWindow(activity, new AlertWindowHelper.CallBack() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        });
        return helper;
    }
}
