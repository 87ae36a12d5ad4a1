/*
 * Robolectric tests that drive the SDK entry object through init, pause and login against the
 * replacement server. They check the values handed to the HpSdk bridge, the pt.9001 network probe
 * record that the collector stores, and a run of the stats schedule service. A second test checks
 * that the SDK's UI language falls back to Simplified Chinese when the stored tag is empty, and
 * follows a selected tag afterwards. awaitRecord polls the collector's records file and idles the
 * main looper between reads, so that queued work can run.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.quadania.hpsdk.HpSdk;
import com.quadania.mobileappsdk.dm.GAStatSDK;
import com.quadania.mobileappsdk.sdk.dm.GAStatScheduleService;
import com.quadania.mobileappsdk.utils.LanguageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import replacement.ReplacementServer;
import replacement.WithReplacementServer;

/** jobs.md C17: the stats schedule service, the HpSdk bridge, the SDK's UI language and the network probe (pt.9001). */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest extends WithReplacementServer {

    @Test
    public void initTellsHpSdkAndProbesTheNetworkThenTheStatsJobRuns() throws Exception {
        // A game id taken from nanoTime, kept under a billion, so that the mark in awaitRecord
        // picks out this run's probe among any other lines in the records file.
        String gameId = String.valueOf(System.nanoTime() % 1000000000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase lib = IZTLibBase.newInstance(activity);
        GameListenerRecorder game = new GameListenerRecorder();
        IZTLibBase.getUserInfo().set(IZTLibBase.CONFIG_PING_HOSTS, "collector.example,no-such-host.example");
        try {
            lib.initQuadaNia(gameId, "Game", true, game);
        } finally {
            IZTLibBase.getUserInfo().set(IZTLibBase.CONFIG_PING_HOSTS, "");
        }
        // Expected game string: SDK version, game id and channel 28, joined with slashes.
        assertEquals("2.6.3/" + gameId + "/28", HpSdk.getGame());
        lib.onPauseQuadaNia();
        assertEquals("pause", HpSdk.getLifecycle());
        lib.loginQuadaNia(gameId, "Game", false);
        // await(1) gives the arguments of the listener's login answer. Element 2 is the login
        // JSON, whose accid must be the user HpSdk was given.
        String accid = ((JSONObject) game.await(1)[2]).getString("accid");
        assertEquals(accid, HpSdk.getUser());

        JSONObject probe = awaitRecord("\\\"gameid\\\":\\\"" + gameId + "\\\"");
        assertEquals("pt.9001", probe.getString("eventid"));
        JSONObject data = new JSONObject(probe.getString("extra_data"));
        assertEquals("28", data.getString("channelid"));
        assertEquals(2, data.getJSONArray("ping").length());

        // setPackage limits the intent to this app. resolveService then checks that the manifest
        // maps the action to GAStatScheduleService.
        Intent schedule = new Intent(GAStatScheduleService.ACTION).setPackage(activity.getPackageName());
        ResolveInfo service = activity.getPackageManager().resolveService(schedule, 0);
        assertEquals(GAStatScheduleService.class.getName(), service.serviceInfo.name);
        // handleIntent runs the service's work on the test thread, so getLastRun can be read
        // straight after.
        Robolectric.buildIntentService(GAStatScheduleService.class, schedule).create().handleIntent();
        // The last-run text is also the assertion message, so a failure shows what actually ran.
        assertTrue(GAStatSDK.getInstance().getLastRun(), GAStatSDK.getInstance().getLastRun().startsWith(gameId + "/28/"));
        // Clears the account and the SDK instance, so other tests start logged out.
        IZTLibBase.getUserInfo().set("accid", null);
        IZTLibBase.delInstance();
    }

    @Test
    public void uiLanguageFromTheStoredTagOrTheDefault() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZTSharedPrefs.putPair(activity, ZTConsts.SharePreferenceParams.GASDK_BASE_LANGUAGE, "");
        Context context = LanguageUtils.updateLanguage(activity);
        assertEquals(Locale.SIMPLIFIED_CHINESE, context.getResources().getConfiguration().getLocales().get(0));
        assertEquals("zh-CN", ZTSharedPrefs.getString(activity, ZTConsts.SharePreferenceParams.GASDK_BASE_LANGUAGE));

        LanguageUtils.selectLanguage(activity, "en-US");
        context = LanguageUtils.updateLanguage(activity);
        assertEquals(Locale.ENGLISH, context.getResources().getConfiguration().getLocales().get(0));
        // For English, the id the SDK resolves for app_name must be the app's own resource id for
        // that name.
        int appName = activity.getResources().getIdentifier("app_name", "string", activity.getPackageName());
        assertEquals(appName, LanguageUtils.getStringIdForSDKLanguage(activity, "app_name"));
    }

    private static JSONObject awaitRecord(String mark) throws Exception {
        File file = new File(ReplacementServer.get().storage("collector"), "records.jsonl");
        // A 20-second deadline, polled every 100 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs tasks queued on the main looper, which under Robolectric do not run by
            // themselves while the test thread waits.
            ShadowLooper.idleMainLooper();
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    // A line counts only if it holds both this run's mark and the probe's event
                    // id.
                    if (line.contains(mark) && line.contains("pt.9001")) {
                        return new JSONObject(line);
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the collector got no pt.9001 record with " + mark);
    }
}
