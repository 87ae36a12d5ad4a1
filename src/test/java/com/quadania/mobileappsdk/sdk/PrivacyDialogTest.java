/*
 * Shows GAPrivacyDialog directly and checks the disagree path, the policy links and permission
 * rows, the agree path that needs the check box, and then getPrivacy through callFunction. Both
 * dialogs share the answers list through show, so the final list records the order across both.
 * Consent is stored in ZTSharedPrefs under GIANT_USER_AGREE_PRIVACY only after agreeing, and
 * getPrivacy reads it back as message 81. While the dialog is up, GAAntiAddictionApi.isShowing is
 * set, and agreeing clears it.
 */
package com.quadania.mobileappsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import start.Start;

/** jobs.md C5: the privacy consent dialog (a library call: no caller in the app) and getPrivacy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-xhdpi")
public class PrivacyDialogTest {
    /**
     * Filled in order by every dialog's callback, so it shows how often and in which order each
     * answer came.
     */
    private final List<String> answers = new ArrayList<String>();
    /**
     * Set at the start of the test, before show or id use it.
     */
    private Activity activity;

    @Test
    public void disagreeOnlyAnswersAgreeNeedsTheBoxAndIsKeptAndTheLinksOpenThePolicies() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameListenerRecorder game = new GameListenerRecorder();
        IZTLibBase lib = SdkScreens.start(activity, game);

        // Disagreeing closes the dialog and answers, but stores no consent.
        GAPrivacyDialog refused = show();
        click(refused, "gasdk_base_privacy_dis_agree");
        assertFalse(refused.isShowing());
        assertEquals("[disagree]", answers.toString());
        assertFalse(ZTSharedPrefs.getBoolean(activity, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY));

        GAPrivacyDialog dialog = show();
        // A showing privacy dialog sets the same static flag that the anti-addiction screens use.
        assertTrue(GAAntiAddictionApi.isShowing);
        TextView content = dialog.findViewById(id("gasdk_base_id_tv_privacy_content"));
        // The content text carries three links; the second opens the privacy policy page with
        // channel_id 28.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        ViewGroup permissions = dialog.findViewById(id("gasdk_base_id_private_permission_ll"));
        // The permission list holds two rows, and the first is the phone permission.
        assertEquals(2, permissions.getChildCount());
        TextView phone = permissions.getChildAt(0).findViewById(id("gasdk_base_id_permission_item_tv_title"));
        assertEquals("电话", phone.getText().toString());
        Start.screen("privacy");

        links[1].onClick(content);
        assertEquals("https://help.privacy.example/privacy-policy.html?channel_id=28",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Agreeing without the check box only shows a toast, and the dialog stays open.
        click(dialog, "gasdk_base_privacy_agree");
        assertEquals("请先阅读并勾选同意协议", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Waits just over 0.8 s after the last press before the next clicks.
        Thread.sleep(810);
        click(dialog, "gasdk_base_id_privacy_check_box");
        click(dialog, "gasdk_base_privacy_agree");
        assertFalse(dialog.isShowing());
        assertFalse(GAAntiAddictionApi.isShowing);
        assertEquals("[disagree, agree]", answers.toString());
        assertTrue(ZTSharedPrefs.getBoolean(activity, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY));

        // After consent is stored, getPrivacy answers message 81 with type "agree".
        lib.callFunction("getPrivacy", Collections.<String, String>emptyMap());
        assertEquals("agree", ((JSONObject) game.await(81)[2]).getString("type"));
    }

    /**
     * Builds a fresh dialog whose callback appends to answers, and shows it.
     */
    private GAPrivacyDialog show() {
        GAPrivacyDialog dialog = new GAPrivacyDialog(activity);
        dialog.registerLoginCallback(new GAPrivacyDialog.GAPrivacyResultCallBack() {
            @Override
            public void agree() {
                answers.add("agree");
            }

            @Override
            public void disagree() {
                answers.add("disagree");
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Clicks the view with the given resource name inside the dialog.
     */
    private void click(GAPrivacyDialog dialog, String name) {
        dialog.findViewById(id(name)).performClick();
    }

    /**
     * Resolves a view name to its id through the activity's resources.
     */
    private int id(String name) {
        return ResourceUtil.getId(activity, name);
    }
}
