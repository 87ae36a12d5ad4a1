/*
 * Holds one process-wide Application, stored by the first init call or found lazily through
 * reflection on ActivityThread and then cached. getApp returns the cached value whenever one
 * exists, so reflection runs only until a lookup succeeds.
 */
package com.galbevel.channel.base.permission;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Method;

public class Utils {
    private static Application sApplication;

    /**
     * Only a call made while the field is null stores its argument; later calls are ignored even
     * with a different application.
     */
    public static void init(Application app) {
        Log.d("Utils", "init");
        if (sApplication == null) {
            sApplication = app;
        }
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        if (sApplication != null) {
            return sApplication;
        }

        Application app = null;
        try {
            // Reflection on ActivityThread reaches the running process's application when init was
            // never called.
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = atClass.getMethod("currentActivityThread");
            Object at = currentActivityThread.invoke(null);
            Method getApplication = atClass.getMethod("getApplication");
            Object o = getApplication.invoke(at);
            // A null application is returned without caching, so the next call tries reflection
            // again.
            if (o == null) {
                return app;
            }
            app = (Application) o;
            init(app);
            return sApplication;
        } catch (Exception e) {
            // Any reflection failure yields null, so callers must handle a missing application.
            e.printStackTrace();
            Log.e("giant", "getApp Exception: ");
        }
        return null;
    }
}
