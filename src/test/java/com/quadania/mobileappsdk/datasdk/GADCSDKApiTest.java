/*
 * Robolectric tests of the data SDK entry GADCSDKApi against the replacement collector. They cover
 * online events with the base profile, offline records stored as a file and uploaded later,
 * per-openid recommendation counts in preferences, the login search event ids, camera facts and
 * the host's upload switch. setUp starts the server and resets two singletons by reflection, so
 * each test builds a fresh api for app id 5001. logOut clears the account and the SDK instance
 * after each test, and the server stops once after the class. awaitRecord polls the collector's
 * records file for the first line holding a mark.
 */
package com.quadania.mobileappsdk.datasdk;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.data.GADCAppUnid;
import com.quadania.mobileappsdk.datasdk.data.GADCCamera;
import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.utils.PluginUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import replacement.ReplacementServer;

import static com.blankj.utilcode.util.ReflectUtils.reflect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job D1 through the data SDK's entry, as the SDK core calls it, against the replacement collector. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GADCSDKApiTest {

    /**
     * A new value for each test instance, so marks match only this test's records.
     */
    private final String id = "u" + System.nanoTime();
    private Application app;
    private Activity activity;
    private IZTLibBase lib;
    private GADCSDKApi api;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.start();
        // Nulling sInstance and wrappedData makes instance(activity) build new objects rather than
        // reuse state from a previous test.
        reflect(GADCSDKApi.class).field("sInstance", null);
        reflect(GADCWrappedData.class).field("wrappedData", null);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        lib = IZTLibBase.newInstance(activity);
        // App id 5001 is the appid the events' base_data must carry.
        PluginUtils.init(activity, "5001", true);
        api = GADCSDKApi.instance(activity);
    }

    @After
    public void logOut() {
        IZTLibBase.getUserInfo().set("accid", null);
        IZTLibBase.delInstance();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void eventArrivesDecryptedWithTheProfile() throws Exception {
        lib.loginOkQuadaNia("role7", "hero", "3", "zone1", "Zone One");
        // The event goes through the SDK core's onGAEvent and is expected to arrive at the
        // collector as a collectV3 record.
        lib.onGAEvent("Lua", "pt.3001", "{\"mark\":\"" + id + "\"}", 1, true);

        JSONObject record = awaitRecord(id);
        assertEquals("collectV3", record.getString("via"));
        assertEquals("pt.3001", record.getString("eventid"));
        assertEquals(id, new JSONObject(record.getString("extra_data")).getString("mark"));
        JSONObject base = new JSONObject(record.getString("base_data"));
        assertEquals("5001", base.getString("appid"));
        assertEquals("role7", base.getString("charid"));
        assertEquals("zone1", base.getString("zoneid"));
        assertEquals("263", base.getString("b_sdk_version"));
        assertEquals(GADCAppUnid.handleStorageAppUnid(app), base.getString("appunid"));
        // These keys vary by device and time, so only their presence is checked.
        for (String key : new String[]{"gaid", "adid", "eventtime", "app_name", "b_model", "net_type", "screen_width", "oaid"}) {
            assertTrue(key, base.has(key));
        }
    }

    @Test
    public void offlineRecordIsZippedAndUploadedLater() throws Exception {
        File dir = new File(app.getFilesDir(), "gadc-data");
        // Stopping the server first makes the send fail, so the event has to be stored in
        // gadc-data.
        ReplacementServer.stop();
        api.event("pt.3002", "{\"mark\":\"" + id + "\"}", 1, false);
        long end = System.currentTimeMillis() + 20000;
        // Waits for exactly one stored file whose text starts with "data=".
        while (!(dir.list() != null && dir.list().length == 1 && read(dir.listFiles()[0]).startsWith("data="))) {
            assertTrue("no offline record", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }

        ReplacementServer.start();
        // Initialising again after the restart must upload the stored file; the record then
        // arrives by multiCollect.
        PluginUtils.init(activity, "5001", true);
        assertEquals("multiCollect", awaitRecord(id).getString("via"));
        // The stored file must be deleted after upload, with up to 20 more seconds beyond the
        // first deadline.
        while (dir.list().length > 0) {
            assertTrue("zip not deleted", System.currentTimeMillis() < end + 20000);
            Thread.sleep(100);
        }
    }

    @Test
    public void mpayRecommendationIsStoredPerOpenid() throws Exception {
        // Two calls for the same openid must leave a times count of 2 under that openid in the
        // stored JSON.
        assertTrue(api.mpayRecomm(Collections.singletonMap("openid", id)));
        assertTrue(api.mpayRecomm(Collections.singletonMap("openid", id)));
        JSONObject stored = new JSONObject(GADCPreferences.getZTSharedPrefs(app, "mpayrecomm_page_result"));
        assertEquals(2, stored.getJSONObject(id).getInt("times"));
    }

    @Test
    public void loginSearchReportsWhetherTheAccountWasCollected() throws Exception {
        // The account is set and an event is sent first, so that the collector has already seen
        // this id.
        IZTLibBase.getUserInfo().set("accid", id);
        api.event("pt.1001", "{}", 1, false);
        awaitRecord(id);

        // A known openid yields event pt_1010 and an unknown one yields 1010.
        api.loginSearch(Collections.singletonMap("openid", id), "{\"search\":\"" + id + "-seen\"}");
        assertEquals("pt_1010", awaitRecord(id + "-seen").getString("eventid"));
        api.loginSearch(Collections.singletonMap("openid", id + "x"), "{\"search\":\"" + id + "-new\"}");
        assertEquals("1010", awaitRecord(id + "-new").getString("eventid"));
    }

    @Test
    public void aPhoneWithOnlyABackCameraHasNoFrontOne() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as the only camera, facing back.
        ShadowCamera.addCameraInfo(0, back);
        GADCHashMap camera = new GADCCamera(app).build();
        assertEquals(1, camera.get("has_back_camera"));
        assertEquals(0, camera.get("has_pre_camera"));
    }

    /** The collector's first record whose text holds the mark. */
    @Test
    public void nothingIsSentWhileTheHostClosesDataUpload() throws Exception {
        // Upload is closed for the first event and reopened before the second. Once the second
        // arrives, the file must not hold the first.
        IZTLibBase.getUserInfo().set("dataUpload_Close", "1");
        api.event("pt.3003", "{\"mark\":\"" + id + "-closed\"}", 1, false);
        IZTLibBase.getUserInfo().set("dataUpload_Close", null);
        api.event("pt.3003", "{\"mark\":\"" + id + "-open\"}", 1, false);
        awaitRecord(id + "-open");
        File file = new File(ReplacementServer.get().storage("collector"), "records.jsonl");
        assertFalse(read(file).contains(id + "-closed"));
    }

    /**
     * Unlike the probe search in SdkServicesTest, this matches the mark alone and does not idle
     * the main looper.
     */
    private static JSONObject awaitRecord(String mark) throws Exception {
        File file = new File(ReplacementServer.get().storage("collector"), "records.jsonl");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (line.contains(mark)) {
                        return new JSONObject(line);
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the collector got no record with " + mark);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
