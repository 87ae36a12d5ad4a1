/*
 * Runs the SDK's optional split initialisation by reflection. It looks up initGASDKFront and
 * initGASDKBack on IZTLibBase and, when both exist, calls them in that order on the shared
 * instance, returning true only if both ran.
 */
package com.galbevel.channel.base.util;

import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectInitUtils {
    private ReflectInitUtils() {
    }

    private static ReflectInitUtils instance;

    /**
     * Created on first call and reused afterwards.
     */
    public static ReflectInitUtils getInstance() {
        if (instance == null){
            instance = new ReflectInitUtils();
        }
        return instance;
    }

    /**
     * Back is looked up only after front has run, so if back is missing, front has already taken
     * effect but false is still returned.
     */
    public boolean hasInitFrontAndBack(String appId, String appName, boolean isLandscape, IZTListener ztListener) {
        try {
            Class<?> libBaseClass = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            Method initGASDKFront = libBaseClass.getDeclaredMethod("initGASDKFront", String.class, String.class, boolean.class, IZTListener.class);
            initGASDKFront.setAccessible(true);
            initGASDKFront.invoke(IZTLibBase.getInstance(), appId, appName, isLandscape, ztListener);

            Method initGASDKBack = libBaseClass.getDeclaredMethod("initGASDKBack", String.class, String.class, boolean.class);
            initGASDKBack.setAccessible(true);
            initGASDKBack.invoke(IZTLibBase.getInstance(), appId, appName, isLandscape);
            Log.d("ReflectInitUtils", "do has initGASDKFront initGASDKBack");
            return true;
        } catch (ClassNotFoundException e) {
            Log.d("ReflectInitUtils", "do not has initGASDKFront initGASDKBack");
            return false;
        } catch (NoSuchMethodException e) {
            Log.d("ReflectInitUtils", "do not has initGASDKFront initGASDKBack");
            return false;
        } catch (IllegalAccessException e) {
            Log.d("ReflectInitUtils", "do not has initGASDKFront initGASDKBack");
            return false;
        } catch (InvocationTargetException e) {
            Log.e("ReflectInitUtils", "initGASDKFront initGASDKBack failed", e.getCause());
            return false;
        }
    }
}
