/*
 * Calls Platform and the classes beside it as the game's Lua would, then checks what reaches the
 * SDK's user and pay info, the channel logs, the replacement server and Android services. Account
 * tests log in through GameShell.login and read back user info and started web activities. The
 * report test waits on the collector's records file. The pay test checks that no order exists
 * before login and that answered orders produce no payResult. Device and intent tests set
 * Robolectric shadows first, because the values read back come from them.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Surface;

import com.galbevel.channel.Logs;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import org.cocos2dx.lib.natives.EngineNatives;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import replacement.ReplacementServer;
import start.Start;

/** jobs.md A3, A4, A5, A15, A17: the game's Lua calls of Platform and the helpers beside it. */
public class PlatformTest extends GameShell {

    @Test
    public void accountCallsFromLuaReachTheChannel() throws Exception {
        AppActivity activity = start();
        // Clears the setHasInit call made by start(), so the call awaited next must come from this
        // initQuadaNia.
        EngineNatives.clear();
        Platform.initQuadaNia("征途2手游", "1000");
        call("AppActivity.setHasInit");
        assertEquals("1000", IZTLibBase.getUserInfo().get("game_id"));

        assertFalse(Platform.isLogined());
        JSONObject login = new JSONObject(login());
        assertTrue(Platform.isLogined());
        // The user info is the login JSON's entity object and its sign, joined by a semicolon.
        assertEquals(login.getJSONObject("entity") + ";" + login.getString("sign"), Platform.getLoginUserInfo());
        assertEquals(28, Platform.getPlatformID());
        Platform.saveZoneId("7");
        assertEquals("7", IZTLibBase.getUserInfo().get("zoneId"));
        assertEquals("YOUR_APP_ID", Platform.getAndroidAppid());

        Platform.openPrivacyPolicy();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quadania.mobileappsdk.webview.GAWebActivity", web.getComponent().getClassName());
        assertEquals("https://support.studio.example/channel-privacy-light.html", web.getStringExtra("url"));
        Platform.openUserPolicy();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("channel-license"));

