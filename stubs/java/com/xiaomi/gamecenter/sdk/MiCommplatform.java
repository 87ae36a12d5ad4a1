/*
 * Stand-in for the Xiaomi game-centre SDK's MiCommplatform (a sign-in and billing service that cannot be had here).
 * Init keeps the app id and key; login answers a user of this device (a uid kept in the app's preferences and a new
 * session id each time), or -102 before Init; pay never answers paid: it checks the order and answers -18003 (failed)
 * for a bad one, else -18004 (the player closed it, nothing paid); the exit dialog answers 10001 (exit confirmed).
 * Callbacks come on the main thread, as the SDK's do.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class MiCommplatform {

    private static final String TAG = "MiCommplatform";
    private static MiCommplatform instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MiAppInfo appInfo;
    private Context context;
    private boolean userAgreed;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        final MiCommplatform platform = getInstance();
        platform.context = context.getApplicationContext();
        platform.appInfo = appInfo;
        Log.i(TAG, "Init appId=" + appInfo.getAppId());
        platform.main.post(new Runnable() {
            @Override
            public void run() {
                listener.onMiSplashEnd();
                listener.finishInitProcess(new ArrayList<String>(), isComplete(platform.appInfo) ? 0 : -1);
            }
        });
    }

    private static boolean isComplete(MiAppInfo info) {
        return info != null && info.getAppId() != null && info.getAppKey() != null;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code;
        final MiAccountInfo account;
        if (!isComplete(appInfo) || !userAgreed) {
            code = -102;
            account = null;
        } else {
            SharedPreferences prefs = activity.getSharedPreferences("mi_standin", 0);
            long uid = prefs.getLong("uid", 0);
            if (uid == 0) {
                uid = 1000000 + new Random().nextInt(900000000);
                prefs.edit().putLong("uid", uid).apply();
            }
            code = 0;
            account = new MiAccountInfo(uid, UUID.randomUUID().toString());
        }
        Log.i(TAG, "miLogin " + code + (account == null ? "" : " uid=" + account.getUid()));
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        boolean valid = buyInfo.getCpOrderId() != null && (buyInfo.getAmount() >= 1 || buyInfo.getProductCode() != null);
        final int code = valid ? -18004 : -18003;
        Log.i(TAG, "miUniPay order=" + buyInfo.getCpOrderId() + " amount=" + buyInfo.getAmount() + " -> " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void submitRoleData(Activity activity, RoleData data) {
        Log.i(TAG, "submitRoleData " + data);
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(10001);
            }
        });
    }
}
