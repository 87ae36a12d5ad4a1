/*
 * Acts as the application object. It gives the WebView in the ":remoteWeb" process its own data
 * directory suffix on Android P and newer, counts activities that are started but not stopped, and
 * keeps a static list of activities that clearActivity can finish together. onCreate records the
 * singleton and registers itself for lifecycle callbacks before handing off to
 * ZTBaseUtils.initApplication. Activities enter the list only through addActivity, and leave it
 * when destroyed or cleared.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.webkit.WebView;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

@Keep
public class ZTBaseApplication extends Application implements Application.ActivityLifecycleCallbacks{
    private static List<Activity> activityList = new ArrayList<>();
    /**
     * Counts activities that are started but not yet stopped; zero means none is in the
     * foreground.
     */
    private int startedActivityCount = 0;

    /**
     * 已启动且未停止的Activity数量
     */
    public int getStartedActivityCount() {
        GiantSDKLog.getInstance().i(IZTLibBase.TAG, "ZTBaseApplication:getStartedActivityCount|startedActivityCount："+startedActivityCount);
        return startedActivityCount;
    }

    private static ZTBaseApplication instance;

    public static ZTBaseApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            String processName = getGiantProcessName();
            Log.d("giant","onCreate: " + processName);
            // From Android P on, WebViews in different processes must use different data
            // directories. Setting the suffix only in the ":remoteWeb" process leaves the main
            // process on the default directory. This has to run before any WebView is created in
            // that process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if(processName != null){
                    Log.d("giant","onCreate packageName: " + getPackageName());
                    String remoteProcess = getPackageName() + ":remoteWeb";
                    if(remoteProcess.compareTo(processName) == 0){
                        Log.e("giant","onCreate: init ");
                        WebView.setDataDirectorySuffix("giantwebRemote");
                    }else{
                        Log.e("giant","not equall ");
                    }
                }
            }
        } catch (Throwable e){
            Log.d("giant","exception " + e.getMessage());
        }
        // startedActivityCount is reset and instance is set before callbacks are registered and
        // ZTBaseUtils.initApplication runs.
        startedActivityCount = 0;
        instance = this;
        registerActivityLifecycleCallbacks(this);
        ZTBaseUtils.initApplication(this);
    }

    private String getGiantProcessName() {
        File file = null;
        String name = null;
        try {
            // /proc/<pid>/cmdline holds the process name followed by NUL bytes. trim strips those,
            // since NUL is below the space character, so "pkg:remoteWeb\0" becomes
            // "pkg:remoteWeb".
            file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // An empty file makes readLine return null, which throws here; the catch then returns
            // null and onCreate skips the WebView setup.
            name = reader.readLine().trim();
            reader.close();
            name = name.trim();
        } catch (Exception e) {
            e.printStackTrace();
            name = null;
        }
        return name;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // startedActivityCount counts activities started and not yet stopped; zero means none is
        // in the foreground.
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // Paired with onActivityStarted, so the count returns to its previous value once the
        // activity stops.
        startedActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing a destroyed activity keeps the list from holding onto finished activities.
        activityList.remove(activity);
    }

    /**
     * Appends to a static list that clearActivity empties, after finishing each listed activity;
     * a destroyed activity leaves it.
     */
    public void addActivity(Activity activity)
    {
        if(activityList != null&&activity!=null)
        {
            // Appends at the end, which is the same as a plain add; null activities are ignored.
            activityList.add(activityList.size(), activity);
        }
    }

    /**
     * Finishes every listed activity, then empties the list. The later onActivityDestroyed
     * callbacks then find nothing left to remove.
     */
    public void clearActivity()
    {
        if(activityList != null)
        {
            for(Activity activity : activityList)
            {
                activity.finish();
            }
            activityList.clear();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static List<Activity> getActivityList()
    {
        // Returns the live static list itself, so changes by callers affect addActivity and
        // clearActivity.
        return activityList;
    }
}
