/*
 * Runs the cocos2d-x Lua game as its Android activity and bridges it both to native code and to
 * the IZTLibBase SDK. onCreate stores the instance in currentActivity, hides the system bars,
 * computes the safe-area ratio and shows a splash view until onNativeInitComplete removes it. It
 * starts the SDK only when isGiantSdk() is true, along with crash reporting, voice and helper
 * modules. Native code calls the static methods, which reach the activity through currentActivity
 * and mostly post SDK calls onto the UI thread. SDK outcomes return through mListener and
 * activation outcomes through mImztListener, and both are forwarded to native methods. Permission
 * requests are queued so that one task is in flight at a time, and ProgressRunable polls a
 * DownloadManager download, broadcasting progress that mReceiver copies into mcurrent and mtotal
 * before the package installer is opened.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.valrovo.QuadaNiaActive;
import com.valrovo.ztactiveplugin.IMZTActiveTListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
Activity for cocos2d-x project.
*/
public class AppActivity extends Cocos2dxActivity {
    /**
     * First permission request code. runWithPermissions hands each new task the current value and
     * then increments it, so the first task gets 8911743, the next 8911744, and so on for the life
     * of the process.
     */
    private static final int REQUEST_PERMISSION_START = 8911743;
    /**
     * Maps each runtime permission to the group code sent to the SDK's permission view.
     * Permissions in one group share a code, and a permission absent from this map adds no code.
     * The map is built by an instance initializer in an anonymous HashMap subclass.
     */
    final static HashMap<String, Integer> permissionToSDKCode = new HashMap<String, Integer>() {{
        put(Manifest.permission.ACCESS_COARSE_LOCATION, 200); // LOCATION
        put(Manifest.permission.ACCESS_FINE_LOCATION, 200); // LOCATION
        put(Manifest.permission.READ_PHONE_STATE, 201); // PHONE
        put(Manifest.permission.READ_EXTERNAL_STORAGE, 202); // STORAGE
        put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 202); // STORAGE
        put(Manifest.permission.READ_CALENDAR, 203); // CALENDAR
        put(Manifest.permission.WRITE_CALENDAR, 203); // CALENDAR
        put(Manifest.permission.READ_SMS, 204); // SMS
        put(Manifest.permission.SEND_SMS, 204); // SMS
        put(Manifest.permission.RECEIVE_SMS, 204); // SMS
        put(Manifest.permission.RECORD_AUDIO, 205); // MICROPHONE
        put(Manifest.permission.CAMERA, 206); // CAMERA
        put(Manifest.permission.READ_CONTACTS, 207); // CONTACT
    }};

    private static String mPubModel;
    /**
     * Set from outside through set_WritePath.
     */
    private static String mWritePath;
    /**
     * Set from outside through set_zoneId.
     */
    private static String mZoneId;
    /**
     * Ratio of usable width to screen height once the cutout is taken off. It stays 0 when no
     * detection path sets it and is read through getSafeArea.
     */
    private static float m_safeArea = 0f;
    /**
     * Filled lazily by getIMEI. The value is fetched again while it is null or empty.
     */
    private static String s_imei;

    /**
     * Latest download progress from the broadcast. mReceiver writes these values and
     * getDownloadCurrent/getDownloadTotal read them. They are 0 before any broadcast arrives.
     */
    public static int mcurrent = 0;
    public static int mtotal = 0;
    /**
     * ProgressRunable reposts itself on this handler every 2000 ms. The no-argument constructor
     * binds the handler to the looper of the thread that initializes this class.
     */
    public static Handler thandler = new Handler();

    /**
     * Splash overlay. onCreate adds it and onNativeInitComplete detaches it.
     */
    private View mWelcomView = null;
    /**
     * Set in onLoadNativeLibraries. When it is true, onNativeInitComplete keeps the splash until
     * 6000 ms after m_nativeInitStartTime.
     */
    private boolean m_isFirstLaunch = true;
    /**
     * Holds the lock taken by acquireWakeLock. It is null when no lock is held, and
     * releaseWakeLock runs in both onPause and onDestroy.
     */
    private PowerManager.WakeLock m_wakeLock = null;
    /**
     * Receives onCreate and onActivityResult forwarded from this activity.
     */
    private QQSDKManager m_qqsdk = new QQSDKManager(this);
    /**
     * Taken just before super.onCreate. It is the base for every timing log and for the splash
     * delay.
     */
    private long m_nativeInitStartTime = 0;
    private int m_permissionRequestCode = REQUEST_PERMISSION_START;
	/**
	 * Pending permission tasks, kept first in first out. m_currentPermissionsTask is the one in
	 * flight, and while it is non-null requestNextPermission starts nothing new.
	 */
	private Queue<ReqeustPermissionTask> m_requestPermissionsQueue = new LinkedList<ReqeustPermissionTask>();
	private ReqeustPermissionTask m_currentPermissionsTask = null;

    static String hostIPAdress = "0.0.0.0";
	/**
	 * initServiceInfo registers this receiver for action "eagle.quadania2.down" and onDestroy
	 * unregisters it. Its only shown sender is ProgressRunable.checkProgress.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver () {
		@Override
		public void onReceive(Context context, Intent intent) {
			mcurrent = intent.getIntExtra("current", 0);
			// The extra key "toatl" must match the key written in checkProgress. A missing extra
			// reads as 0.
			mtotal = intent.getIntExtra("toatl", 0);
			Log.i("DownloadRecommdAppService", "下载apk进度333:" + mcurrent+"/"+mtotal);
		}
	};

    /**
     * Receives every SDK callback registered by initQuadaNia. `what` selects the event: 1 login, 3
     * pay, 4 quit, 7 logout, 8 init, 34 real-name, 81 permission/privacy flow. errcode carries the
     * outcome.
     */
    private IZTListener mListener = new IZTListener() {
        @Override
        public void onFinished(int what, int errcode, JSONObject json_obj) {
            switch (what) {
                case 1: // 登录
                    if (errcode == 0) {
                        try {
                            // 校验必需字段, 缺少时抛出异常
                            json_obj.getString("accid");
                            // getString and getJSONObject throw JSONException when a key is
                            // absent. A login without "accid", "sign" or "entity" therefore jumps
                            // to the catch and neither notifies native code nor starts the
                            // activation check.
                            json_obj.getString("sign");
                            json_obj.getJSONObject("entity");
                            // Replaces JSON nulls with "" in place, nested objects included,
                            // before the text is handed to native code.
                            filterNull(json_obj);
                            String jData = json_obj.toString();
                            loginSuccess(jData);
                            // 激活码检查: 老激活插件的结果经 mImztListener 回到游戏
                            QuadaNiaActive.getInstance().init(IZTLibBase.getUserInfo().get("game_id"), String.valueOf(IZTLibBase.getInstance().getPlatform()), json_obj.getString("accid"), AppActivity.this, mImztListener);
                            // Starts the activation check that init just configured. The outcome
                            // arrives asynchronously in mImztListener.onFinished.
                            QuadaNiaActive.getInstance().isActived();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // errcode 2 goes through the same field checks and null filtering, but it
                    // reports a failure with the full payload.
                    if (errcode == 2) {
                        try {
                            json_obj.getString("accid");
                            json_obj.getString("sign");
                            json_obj.getJSONObject("entity");
                            filterNull(json_obj);
                            String jData = json_obj.toString();
                            loginFailure(jData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Any other errcode is reported as a failure with the raw JSON, without the
                    // field checks or null filtering.
                    loginFailure(json_obj.toString());
                    break;
                case 3: // 支付
                    if (errcode == 0) {
                        // Only a successful payment reaches native code. Failed or cancelled
                        // payments produce no call.
                        payResult();
                    }
                    break;
                case 4: // 退出
                    AppActivity.this.finish();
                    break;
                case 7: // 注销
                    // Logs out on the native side and then opens the SDK login again with
                    // autologin false.
                    loginout();
                    loginQuadaNia(false);
                    break;
                case 8: // 初始化
                    if (errcode == 0) {
                        // The native init flag is set on the UI thread in both outcomes.
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setHasInit();
                            }
                        });
                        break;
                    }
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUnInit();
                        }
                    });
                    break;
                // Real-name data reaches native code only on success, after nulls have been
                // filtered.
                case 34: // 实名认证
                    if (errcode == 0) {
                        try {
                            filterNull(json_obj);
                            String jData = json_obj.toString();
                            realNameAuthInfo(jData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // optString returns "" when "type" is absent, so no branch below matches and
                // nothing happens.
                case 81: {
                    String type = json_obj.optString("type");
                    if (type.equals("permissions")) {
                        Log.d("AppActivity", "request permission codes return");
                        // The SDK has closed its own permission view. Now the system dialog asks
                        // for the current task's permissions under its request code, and the
                        // answer arrives in onRequestPermissionsResult.
                        if (m_currentPermissionsTask != null) {
                            String[] permissions = m_currentPermissionsTask.permissions.toArray(new String[m_currentPermissionsTask.permissions.size()]);
                            ActivityCompat.requestPermissions(AppActivity.this, permissions, m_currentPermissionsTask.code);
                        }
                        break;
                    }
                    if (type.equals("refuse")) {
                        Log.i("AppActivity", "privacy license refused, kill me");
                        // Ends the whole process right away, so the break after it is never
                        // reached.
                        System.exit(0);
                        break;
                    }
                    if (type.equals("agree")) {
                        Log.i("AppActivity", "privacy license agreed");
                        // Persists the agreement in the engine's key/value store so it survives
                        // restarts.
                        Cocos2dxHelper.setBoolForKey("privacy_license_has_shown", true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Receives results from the activation plugin started after login. Cases 0 and 3 report a
     * result with its bid, and cases 4 and 6 show or close the activation window.
     */
    public IMZTActiveTListener mImztListener = new IMZTActiveTListener() {
        @Override
        public void onFinished(int what, String response) {
            Log.d("IMZTActiveTListener", "onFinished(" + what + ") " + response);
            // -1 is sent to native code whenever the bid cannot be read from the response.
            int bid = -1;
            switch (what) {
                case 0:
                    try {
                        JSONTokener parser = new JSONTokener(response);
                        // For example, response {"bid":5} gives bid 5. In case 3 the bid sits
                        // under "info", as in {"info":{"bid":5}}. A parse error, a missing key or
                        // a top-level value that is not an object leaves -1, and activeAccount
                        // still runs.
                        bid = ((JSONObject) parser.nextValue()).getInt("bid");
                    } catch (Exception e) {
                        // bid 保持 -1
                    }
                    activeAccount(bid, response);
                    break;
                case 3:
                    try {
                        JSONTokener parser = new JSONTokener(response);
                        bid = ((JSONObject) parser.nextValue()).getJSONObject("info").getInt("bid");
                    } catch (Exception e) {
                        // bid 保持 -1
                    }
                    activeAccount(bid, response);
                    break;
                case 4:
                    QuadaNiaActive.getInstance().showActiveWindow();
                    break;
                case 6:
                    QuadaNiaActive.getInstance().closeActiveWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns null until onCreate has run.
     */
    public static AppActivity instance() {
        return currentActivity;
    }
    /**
     * Set first thing in onCreate. Most static entry points dereference it without checking, so
     * they must be called only after onCreate.
     */
    static AppActivity currentActivity;

    /**
     * Created in Main_Looper.
     */
    private static Handler mhandler;

    /**
     * Resolves a resource by name at runtime. Resources.getIdentifier returns 0 when no resource
     * has that name.
     */
    private int getResourceId(String type, String res_name) {
        return getResources().getIdentifier(res_name, type, getPackageName());
    }

    /**
     * Creates and acquires a screen-dim wake lock only when none is held, so repeated calls keep a
     * single lock.
     */
    protected void acquireWakeLock() {
        if (m_wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
            m_wakeLock.acquire();
        }
    }

    /**
     * Does nothing when no lock is held. It clears the field so that a later acquireWakeLock
     * creates a new lock.
     */
    protected void releaseWakeLock() {
        if (m_wakeLock != null) {
            m_wakeLock.release();
            m_wakeLock = null;
        }
    }

    /**
     * currentActivity is assigned before anything else so that static methods called during
     * super.onCreate can find the instance. The system bar and safe-area setup happen before
     * super, and the timestamp is taken just before super to measure engine start-up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //get activity for jni call
        currentActivity=this;
        Log.i(this.getClass().getSimpleName(), "onCreate");
        hideSystemBar();
        initSafeArea();
        m_nativeInitStartTime = System.currentTimeMillis();
        // The native queries further down (nativeIsLandScape, and nativePublishType through
        // isGiantSdk) need the native library, which is loaded in onLoadNativeLibraries.
        super.onCreate(savedInstanceState);
        Log.i(this.getClass().getSimpleName(), "super.onCreate cost : " + (System.currentTimeMillis() - m_nativeInitStartTime));

        // 创建Handler
        Main_Looper();

        // The native side picks the orientation. The sensor variants let the device flip between
        // the two landscape, or the two portrait, directions.
        if (nativeIsLandScape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Hides the bars again each time the system UI visibility changes, for instance after the
        // user swipes them into view.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemBar();
            }
        });

        //布局图片
        mWelcomView = View.inflate(this,getResourceId("layout", "welcome_seal"), null);
        // The listeners below only log timings measured from m_nativeInitStartTime.
        if(mWelcomView != null) {
            mWelcomView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    Log.i("AppActivity", "Welcome view attached : " + (System.currentTimeMillis() - m_nativeInitStartTime));
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    Log.i("AppActivity", "Welcome view detached : " + (System.currentTimeMillis() - m_nativeInitStartTime));
                }
            });
            mWelcomView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Log.i("AppActivity", "Welcome view onLayoutChange : " + (System.currentTimeMillis() - m_nativeInitStartTime));
                }
            });
            // Full-size parameters make the splash cover the whole content area on top of the game
            // view.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addContentView(mWelcomView,params);
            Log.i(this.getClass().getSimpleName(), "add welcome view");
        }

        // initQuadaNia needs the instance created just above. It does nothing when getInstance()
        // returns null.
        if (isGiantSdk()) {
            // The SDK callbacks of initQuadaNia come back as case 8 in mListener.
            IZTLibBase.newInstance(this);
            initQuadaNia("征途2手游",IZTLibBase.getUserInfo().get("game_id"));
        }
        // initBuglyinfo installs crashCallBack. initServiceInfo registers mReceiver, which
        // onDestroy unregisters.
        initBuglyinfo();
        initServiceInfo();
        Log.i(this.getClass().getSimpleName(), "bugly cost : " + (System.currentTimeMillis() - m_nativeInitStartTime));

        // 通知栏
        new AndroidLocalNotification(this);
        // Pending local notifications are cleared on every creation of the activity.
        AndroidLocalNotification.clearNotifications();

        // 语音
        GCloudVoiceEngine.getInstance().init(getApplicationContext(),this);
        // Voice setup follows the GCloudVoiceEngine init.
        VoiceUtil.initialize(this);
        Log.i(this.getClass().getSimpleName(), "Voice cost : " + (System.currentTimeMillis() - m_nativeInitStartTime));

        // ImageCrop also receives onActivityResult later.
        ImageCrop.getInstance().init(this);
        ZTDudu.getInstance().init(this);

        QCloudUtil.init(this,getApplicationContext());
        m_qqsdk.onCreate();

        // The device-state helper created here is reached later through
        // AndroidDeviceState.instance() in onResume and onPause.
        new AndroidDeviceState(this);
        // The IP is read once at creation, and getLocalIpAddress returns this cached value.
        hostIPAdress = getHostIpAddress();
        Log.i(this.getClass().getSimpleName(), "total cost : " + (System.currentTimeMillis() - m_nativeInitStartTime));
    }

    /**
     * Keeps the splash on a first launch until 6000 ms after m_nativeInitStartTime. For example,
     * diff 2500 posts the removal 3500 ms later. With diff 7000, or when m_isFirstLaunch is false,
     * the splash is removed at once.
     */
    @Override
    public void onNativeInitComplete() {
        long diff = System.currentTimeMillis() - m_nativeInitStartTime;
        Log.i(this.getClass().getSimpleName(), "onNativeInitComplete : " + diff);

        Runnable callback = new Runnable() {
            @Override
            public void run() {
                // The parent check covers a splash that was never added or has already been
                // removed.
                if (mWelcomView != null && mWelcomView.getParent() != null) {
                    ((ViewGroup)mWelcomView.getParent()).removeView(mWelcomView);
                }
                hideSystemBar();
            }
        };
        if (diff <= 6000 && m_isFirstLaunch) {
            new Handler().postDelayed(callback, 6000 - diff);
        } else {
            callback.run();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemBar();
        }
    }

    /**
     * Applies sticky immersive full-screen. The status and navigation bars are hidden while the
     * layout keeps stable full-screen bounds.
     */
    protected void hideSystemBar() {
        int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

	/**
	 * Loads the GCloudVoice library ahead of the engine libraries. A caught exception is only
	 * logged, and the base loading continues.
	 */
	@Override
    protected void onLoadNativeLibraries() {
        // try to load voice plugin early
        try {
            System.loadLibrary("GCloudVoice");
        } catch (Exception e) {
            Log.e("AppActivity", "loadLibrary failed", e);
        }
        super.onLoadNativeLibraries();
		// check is first launch
        m_isFirstLaunch = !nativeCreated();
    }

    /**
     * Runs on the UI thread. It keeps only the permissions not yet granted. If none remain, the
     * callback gets null right away; otherwise the list is queued as a new task with the next
     * request code. The callback later receives null when everything is granted, or the refused
     * permissions.
     */
    public void runWithPermissions(final String[] permissions, OnPermissionResult callback) {
        // all code run in main ui thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < permissions.length; i++) {
                        int permission = ContextCompat.checkSelfPermission(AppActivity.this, permissions[i]);
                        Log.d("AppActivity", "check permission : " + permissions[i] + " - " + permission + "," + PackageManager.PERMISSION_GRANTED);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            list.add(permissions[i]);
                        }
                    }
                    if (list.isEmpty()) {
                        Log.d("AppActivity", "all permissions granted");
                        callback.onResult(null);
                    } else {
                        // Post-increment, so this task takes the current code and the counter
                        // moves on by one.
                        int requestCode = m_permissionRequestCode++;
                        queuePermissionTask(new ReqeustPermissionTask(requestCode, list, callback));
                    }
                } catch (Exception exception) {
                    Log.e("AppActivity", "runWithPermission error : ", exception);
                }
            }
        });
    }

    /**
     * The result is attributed to m_currentPermissionsTask, and requestCode is only logged. The
     * slot is cleared before the callback runs, and requestNextPermission runs even after an
     * exception so that queued tasks keep moving.
     */
    @Override
    public void
    onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        try {
            final OnPermissionResult callback = m_currentPermissionsTask.callback;
            m_currentPermissionsTask = null;

            Log.i("AppActivity", "onRequestPermissionsResult");
            if (callback != null) {
                ArrayList<String> list = new ArrayList<String>();
                // For example, permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED]
                // give the callback ["android.permission.RECORD_AUDIO"]. Full grants give null.
                for(int i = 0;i < permissions.length;i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        list.add(permissions[i]);
                    }
                }
                Log.i("AppActivity", "request permissions failed : " + list.toString());
                if (list.isEmpty()) {
                    callback.onResult(null);
                } else {
                    Log.i("AppActivity", "request permissions failed : " + list.toString());
                    callback.onResult(list.toArray(new String[0]));
                }
            } else {
                // The task was queued without a callback, so there is no one to notify.
                Log.i("AppActivity", "onRequestPermissionsResult unknown code : " + requestCode);
            }
        } catch (Exception exception) {
            Log.e("AppActivity", "onRequestPermissionsResult error : ", exception);
        }
        requestNextPermission();
    }

    /**
     * Adds the task and tries to start it. If another task is in flight, this one waits until
     * onRequestPermissionsResult calls requestNextPermission.
     */
    private void queuePermissionTask(ReqeustPermissionTask task) {
        m_requestPermissionsQueue.add(task);
        requestNextPermission();
    }

    /**
     * Does nothing while a task is in flight or the queue is empty. Otherwise it takes the head of
     * the queue and shows either the SDK view or the system dialog.
     */
    private void requestNextPermission() {
        if (m_currentPermissionsTask == null && !m_requestPermissionsQueue.isEmpty()) {
            m_currentPermissionsTask = m_requestPermissionsQueue.poll();

            // Several permissions share one SDK code, so the set collapses them. For example,
            // CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE give {202,
            // 205, 206}. That is sent as "202,205,206" in HashSet iteration order, which is not
            // guaranteed to be sorted.
            HashSet<Integer> set = new HashSet<Integer>();
            for (int i = 0; i < m_currentPermissionsTask.permissions.size(); i++) {
                String permission = m_currentPermissionsTask.permissions.get(i);
                Integer code = permissionToSDKCode.get(permission);
                Log.d("AppActivity", "request permission : " + permission);
                if (code != null && !set.contains(code)) {
                    set.add(code);
                }
            }
            // None of the permissions map to an SDK code, so the system dialog is shown directly
            // without the SDK view.
            if (set.isEmpty()) {
                String[] permissions = m_currentPermissionsTask.permissions.toArray(new String[m_currentPermissionsTask.permissions.size()]);

                ActivityCompat.requestPermissions(AppActivity.this, permissions, m_currentPermissionsTask.code);
            } else {
                // Joins the codes with commas and no separator before the first.
                StringBuilder builder = new StringBuilder();
                boolean isFirst = true;
                for (Integer code : set) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        builder.append(",");
                    }
                    builder.append(code.toString());
                }
                Log.d("AppActivity", "request permission codes : " + builder.toString());

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("permissions", builder.toString());
                // The SDK shows its explanation view. Its reply, case 81 with type "permissions"
                // in mListener, issues the system request. Until that reply and the result that
                // follows, later tasks stay queued.
                IZTLibBase.getInstance().callFunction("showPermissionView", map);
            }
        }
    }

    /**
     * Receives the bid parsed in mImztListener, or -1 when parsing failed, together with the raw
     * response.
     */
    private static native void activeAccount(int bid, String jData);

    /**
     * refusedPermissions is null when every requested permission is granted; otherwise it holds
     * the refused ones.
     */
    public interface OnPermissionResult {
        void onResult(String[] refusedPermissions);
    }

    /**
     * One batch of not-yet-granted permissions with its request code and callback. threadId
     * records the creating thread, which is the UI thread because runWithPermissions builds tasks
     * inside runOnUiThread.
     */
    private static class ReqeustPermissionTask {
        public int code;
        public ArrayList<String> permissions;
        public AppActivity.OnPermissionResult callback;
        public long threadId;

        public ReqeustPermissionTask(int code, ArrayList<String> permissions, AppActivity.OnPermissionResult callback) {
            this.code = code;
            this.permissions = permissions;
            this.callback = callback;
            this.threadId = Thread.currentThread().getId();
        }
    }



    public static void showPrivacyLicense(){
    }

    /**
     * Posts the SDK function "deleteAccount" with an empty map on the UI thread.
     */
    public static void deleteCount(){
        Log.i("AppActivity", "deleteCount");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> map = new HashMap<String, String>();
                IZTLibBase.getInstance().callFunction("deleteAccount", map);
            }
        });
    }

    /**
     * Posts the SDK function "openPrivacyPolicy" with an empty map on the UI thread.
     */
    public static void openPrivacyPolicy(){
        Log.i("AppActivity", "deleteCount");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> map = new HashMap<String, String>();
                IZTLibBase.getInstance().callFunction("openPrivacyPolicy", map);
            }
        });
    }

    //zoneid，zonename 是区组
    public static void report2(String zoneid,String zonename,String roleid,String rolename){
        // Sends "feedBack" with the zone and role fields. Unlike the neighbouring methods, it
        // calls the SDK on the caller's thread rather than posting to the UI thread.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("zone_id", zoneid);
        map.put("zone_name", zonename);
        map.put("role_id", roleid);
        map.put("role_name", rolename);

        IZTLibBase.getInstance().callFunction("feedBack", map);
    }

    /**
     * Read in onLoadNativeLibraries. True means the native side already existed, so the launch is
     * not counted as the first one.
     */
    private native static boolean nativeCreated();

    /**
     * Posts the SDK function "openUserPolicy" with an empty map on the UI thread.
     */
    public static void openUserPolicy(){
        Log.i("AppActivity", "deleteCount");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> map = new HashMap<String, String>();
                IZTLibBase.getInstance().callFunction("openUserPolicy", map);
            }
        });
    }

    /**
     * Recurses into nested objects and replaces JSONObject.NULL values with "" in place. Arrays
     * are left alone. For example, {"a":null,"e":{"b":null},"l":[null]} becomes
     * {"a":"","e":{"b":""},"l":[null]}. Putting a new value under an existing key leaves the key
     * set being iterated unchanged.
     */
    public static void filterNull(JSONObject jsonObj) throws JSONException {
        //遍历 jsonObj
        Iterator<String> it = jsonObj.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object obj = jsonObj.get(key);
            // 判断是否是 jsonObject
            if (obj instanceof JSONObject) {
                filterNull((JSONObject) obj);
            }
            if(obj==JSONObject.NULL){
                jsonObj.put(key,"");
            }
        }
    }

    /**
     * Destroys the SDK and drops its instance before super. Then it releases any wake lock and
     * unregisters the receiver registered in initServiceInfo.
     */
    @Override
    protected void onDestroy() {
        Log.i(this.getClass().getSimpleName(), "onDestroy");
        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().destroyQuadaNia();

                IZTLibBase.delInstance();
            }
        }
        super.onDestroy();
        releaseWakeLock();
        unregisterReceiver(mReceiver);
    }

    /**
     * 创建Handler
     */
    @SuppressWarnings("HandlerLeak")
    protected void Main_Looper() {
        // Binds mhandler to the calling thread's looper, which is the UI thread when called from
        // onCreate. handleMessage only delegates to the base class.
        Looper myLooper = Looper.myLooper();
        AppActivity.mhandler = new Handler(myLooper) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
            };
    }

    /**
     * The SDK hears of the resume before the engine does. The bars are hidden here because
     * resuming can bring them back.
     */
    @Override
    protected void onResume() {
        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().onResumeQuadaNia();
            }
        }
        super.onResume();

        if (AndroidDeviceState.instance() != null) {
            AndroidDeviceState.instance().onResume();
        }

        hideSystemBar();
        Log.i("AppActivity", "onResume end : " + (System.currentTimeMillis() - m_nativeInitStartTime));
        hideSystemBar();
    }

    /**
     * The SDK hears of the start before super. When ZTBaseApplication reports started activities,
     * the base class's onResume and onWindowFocusChanged(true) run directly, bypassing this
     * class's overrides. Exceptions from that step are swallowed.
     */
    @Override
    protected void onStart() {
        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().onStartQuadaNia();
            }
        }
        super.onStart();

        // 应用已在运行时再次执行 onResume 和获得焦点的处理
        try {
            if (ZTBaseApplication.getInstance().getStartedActivityCount() > 0) {
                super.onResume();
                super.onWindowFocusChanged(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        // Same pattern as the other lifecycle hooks: the SDK is told first, and only when it
        // exists in an SDK build.
        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().onStopQuadaNia();
            }
        }
        super.onStop();
    }

    /**
     * Besides forwarding to the SDK, pausing drops the wake lock and pauses device-state tracking
     * and video playback.
     */
    @Override
    protected void onPause() {

        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().onPauseQuadaNia();
            }
        }

        super.onPause();
        releaseWakeLock();

        if (AndroidDeviceState.instance() != null) {
            AndroidDeviceState.instance().onPause();
        }

        VideoPlayerImpl.onPause();
    }


    @Override
    protected void onRestart() {
        // The SDK is notified before super, and video playback is told of the restart afterwards.
        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().onRestartQuadaNia();
            }
        }
        super.onRestart();

        VideoPlayerImpl.onRestart();
    }

    // 处理屏幕旋转
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an existing SDK instance in an SDK build hears of configuration changes.
        super.onConfigurationChanged(newConfig);

        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().onConfigurationChangedQuadaNia(newConfig);
            }
        }
    }

    /**
     * The intent reaches the SDK after super has handled it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().onNewIntentQuadaNia(intent);
            }
        }
    }



    /**
     * Every result is offered to ImageCrop, m_qqsdk and the SDK in turn, whatever the requestCode.
     * Each must ignore codes that are not its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageCrop.getInstance().onActivityResult(requestCode, resultCode, data);
        m_qqsdk.onActivityResult(requestCode, resultCode, data);

        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
            }
        }

    }

    /**
     * The SDK adds its own state to the same bundle after the base class.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                IZTLibBase.getInstance().onSaveInstanceState(outState);
            }
        }
    }

    /**
     * Delegates to Platform unchanged.
     */
    public void pushDataJavaToCPlus(int aType, String aStr){
       Platform.pushDataJavaToCPlus(aType, aStr);
    }

    /**
     * Native callbacks fed from mListener. loginSuccess, loginFailure and realNameAuthInfo receive
     * the JSON text after filterNull, except loginFailure for unknown error codes, which gets the
     * raw text.
     */
    private native static void loginSuccess(String jData);

    private native static void loginFailure(String jData);

    private native static void realNameAuthInfo(String jData);

    /**
     * Both init callbacks are invoked on the UI thread from case 8 of mListener.
     */
    private native static void setHasInit();

    private native static void setUnInit();

    /**
     * Invoked from case 7 of mListener, just before the login is reopened.
     */
    private native static void loginout();

    /**
     * Invoked only for successful payments (case 3 with errcode 0).
     */
    private native static void payResult();

    /**
     * Native accessor that crashCallBack uses to attach the Lua stack to native crash reports.
     */
    public native static String getLuaStack();

    public static boolean setLight(int value) {
        return false;
    }

    /**
     * Returns false in non-SDK builds or when no SDK instance exists. The query runs on the
     * caller's thread.
     */
    public static boolean isHasRealNameAuth() {
        if (currentActivity.isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                return IZTLibBase.getInstance().isHasRealNameAuth();
            }
        }
        return false;
    }

    /**
     * Starts real-name verification on the UI thread. The result comes back as case 34 in
     * mListener.
     */
    public static void realNameAuth() {
        if (currentActivity.isGiantSdk()) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        IZTLibBase.getInstance().realNameAuth();
                    }
                }
            });
        }
    }

    /**
     * Registers mListener with the SDK. The final copies let the UI-thread runnable capture the
     * arguments. It does nothing outside SDK builds.
     */
    public static void initQuadaNia(String appName,String gameId) {
        if (currentActivity.isGiantSdk()) {
                final String thisappName = appName;
                final String thisgameId = gameId;
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        IZTLibBase.getInstance().initQuadaNia(thisgameId, thisappName, true, currentActivity.mListener);
                    }
                }
            });
        }
    }

    /**
     * createtime travels as a decimal string in the extra map under "login_ok_create_roletime".
     * For example, 1500 is sent as "1500".
     */
    public static void countLoginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, int createtime) {
        if (currentActivity.isGiantSdk()) {
                final String thisroleId = roleId;
                final String thisroleName = roleName;
                final String thisroleLevel = roleLevel;
                final String thiszoneId = zoneId;
                final String thiszoneName = zoneName;
                final int thisCreatetime = createtime;

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        Map<String,Object> map = new HashMap<>();
                        map.put("login_ok_create_roletime",Integer.toString(thisCreatetime));
                        IZTLibBase.getInstance().loginOkQuadaNia(thisroleId, thisroleName, thisroleLevel, thiszoneId, thiszoneName,map);
                    }
                }
            });
        }
    }

    /**
     * Same extra-map rule as the login report: createtime is sent as a string under
     * "login_ok_create_roletime".
     */
    public static void countCreateRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, int createtime) {
        if (currentActivity.isGiantSdk()) {
                final String thisroleId = roleId;
                final String thisroleName = roleName;
                final String thisroleLevel = roleLevel;
                final String thiszoneId = zoneId;
                final String thiszoneName = zoneName;
                final int thisCreatetime = createtime;

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IZTLibBase.getInstance() != null) {

                        Map<String,Object> map = new HashMap<>();
                        map.put("login_ok_create_roletime", Integer.toString(thisCreatetime));
                        IZTLibBase.getInstance().createRoleQuadaNia(thisroleId, thisroleName, thisroleLevel, thiszoneId, thiszoneName,map);
                    }
                }
            });
        }
    }

    /**
     * The level is passed as a string, and createtime goes into the same extra-map key as in the
     * other role reports.
     */
    public static void countRoleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, int createtime) {
        if (currentActivity.isGiantSdk()) {
                final String thisroleId = roleId;
                final String thisroleName = roleName;
                final String thiszoneId = zoneId;
                final String thiszoneName = zoneName;
                final String thislevel = level;
                final int thisCreatetime = createtime;

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        Map<String,Object> map = new HashMap<>();
                        map.put("login_ok_create_roletime",Integer.toString(thisCreatetime));
                        IZTLibBase.getInstance().roleLevelUpQuadaNia(thisroleId, thisroleName, thiszoneId, thiszoneName, thislevel, map);
                    }
                }
            });
        }
    }

    public static void countStartWithGameId(String gameId, String channelId) {
    }

    public static void countLoginWithOpenId(String openId, String account, String serverId, String zoneId) {
    }

    /**
     * recordSysinfo 1 maps to true and any other value to false. The call runs on the caller's
     * thread.
     */
    public static void onGAEvent(String eventId, String eventParam, String paramVal, int paramType, int recordSysinfo) {
        if(currentActivity.isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                boolean withSysinfo=false;
                if(recordSysinfo==1){
                    withSysinfo=true;
                }
                IZTLibBase.getInstance().onGAEvent(eventId,eventParam,paramVal,paramType,withSysinfo);
            }
        }
    }

    /**
     * Returns false outside SDK builds or without an SDK instance.
     */
    public static boolean isHasSwitchAccount(){
        if (currentActivity.isGiantSdk()) {
            if(IZTLibBase.getInstance() != null) {
                return IZTLibBase.getInstance().isHasSwitchAccountQuadaNia();
            }
        }

        return false;
    }

    /**
     * Non-SDK builds always report true. SDK builds ask the SDK instance directly.
     */
    public static boolean isLogined() {
        if(currentActivity.isGiantSdk()) {
            return IZTLibBase.getInstance().isLogined();
        }

        return true;
    }

    /*
   * @brief 返回当前下载的apk进度 current int
   */
    public static int getDownloadCurrent(){
        // Byte count from the DownloadManager columns as last broadcast, or 0 before any
        // broadcast.
        return mcurrent;
    }

    /*
   * @brief 返回当前下载的apk进度 total int
   */
    public static int getDownloadTotal(){
        return mtotal;
    }

    /*
   * @brief 返回平台 id int
   */
    public static int getPlatformID(){
        // Non-SDK builds return platform 0.
        if(currentActivity.isGiantSdk()){
            return IZTLibBase.getInstance().getPlatform();
        }else{
            return 0;
        }
    }

    /*
   * @brief 是否有个人中心 bool
   */
    public static boolean isHasUserCenter(){
        // Returns false outside SDK builds or without an SDK instance.
        if (currentActivity.isGiantSdk()) {
            if(IZTLibBase.getInstance() != null) {
                return IZTLibBase.getInstance().isHasCenterQuadaNia();
            }
        }

        return false;
    }

    /*
   * @brief 获得 IMEI string
   */
    public static String getIMEI() {
        // Asks the telephony service only while the cache is null or empty, so a successful read
        // is reused afterwards.
        if (s_imei == null || s_imei.equals("")) {
            TelephonyManager teLManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            s_imei = teLManager.getDeviceId();
        }
        return s_imei;
    }

    /*
   * @brief 显示个人中心
   */
    public static void userCenterQuadaNia() {
        // Opens the user center only when the SDK reports that it has one; otherwise nothing
        // happens.
        if (currentActivity.isGiantSdk()) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        if (IZTLibBase.getInstance().isHasCenterQuadaNia())
                        //SDK有个人中心，调用SDK个人中心接口
                        {
                            IZTLibBase.getInstance().enterCenterQuadaNia();
                        }
                    }
                }
            });
        }
    }

    public static void showActivity(){
    }

    /**
     * The game id comes from the SDK user info. The login result arrives as case 1 in mListener.
     */
    public static void loginQuadaNia(boolean autologin) {
        if (currentActivity.isGiantSdk()) {
                final boolean thisautologin = autologin;

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        IZTLibBase.getInstance().loginQuadaNia(IZTLibBase.getUserInfo().get("game_id"),"征途2手游", thisautologin);
                    }
                }
            });
        }
    }

    /**
     * Posted to the UI thread and skipped outside SDK builds or without an instance.
     */
    public static void switchAccountQuadaNia() {
        if (currentActivity.isGiantSdk()) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        IZTLibBase.getInstance().switchAccountQuadaNia();
                    }
                }
            });
        }
    }

    /**
     * Skipped when there is no SDK instance or no login, with no callback in that case. The check
     * runs on the caller's thread and the order is built on the UI thread. Success comes back as
     * case 3.
     */
    public static void pay(String zoneId, int price, String productId, String productName, String moneyName, String extra) {
        if(IZTLibBase.getInstance() != null && IZTLibBase.getInstance().isLogined()) {
            final String thiszoneId = zoneId;
            final int thisprice = price;
            final String thisproductId = productId;
            final String thisproductName = productName;
            final String thismoneyName = moneyName;
            final String thisextra = extra;
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZTPayInfo payInfo = new ZTPayInfo();
                    payInfo.setAmount(thisprice);
                    payInfo.setMoneyName(thismoneyName);
                    payInfo.setProductId(thisproductId);
                    payInfo.setProductName(thisproductName);
                    payInfo.setExtra(thisextra);
                    payInfo.setZoneId(thiszoneId);
                    IZTLibBase.getInstance().payQuadaNia(payInfo);
                }
            });
        }
    }

    //C++调用Java层，触发 Bugly 测试崩溃
    public static void pushDataCPlusToJava(int aCode, String aStr) {
        // Codes 500, 501 and 502 trigger the CrashReport test crashes (ANR, Java and native). Any
        // other code is ignored.
        if (500 == aCode) {
            CrashReport.testANRCrash();
        } else if (501 == aCode) {
            CrashReport.testJavaCrash();
        } else if (502 == aCode) {
            CrashReport.testNativeCrash();
        }
    }

    /**
     * isCode true returns the versionCode as text, for example 12 becomes "12". False returns
     * versionName. When the package lookup fails the result is "1.0.0".
     */
    public static String getAppVersion(boolean isCode) {
        String versionName = "1.0.0";
        PackageManager packageManager = currentActivity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(currentActivity.getPackageName(), 0);
            if (isCode) {
                versionName = packageInfo.versionCode + "";
            } else {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the subscriber id from the telephony service.
     */
    public static String getCarrier() {
        TelephonyManager teLManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return teLManager.getSubscriberId();
    }

    /**
     * Returns false when there is no active network or the active one is not Wi-Fi.
     */
    public static boolean isWifi() {
        ConnectivityManager coM = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = coM.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the stored download id, which is 0 when none is stored. If that download's bytes
     * differ from its total, for example 300 of 1000, polling starts on a new thread and the
     * method returns true. A missing row or a finished download returns false.
     */
    public boolean isInDownLoadService(){
        // The same "downloadidset" file is cleared by ProgressRunable once the install starts.
        SharedPreferences sh = getSharedPreferences("downloadidset", Context.MODE_PRIVATE);
        long downloadId=sh.getLong("downloadid", 0);

        DownloadManager mm = (DownloadManager)currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = mm.query(new DownloadManager.Query().setFilterById(downloadId));
        Log.i("isInDownLoadService", "downloadid2:" + downloadId);
        if (c.moveToFirst()) {
            int current = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int toatl = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            Log.i("isInDownLoadService", "downloadid3:" + current + "/" + toatl);
            if(current!=toatl){
                c.close();
                // The cursor is closed before returning. The first check runs on the new thread,
                // and later checks are reposted on thandler.
                new Thread(new ProgressRunable(downloadId)).start();
                return true;
            }
        }
        c.close();
        return false;
    }

    /**
     * Starts from the literal default and replaces it with the SDK's "config.appid" when that key
     * is present in an SDK build.
     */
    public String getAndroidAppid() {
        String appid="YOUR_APP_ID";
        if (isGiantSdk()) {
            if(IZTLibBase.getInstance() != null) {
                if(IZTLibBase.getUserInfo().get("config.appid")!=null) {
                    appid = IZTLibBase.getUserInfo().get("config.appid");
                    Log.i("getAndroidAppid","getAndroidAppid:"+IZTLibBase.getUserInfo().get("config.appid"));
                }else{
                    Log.i("getAndroidAppid","getAndroidAppid:null"+null);
                }
            }
        }
        return appid;
    }

    public String getPublishModel() {
        return "";
    }

    /**
     * Stores the path for later use; nothing is validated.
     */
    public static void set_WritePath(String awrite){
        mWritePath = awrite;
    }

    public static void set_zoneId(String zoneId) {
        mZoneId = zoneId;
    }

    /**
     * True only when nativePublishType() returns 2. Most SDK calls in this class are gated on it.
     */
    protected boolean isGiantSdk(){

        boolean is_giantsdk_access = false;

        switch(nativePublishType()){
            case 2:
                is_giantsdk_access = true;
                break;
            default:
                break;
        }

        return is_giantsdk_access;
    }

    /**
     * Polls one DownloadManager id. Each run checks progress and, while the download is
     * unfinished, reposts itself on thandler 2000 ms later.
     */
    class ProgressRunable implements Runnable {
        private long downloadId;
        public ProgressRunable(long id) {
            downloadId = id;
        }

        @Override
        public void run() {
            boolean isfinish=checkProgress();
            if(!isfinish){
                thandler.postDelayed(this, 2000);
            }
        }

        /**
         * Returns true to stop polling. Every check broadcasts current and total bytes. A download
         * whose bytes equal its total opens the installer and resets the stored id to 0. A failed
         * status also ends polling, and so does a missing row.
         */
        private  boolean checkProgress() {
            DownloadManager mm = (DownloadManager)AppActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = mm.query(new DownloadManager.Query().setFilterById(downloadId));
            if (c.moveToFirst()) {
                int current = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int toatl = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The cursor is closed right after the three columns are read, so the rest of the
                // method works on local values.
                int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                c.close();

                Intent intent = new Intent();
                intent.setAction("eagle.quadania2.down");
                intent.putExtra("current",current);
                intent.putExtra("toatl",toatl);
                AppActivity.this.sendBroadcast(intent);

                // For example, 1000 of 1000 bytes finishes the download. Until the sizes match,
                // polling continues unless the status is failed.
                if(current==toatl){
                    Uri apkwrite = mm.getUriForDownloadedFile(downloadId);

                    //安装apk
                    Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                    // The installer starts in its own task.
                    openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openFileIntent.setDataAndType(apkwrite,"application/vnd.android.package-archive");
                    currentActivity.startActivity(openFileIntent);

                    //会把id删除掉，表示已经在安装了，不再需要检查
                    SharedPreferences sh = AppActivity.this.getSharedPreferences("downloadidset", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sh.edit();
                    // Resetting the id to 0 makes isInDownLoadService stop resuming this download.
                    // commit writes synchronously.
                    editor.putLong("downloadid",0);
                    editor.commit();

                    // Drops any pending repost of this runnable from the handler.
                    thandler.removeCallbacks(this);
                    return true;
                } else {
                    // A failed download ends polling: its bytes will not reach the total.
                    return status == DownloadManager.STATUS_FAILED;
                }
            }
            c.close();
            return true;
        }
    }

    /**
     * Native queries: the orientation in onCreate comes from nativeIsLandScape, and isGiantSdk
     * relies on nativePublishType.
     */
    private static native boolean nativeIsDebug();
    private static native boolean nativeIsLandScape();
    private static native int nativePublishType();

    public static void TXSendToQQWithPhoto(int scene, String imgName) {
    }
    public static void TXSendToWeixinWithPhoto(int scene, String mediaTagName, String imgName) {
    }
    public static void TXSendToWeixinShare(String title, String desc, String mediaTagName) {
    }

    /**
     * Registered through the UserStrategy in initBuglyinfo. The returned map is handed back to
     * CrashReport with the crash, and the method is synchronized.
     */
    CrashReport.CrashHandleCallback crashCallBack = new CrashReport.CrashHandleCallback() {
        @Override
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            Map<String, String> tMap = new HashMap<String, String>();
            // The Lua stack is attached under "crashInfo" only for native crashes, and only when it
            // is non-empty.
            if (crashType == CRASHTYPE_NATIVE){
                String luaStack = getLuaStack();
                if(!luaStack.equals("")){
                    tMap.put("crashInfo", luaStack);
                }
            }
            return tMap;
        }
    };

    /**
     * Builds the strategy with crashCallBack and starts CrashReport with debug set to true.
     */
    private void initBuglyinfo()
    {
        boolean isDebug = true;
        CrashReport.UserStrategy customStrategy = new CrashReport.UserStrategy(getApplicationContext());
        customStrategy.setCrashHandleCallback(crashCallBack);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", isDebug, customStrategy);
    }

    /**
     * Listens for the progress action sent by ProgressRunable. onDestroy unregisters this
     * receiver.
     */
    private void initServiceInfo()
    {

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("eagle.quadania2.down");
        registerReceiver(mReceiver, mFilter);
    }
	
 /**
  * True only for an active Wi-Fi or Ethernet network. TYPE_ETHERNET is read by reflection: a
  * missing field just leaves Ethernet out, while an access error is rethrown unchecked.
  */
 private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            ArrayList<Integer> networkTypes = new ArrayList<Integer>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            try {
                int TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null);
                networkTypes.add(TYPE_ETHERNET);
            }catch (NoSuchFieldException ignored) {}
            catch (IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }
            if (networkInfo != null && networkTypes.contains(networkInfo.getType())) {
                return true;
            }
        }
        return false;
    }
	
	public String getHostIpAddress() {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipStr = (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
        return ipStr;
    }

    /**
     * Returns "" when the service, the connection info or the address is null.
     */
    public static String getMacAddress() {

        String macStr = "";
        WifiManager wifiMgr = (WifiManager) currentActivity.getSystemService(WIFI_SERVICE);
        if (null != wifiMgr) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (null != wifiInfo) {
                String macAddress = wifiInfo.getMacAddress();
                if (null != macAddress) {
                    macStr = macAddress;
                }
            }
        }
        return macStr;
    }


    /**
     * Does nothing before the activity exists. Otherwise it opens the URL with a view intent on
     * the UI thread.
     */
    public static void openURL(String url) {
        if (AppActivity.instance() != null) {
            final String thisURL = url;
            AppActivity.instance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(thisURL));
                    AppActivity.instance().startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns the address cached in onCreate, not a fresh lookup.
     */
    public  static  String getLocalIpAddress()
    {
        return hostIPAdress;
    }

    /**
     * Back uses the SDK's quit flow when the SDK build offers a quit dialog; otherwise it shows a
     * confirm dialog whose positive button exits the process. Super is not called for back, so the
     * base handling of that key is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isSpecial = false;
            if (currentActivity.isGiantSdk()) {
                if(IZTLibBase.getInstance().isHasQuitDialog()){
                    isSpecial=true;
                }
            }
            if (isSpecial) {
                IZTLibBase.getInstance().quitQuadaNia();
            } else {



                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:// "确认"按钮退出程序
                                System.exit(0);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
                                break;
                        }
                    }
                };

                AlertDialog isExit = new AlertDialog.Builder(this).create();
                isExit.setTitle("系统提示");
                isExit.setMessage("确定要退出吗？");
                isExit.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
                isExit.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
                isExit.show();
            }

            // Back is reported as not handled even though it has been acted on above.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the current activity when one exists.
     */
    public static void exitGame(){
        if(currentActivity != null) {
            currentActivity.finish();
        }
    }

    /**
     * Asks ImmersiveIconApi for the "bbs" feature on the UI thread when it has an instance.
     */
    public static void openYSDKBBS() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ImmersiveIconApi.getInstance() != null) {
                    ImmersiveIconApi.getInstance().performFeature("bbs");
                }
            }
        });
    }


    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.i(this.getClass().getSimpleName(), "onUserLeaveHint");
    }

    /**
     * 0 means no cutout adjustment was found.
     */
    public float getSafeArea() {
        return m_safeArea;
    }

    /**
     * Tries the platform cutout path by reflection first: it sets short-edge cutout mode, installs
     * an insets listener and reads the current root insets. Any exception, such as a missing field
     * on older platforms, resets the ratio and tries the device-specific detectors in order. The
     * first one that returns true wins.
     */
    private void initSafeArea() {
        DisplayMetrics metric = new DisplayMetrics();
        // Final alias of the same object so that the proxy handler can capture it.
        final  DisplayMetrics mterics = metric;
        // 如果没有刘海区域, 下面代码执行无效, 不影响手机的正常工作.
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        Log.i("AppActivity", "SafeArea Screen " + metric.widthPixels + "x" + metric.heightPixels + "  density:" + metric.density);
        try {
            final ClassLoader classLoader = getClassLoader();

            // layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            Class<?> clsLayoutParams = lp.getClass();
            // getField throws NoSuchFieldException where the layout field does not exist, which
            // sends control to the device-specific fallbacks.
            Field fieldLayoutInDisplayCutoutMode = clsLayoutParams.getField("layoutInDisplayCutoutMode");
            Field fieldConstant = clsLayoutParams.getField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            fieldLayoutInDisplayCutoutMode.set(lp, fieldConstant.get(null));

            // addOnApplyWindowInsetsListener 需要处理异步调用问题

            Class<?> OnApplyWindowInsetsListener = null;
            // Finds the nested listener interface by simple name among View's public member
            // classes.
            Class<?>[] list = View.class.getClasses();
            for (int index = 0; index < list.length; ++index) {
                if (list[index].getSimpleName().equals("OnApplyWindowInsetsListener")) {
                    OnApplyWindowInsetsListener = list[index];
                }
            }
            if (OnApplyWindowInsetsListener == null) {
                throw new ClassNotFoundException("android.view.View.OnApplyWindowInsetsListener");
            }

            // Receives onApplyWindowInsets(view, insets). args[1] is the insets object, which is
            // measured again and returned unchanged so that normal insets handling continues.
            InvocationHandler onApplyWindowInsetsListener = new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    initSafeAreaAndroidP(mterics, args[1]);
                    return args[1];
                }

            };
            Class<?>[] classes = { OnApplyWindowInsetsListener };
            final Object listener = Proxy.newProxyInstance(classLoader, classes, onApplyWindowInsetsListener);

            View decorView = getWindow().getDecorView();
            Method setOnApplyWindowInsetsListener = decorView.getClass().getMethod("setOnApplyWindowInsetsListener", OnApplyWindowInsetsListener);
            setOnApplyWindowInsetsListener.invoke(decorView, listener);

            // 兜底方案
            Method getRootWindowInsets = decorView.getClass().getMethod("getRootWindowInsets");
            // The root insets can be null before the view is attached, and initSafeAreaAndroidP
            // skips null.
            Object rootWindowInsets = getRootWindowInsets.invoke(decorView);
            initSafeAreaAndroidP(metric, rootWindowInsets);
        } catch (Exception e) {
            Log.i("AppActivity", "SafeArea failed to init with android pie", e);
            // Resets any partial result before the fallbacks run.
            m_safeArea = 0;

            // huawei
            if (initSafeAreaHW(metric)) {
                Log.i("AppActivity", "SafeArea Huawei " + m_safeArea);
            } else if (initSafeAreaOPPO(metric)) {
                // oppo
                Log.i("AppActivity", "SafeArea OPPO " + m_safeArea);
            } else if (initSafeAreaVivo(metric)) {
                // vivo
                Log.i("AppActivity", "SafeArea Vivo " + m_safeArea);
            } else if (initSafeAreaXiaomi(metric)) {
                // xiaomi
                Log.i("AppActivity", "SafeArea Xiaomi " + m_safeArea);
            } else {
                Log.i("AppActivity", "SafeArea Unknown");
            }
        }
    }

    /**
     * Ratio = (width − 2 × max(left, right)) / height. For example, width 2340, height 1080, left
     * 0, right 80 gives 2180/1080 ≈ 2.0185. notchSizeY is only logged. Null insets, no cutout or a
     * reflection failure leave the ratio unchanged.
     */
    private void initSafeAreaAndroidP(DisplayMetrics metric, Object insets) {
        if (insets != null) {
            // DisplayCutout cutout = insets.getDisplayCutout();
            try {
                Method getDisplayCutout = insets.getClass().getMethod("getDisplayCutout");
                Object cutout = getDisplayCutout.invoke(insets);
                if (cutout != null) {
                    Method getSafeInsetLeft = cutout.getClass().getMethod("getSafeInsetLeft");
                    Method getSafeInsetRight = cutout.getClass().getMethod("getSafeInsetRight");
                    Method getSafeInsetTop = cutout.getClass().getMethod("getSafeInsetTop");
                    Method getSafeInsetBottom = cutout.getClass().getMethod("getSafeInsetBottom");
                    int l = (Integer)getSafeInsetLeft.invoke(cutout);
                    int r = (Integer)getSafeInsetRight.invoke(cutout);
                    int t = (Integer)getSafeInsetTop.invoke(cutout);
                    int b = (Integer)getSafeInsetBottom.invoke(cutout);
                    int notchSizeX = Math.max(l, r);
                    int notchSizeY = Math.max(t, b);
                    m_safeArea = (float)(metric.widthPixels - notchSizeX * 2) / (float)metric.heightPixels;
                    Log.i("AppActivity", "SafeArea Android Pie " + notchSizeX + "," + notchSizeY + "  " + m_safeArea);
                }
            } catch (Exception e) {
                Log.i("AppActivity", "initSafeAreaAndroidP failed", e);
            }
        }
    }

    /**
     * Loads the device utility class by name. It returns true whenever that reflection succeeds,
     * notch or not, which stops the later fallbacks. Only the notch height is subtracted, once.
     * For example, width 2340, height 1080 and params[1] 80 give 2260/1080 ≈ 2.0926.
     */
    private boolean initSafeAreaHW(DisplayMetrics metric) {
        try {
            Class<?> hwNotchSizeUtil = getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            boolean hasNotch = (Boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);

            // 如果刘海开关被关闭，华为手机行为和android原生一致
            if (hasNotch) {
                try {
                    int isNotchSwitchOpen = Settings.Secure.getInt(getContentResolver(),
                            "display_notch_status");
                    // Only a setting value of 0 keeps the notch. If the setting cannot be read,
                    // hasNotch stays true.
                    hasNotch = hasNotch && (isNotchSwitchOpen == 0);
                } catch (Exception e) {
                    Log.i("AppActivity", "SafeArea Huawei get notch status failed : " + e.toString());
                }
            }

            if (hasNotch) {
                Method getNotchSize = hwNotchSizeUtil.getMethod("getNotchSize");
                // params[0] and params[1] are read as the X and Y notch sizes.
                int[] params = (int[]) getNotchSize.invoke(hwNotchSizeUtil);
                int notchSizeX = params[0];
                int notchSizeY = params[1];
                Log.i("AppActivity", "SafeArea Huawei NotchSize : " + notchSizeX + "," + notchSizeY);
                // 华为的手机行为得转屏
                m_safeArea = (float)(metric.widthPixels - notchSizeY) / (float)metric.heightPixels;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true when the feature class resolves, with or without a notch. A notch takes a fixed
     * 81 px from each side plus another 72 px: width 2340 and height 1080 give (2340 − 162 −
     * 72)/1080 = 1.95.
     */
    private boolean initSafeAreaVivo(DisplayMetrics metric) {
        final int VIVO_NOTCH = 0x00000020;

        try {
            Class<?> FtFeature = getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
            boolean hasNotch = (Boolean) isFeatureSupport.invoke(FtFeature, VIVO_NOTCH);

            if (hasNotch) {
                float notchSize = 81.0f;
                m_safeArea = (metric.widthPixels - notchSize * 2 - 72.0f) / (float)metric.heightPixels;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike the other detectors, this one returns true only when the feature is present. It
     * subtracts a fixed 160 px: (2340 − 160)/1080 ≈ 2.0185.
     */
    private boolean initSafeAreaOPPO(DisplayMetrics metric) {
        try {
            boolean hasNotch = getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (hasNotch) {
                // 需要屏幕旋转
                m_safeArea = (float)(metric.widthPixels - 160) / (float)metric.heightPixels;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads the system property through the hidden SystemProperties.getInt with default 0, so only
     * a value of 1 means a notch. The notch size is taken as the status bar height, twice. For
     * example, 66 px gives (2340 − 132)/1080 ≈ 2.0444. If that dimension is missing, the ratio
     * stays unchanged while the method still returns true.
     */
    @SuppressLint("PrivateApi")
    private boolean initSafeAreaXiaomi(DisplayMetrics metric) {
        try {
            Class<?> SystemProperties = getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            boolean hasNotch = ((Integer) getInt.invoke(SystemProperties, "ro.miui.notch", 0) == 1);

            if (hasNotch) {
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int notchSize = getResources().getDimensionPixelSize(resourceId);
                    m_safeArea = (float)(metric.widthPixels - notchSize * 2) / (float)metric.heightPixels;
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
