/*
 * Sets up the application process. MultiDex is installed as the base context attaches. After the
 * base setup, onCreate reads the app id and key from the asset ztsdk_config.properties, keeps them
 * in a shared MiAppInfo and initialises the Xiaomi game center SDK with it.
 */
package com.quadania.ztgameframework;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.quadania.mobileappsdk.common.ZTBaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class ZTApplication extends ZTBaseApplication {


    /**
     * Stays null if onCreate fails before it is built, for example when the asset is missing.
     */
    public static MiAppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        Properties properties=new Properties();
        InputStream inputStream=null;
        try {
            inputStream=getAssets().open("ztsdk_config.properties");
            properties.load(inputStream);
            // Keys absent from the file give null.
            String appId = (String) properties.get("config.appid");
            String appKey = (String)properties.get("config.appkey");

            Log.d("ZTApplication",appId);
            appInfo = new MiAppInfo();
            appInfo.setAppId(appId);
            appInfo.setAppKey(appKey);
            // Neither init event is acted on, so nothing here waits for the SDK to finish.
            MiCommplatform.Init(this,appInfo,new OnInitProcessListener() {
                @Override
                public void onMiSplashEnd() {

                }

                @Override
                public void finishInitProcess(List<String> list, int i) {

                }
            });
        } catch (Throwable e) {
            // Any failure is only logged; startup goes on without the SDK initialised.
            Log.d("giant","onCreate: exception "+e.getMessage());
        }finally {
            if (inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here so classes in secondary dex files can load before onCreate code needs them.
        MultiDex.install(this);
    }
}
