/*
 * Opens the report form by calling feedBack through callFunction, builds GAReportActivity from the
 * intent the game activity started, and fills in and submits the form against the replacement
 * server. The first test covers the SMS verification step and a camera image, and the second a
 * form built from the game's comma lists and a base64 screenshot with notify_type 1, which skips
 * the SMS step. The third covers the image menu's permission check, the camera's content URI and a
 * gallery image read from its URI. After each submission the test reads the fields and files the
 * server stored for the newest report under its report storage. Because the form ignores a submit
 * press within 5 s of the last one, the tests wait or retry, and they poll the main looper while
 * the network work completes.
 */
package com.quadania.mobileappsdk.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.report.AESUtils;
import com.quadania.mobileappsdk.sdk.report.GAReportActivity;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import device.MediaStoreDevice;
import replacement.ReplacementServer;
import replacement.WithReplacementServer;

import start.Start;

/** jobs.md C9: feedBack from the game opens the report form, which posts to the feedback server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-xhdpi")
public class ReportFormTest extends WithReplacementServer {
    /**
     * The report activity under test, built from the intent the game activity started; view, click
     * and id look up views in it.
     */
    private GAReportActivity form;

    @Test
    public void theFormSendsTextAndACameraImageAfterTheSmsStepAndShowsTheResult() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase lib = SdkScreens.start(game, new GameListenerRecorder());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone number is stored encrypted under giant_user_mobile, and the verify step shows
        // it in plain text.
        ZTSharedPrefs.putPair(game, "giant_user_mobile", AESUtils.encrypt("13800138000"));
        Map<String, String> role = new HashMap<String, String>();  // as AppActivity.report2 sends it
        role.put("zone_id", "z1");
        role.put("zone_name", "一区");
        role.put("role_id", "r1");
        role.put("role_name", "hero");
        lib.callFunction("feedBack", role);
        // feedBack only starts the activity, so the test builds it from that started intent to
        // drive it.
        form = Robolectric.buildActivity(GAReportActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Start.screen("report");

        this.<TextView>view("gasdk_base_id_report_tv_name").setText("cheater");
        this.<TextView>view("gasdk_base_id_report_et_content").setText("使用外挂");
        ViewGroup images = view("gasdk_base_id_report_gv_img");
        // The first cell of the image grid is the add button, and it opens the image menu dialog.
        images.getChildAt(0).findViewById(id("gasdk_base_id_report_iv_item")).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        Start.screen("report_menu");
        menu.findViewById(id("gasdk_base_id_image_camera")).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // takePhoto writes a JPEG where the camera intent asked for it. After the result is
        // delivered, the grid holds two cells.
        byte[] photo = takePhoto((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, images.getChildCount());

        // The first submit posts nothing: it switches from the content panel to the verify panel
        // and fills in the stored phone.
        click("gasdk_base_id_report_btn_submit");
        long firstPress = System.currentTimeMillis();
        assertEquals(View.VISIBLE, view("gasdk_base_id_report_lin_verify").getVisibility());
        assertEquals(View.GONE, view("gasdk_base_id_report_lin_content").getVisibility());
        assertEquals("13800138000", this.<TextView>view("gasdk_base_id_report_et_mobile").getText().toString());
        click("gasdk_base_id_report_tv_send_smscode");
        TextView send = view("gasdk_base_id_report_tv_send_smscode");
        // Polls until the send button shows its countdown text, which comes once the code request
        // has been answered; the main looper must run for the result to reach the view.
        while (!send.getText().toString().endsWith("后重新发送")) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Start.screen("report_verify");
        // The replacement server writes each code to a file named by the phone, and the test types
        // that code in as if it came by SMS.
        File inbox = new File(ReplacementServer.get().storage("report"), "sms/13800138000.txt");
        this.<TextView>view("gasdk_base_id_report_et_sms").setText(new String(Files.readAllBytes(inbox.toPath()), StandardCharsets.UTF_8));

        // Waits until 5 s after the first press, so the second submit is taken.
        Thread.sleep(Math.max(0, firstPress + 5000 - System.currentTimeMillis()));  // the form's 5 s between presses
        click("gasdk_base_id_report_btn_submit");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Start.screen("report_loading");
        // The form finishes itself once the post succeeds; the looper runs again afterwards so the
        // success toast is shown.
        while (!form.isFinishing()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        Properties fields = lastReport();
        assertEquals("使用外挂", fields.getProperty("content"));
        assertEquals("cheater", fields.getProperty("target_role_name"));
        // game_id 1000 and channel_id 28 come from the SDK setup, and notify_type is 0 because the
        // game sent none, which led to the SMS step.
        assertEquals("z1|hero|1000|28|0|13800138000", fields.getProperty("zone_id") + "|" + fields.getProperty("role_name") + "|"
                + fields.getProperty("game_id") + "|" + fields.getProperty("channel_id") + "|"
                + fields.getProperty("notify_type") + "|" + fields.getProperty("phone"));
        // Exactly one uploaded file, and its bytes are the same JPEG the camera wrote.
        File[] upload = lastReportDir().listFiles((dir, name) -> name.startsWith("upload-"));
        assertEquals(1, upload.length);
        assertArrayEquals(photo, Files.readAllBytes(upload[0].toPath()));
    }

    @Test
    public void listsFromTheGameAndItsScreenshotAreSentWithoutTheSmsStepWhenNotifyTypeIs1() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase lib = SdkScreens.start(game, new GameListenerRecorder());
        byte[] screenshot = "a screenshot".getBytes(StandardCharsets.UTF_8);
        Map<String, String> report = new HashMap<String, String>();
        // feedtype and feedcontent are comma lists, and notify_type 1 hides the name and free-text
        // fields and skips the SMS step.
        report.put("feedtype", "外挂,辱骂");
        report.put("feedcontent", "加速,透视");
        report.put("feedaccount", "1");
        report.put("notify_type", "1");
        report.put("feedScreenshot", Base64.encodeToString(screenshot, Base64.DEFAULT));
        lib.callFunction("feedBack", report);
        form = Robolectric.buildActivity(GAReportActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, view("gasdk_base_id_report_lin_name").getVisibility());
        assertEquals(View.GONE, view("gasdk_base_id_report_lin_content").getVisibility());
        // Picking the second content item sends "透视", while sub_name gets the first type.
        this.<Spinner>view("gasdk_base_id_report_sp_content").setSelection(1);

        // Presses again every 200 ms until the loading dialog shows or 6 s pass.
        long end = System.currentTimeMillis() + 6000;  // a press within 5 s of the last one is not taken
        while (!(ShadowDialog.getLatestDialog() instanceof LoadingDialog) && System.currentTimeMillis() < end) {
            click("gasdk_base_id_report_btn_submit");
            Thread.sleep(200);
        }
        while (!form.isFinishing()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Properties fields = lastReport();
        // No phone and no target role name were sent, so both fields read back as "null".
        assertEquals("透视|外挂|1|null|null", fields.getProperty("content") + "|" + fields.getProperty("sub_name") + "|"
                + fields.getProperty("notify_type") + "|" + fields.getProperty("phone") + "|" + fields.getProperty("target_role_name"));
        File[] files = lastReportDir().listFiles((dir, name) -> name.startsWith("screenshot-"));
        assertArrayEquals(screenshot, Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void theImageMenuWantsEveryPermissionTheCameraAContentUriAndAGalleryImageNeedsNoPath() throws Exception {
        MediaStoreDevice.install();  // the FileProvider's roots of this test's folders
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase lib = SdkScreens.start(game, new GameListenerRecorder());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        lib.callFunction("feedBack", new HashMap<String, String>());
        form = Robolectric.buildActivity(GAReportActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ViewGroup images = view("gasdk_base_id_report_gv_img");
        images.getChildAt(0).findViewById(id("gasdk_base_id_report_iv_item")).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        // Two of the three permissions are refused, so the form asks for nothing new and shows its
        // no-permission toast.
        int[] refused = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertSame(asked, shadowOf(form).getLastRequestedPermission());
        assertEquals(form.getString(ResourceUtil.getStringId(form, "gasdk_base_string_toast_report_no_permission")),
                ShadowToast.getTextOfLatestToast());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        images.getChildAt(0).findViewById(id("gasdk_base_id_report_iv_item")).performClick();
        // SDK_INT is lowered to N only for the camera click and restored in finally, so later code
        // sees the usual version again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            ShadowDialog.getLatestDialog().findViewById(id("gasdk_base_id_image_camera")).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        Uri output = shadowOf(form).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output is a content URI, not a file URI.
        assertEquals("content", output.getScheme());

        // a gallery whose provider gives no file path (Android 10 and later): the image is read from the URI
        Uri picked = Uri.parse("content://gallery.example/images/1");
        // The cursor's DATA column is null, so there is no file path and the image has to be read
        // from the registered stream.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{null}});
        shadowOf(form.getContentResolver()).setCursor(picked, row);
        byte[] picture = "a picture".getBytes(StandardCharsets.UTF_8);
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        images.getChildAt(0).findViewById(id("gasdk_base_id_report_iv_item")).performClick();
        Thread.sleep(1000);  // the menu takes no tap within 0.8 s of the last
        ShadowDialog.getLatestDialog().findViewById(id("gasdk_base_id_image_photo")).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(2, images.getChildCount());
        // The gallery image is copied into giantcameratemp with a name starting with "gallery",
        // byte for byte.
        File[] copied = new File(form.getExternalCacheDir(), "giantcameratemp").listFiles((dir, name) -> name.startsWith("gallery"));
        assertArrayEquals(picture, Files.readAllBytes(copied[0].toPath()));
    }

    /**
     * Picks the newest report folder, named by how many entries the feedback folder has: with two
     * entries it is "2".
     */
    private static File lastReportDir() {
        File dir = new File(ReplacementServer.get().storage("report"), "feedback");
        return new File(dir, String.valueOf(dir.listFiles().length));
    }

    /**
     * Loads the fields of the newest report as UTF-8 properties.
     */
    private static Properties lastReport() throws Exception {
        Properties fields = new Properties();
        fields.load(new InputStreamReader(new FileInputStream(new File(lastReportDir(), "fields.properties")), StandardCharsets.UTF_8));
        return fields;
    }

    /** Plays the camera app: writes a picture where the form asked for it. */
    private byte[] takePhoto(Uri output) throws Exception {
        // A 64×48 bitmap filled with one colour is saved as a JPEG at quality 90, and its bytes
        // are returned so the upload can be compared with them.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The URI must point into the provider's giantcameratemp folder, and the file is written
        // under the same name in the external cache folder.
        assertEquals("content://com.quadania.fir.mi.giantfileProvider/giantcameratemp/", output.toString().replace(output.getLastPathSegment(), ""));
        Files.write(new File(form.getExternalCacheDir(), "giantcameratemp/" + output.getLastPathSegment()).toPath(), jpeg.toByteArray());
        return jpeg.toByteArray();
    }

    /**
     * Clicks the form view with the given resource name.
     */
    private void click(String name) {
        view(name).performClick();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        return (T) form.findViewById(id(name));
    }

    /**
     * Resolves a view name to its id through the form's resources.
     */
    private int id(String name) {
        return ResourceUtil.getId(form, name);
    }
}