        String accid = IZTLibBase.getUserInfo().get("accid");
        Platform.deleteCount();
        String deletion = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        // The deletion URL carries channel 28 and the logged-in accid, and the served page must
        // repeat both.
        assertEquals("https://help.privacy.example/delete-account.html?channel_id=28&accid=" + accid, deletion);
        HttpURLConnection page = (HttpURLConnection) new URL(deletion).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(ReplacementServer.readAll(page.getInputStream()), StandardCharsets.UTF_8)
                .contains("Account " + accid + ", channel 28"));
    }

    @Test
    public void roleAndEventReportsReachTheChannelAndTheCollector() throws Exception {
        start();
        login();
        Platform.countCreateRoleQuadaNia("r1", "hero", "1", "z1", "Zone One", 1700000000);
        Platform.countRoleLevelUpQuadaNia("r1", "hero", "z1", "Zone One", "2", 1700000000);
        // Level 2 from the level-up report has replaced the level 1 given at role creation.
        assertEquals("2", IZTLibBase.getUserInfo().get("charlevel"));
        assertEquals("Zone One", IZTLibBase.getUserInfo().get("zoneName"));
        assertTrue(Logs.logged("submitRoleData RoleData{level=2, roleId=r1, roleName=hero, serverId=z1"));

        // A mark unique to this run picks this event out of a records file that may hold lines
        // from earlier runs.
        String mark = "m" + System.nanoTime();
        Platform.onGAEvent("Lua", "pt.3001", "{\"mark\":\"" + mark + "\"}", 1, 1);
        File records = new File(ReplacementServer.get().storage("collector"), "records.jsonl");
        // Polls for up to 15 s because the event reaches the collector asynchronously, and read
        // gives an empty string until the file exists.
        Start.run(15000, () -> read(records).contains(mark));
        for (String line : read(records).split("\n")) {
            if (line.contains(mark)) {
                JSONObject record = new JSONObject(line);
                assertEquals("pt.3001", record.getString("eventid"));
                JSONObject base = new JSONObject(record.getString("base_data"));
                assertEquals("r1 1000", base.getString("charid") + " " + base.getString("appid"));
                return;
            }
        }
        throw new AssertionError("no event at the collector");
    }

    /**
     * Any read failure, a missing file included, gives an empty string, so the wait keeps polling
     * instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void payFromLuaGoesToTheChannelWhichAnswersUnpaid() throws Exception {
        start();
        Platform.pay("z1", 600, "gold", "60 gold", "yuanbao", "{\"note\":1}");
        // Before login the pay call leaves no order behind.
        assertEquals(null, IZTLibBase.getPayInfo());
        login();
        Platform.pay("z1", 600, "gold", "60 gold", "yuanbao", "{\"note\":1}");
        ZTPayInfo order = IZTLibBase.getPayInfo();
        assertEquals("z1 gold 60 gold yuanbao {\"note\":1} 600", order.getZoneId() + " " + order.getProductId() + " "
                + order.getProductName() + " " + order.getMoneyName() + " " + order.getExtra() + " " + order.getAmount());
        Platform.pay("z1", 600, "gold", "60 gold", "yuanbao", "{}");
        String second = IZTLibBase.getPayInfo().getOrderId();
        // Each pay call gets a new, non-empty order id.
        assertFalse(second.isEmpty() || second.equals(order.getOrderId()));
        Start.run(5000, () -> Logs.logged("IZTLibBase:sendMessage|what=3,ZTMessage{errcode=-1"));
        // Lua's amount of 600 shows in the channel log as 6 (600 / 100), and both orders are
        // answered with -18004.
        assertTrue(Logs.logged("miUniPay order=" + order.getOrderId() + " amount=6 -> -18004"));
        assertTrue(Logs.logged("miUniPay order=" + second + " amount=6 -> -18004"));
        // An unpaid answer must not send payResult to the engine.
        assertTrue(EngineNatives.calls("AppActivity.payResult").isEmpty());
    }

    @Test
    public void deviceStateForLua() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A sticky broadcast with level 40 of scale 100 must read back as a battery level of 0.4.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        AppActivity activity = start();

        assertEquals("192.168.1.23", AppActivity.getLocalIpAddress());
        assertEquals(0.4f, AndroidDeviceState.batteryLevel(), 0.001f);
        assertEquals(AndroidDeviceState.NETWORK_WIFI, AndroidDeviceState.networkState());
        assertTrue(AppActivity.isWifi());
        assertEquals(123456789L, AndroidDeviceState.getAvailMem());
        assertEquals("1.0.0", AndroidDeviceState.getAppVersion());
        assertEquals("1", AppActivity.getAppVersion(true));
        // The CACHE key maps to the activity's external cache directory.
        assertEquals(activity.getExternalCacheDir().getPath(), Platform.getExternalStoragePublicDirectory("CACHE"));
        assertTrue(Platform.copyToPasteboard("code 42"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        // With the display turned 90 degrees, the raw vector (1, 2, 3) reaches the engine as (-2,
        // 1, 3): x becomes -y, y becomes x and z is unchanged.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        AndroidDeviceState.setGyroscopeSensorEnabled(true);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gyroscope, new float[]{1f, 2f, 3f}).build());
        assertEquals("[-2.0, 1.0, 3.0]", call("AndroidDeviceState.updateGyroscopeData").args.toString());
        AndroidDeviceState.setGyroscopeSensorEnabled(false);
        // Turning the gyroscope off must leave no sensor listener registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void companionAppAndUrlsOpenThroughTheirIntents() throws Exception {
        AppActivity activity = start();
        String pkg = "com.quadania.dudu";
        // Returns false while the companion package is not installed.
        assertFalse(ZTDudu.jumpToZTDudu(pkg, 0));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Together, the package, its activity and a MAIN/LAUNCHER filter make the package
        // resolvable as a launch target.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

        assertTrue(ZTDudu.jumpToZTDudu(pkg, 0));
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        // A nonzero open type gives a deep-link intent carrying it as openType instead of the
        // launcher component.
        assertTrue(ZTDudu.jumpToZTDudu(pkg, 3));
        assertEquals("quadania2app://zt2.commander.uri.activity?openType=3",
                shadowOf(activity).getNextStartedActivity().getDataString());

        String url = "https://support.studio.example/news";
        // Returns false while no activity takes https views, and true once the browser filter
        // below is added.
        assertFalse(Platform.openURL(url));
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, view);
        assertTrue(Platform.openURL(url));
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        // The AppActivity variant is checked only for its VIEW action.
        AppActivity.openURL(url);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
