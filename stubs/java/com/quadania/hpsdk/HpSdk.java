/*
 * Stand-in for the optional HpSdk (com.quadania.hpsdk, an outside SDK that HpStub reaches by name and that the SDK
 * tells its init, the login and the activity's lifecycle). What it does with them is outside code: this plain
 * stand-in keeps what it was told (readable through its getters) and logs it.
 */
package com.quadania.hpsdk;

import android.content.Context;
import android.util.Log;

public class HpSdk {

    private static Context context;
    private static String game;
    private static String user;
    private static String lifecycle = "";

    public static void Initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void OnGiantSdkFinishedInit(String giantSdkVersion, String gameId, String channelId) {
        if (context == null) {
            throw new IllegalStateException("HpSdk not initialized");
        }
        game = giantSdkVersion + "/" + gameId + "/" + channelId;
        Log.i("HpSdk", "sdk " + game);
    }

    public static void OnGiantUserLogin(String openId, String entity, String sign) {
        user = openId;
        Log.i("HpSdk", "login " + openId);
    }

    public static void OnStart() {
        lifecycle = "start";
    }

    public static void OnRestart() {
        lifecycle = "restart";
    }

    public static void OnResume() {
        lifecycle = "resume";
    }

    public static void OnPause() {
        lifecycle = "pause";
    }

    public static void OnStop() {
        lifecycle = "stop";
    }

    public static void OnDestroy() {
        lifecycle = "destroy";
    }

    public static String getGame() {
        return game;
    }

    public static String getUser() {
        return user;
    }

    public static String getLifecycle() {
        return lifecycle;
    }
}
