/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity. The game engine (its C++ side, renderer and the game's Lua
 * scripts) is a host program that is not rebuilt here; this class keeps the shape the game shell uses:
 * onCreate starts the "native" side on a GL thread of its own (as the engine's: a plain thread with no Looper that
 * runs the queued runnables in order), onLoadNativeLibraries, onNativeInitComplete once that side is up,
 * runOnGLThread, getContext and the lifecycle. The game's screen is a plain view standing for the GL
 * surface. The engine's native methods of org.cocos2dx.lua.* are Robolectric shadows (stubs/shadows) that record
 * each call. After native init the game's Lua side runs as LuaScript (the script named by -Dengine.script).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class Cocos2dxActivity extends Activity {

    private static final String TAG = "Cocos2dxActivity";

    private static Cocos2dxActivity sContext;

    /** Queued after the GL thread's last runnable: the thread ends there. */
    private static final Runnable QUIT = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final BlockingQueue<Runnable> mGLQueue = new LinkedBlockingQueue<Runnable>();

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        onLoadNativeLibraries();

        // the game's surface
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.rgb(24, 40, 64));
        setContentView(frame);

        final String script = System.getProperty("engine.script");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Runnable next;
                    while ((next = mGLQueue.take()) != QUIT) {
                        next.run();
                    }
                } catch (InterruptedException e) {
                    // the thread ends
                }
            }
        }, "GLThread").start();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // the native side is up: the shell hears of it on the UI thread, then the game's Lua runs
                final CountDownLatch told = new CountDownLatch(1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onNativeInitComplete();
                        told.countDown();
                    }
                });
                try {
                    told.await();
                } catch (InterruptedException e) {
                    return;
                }
                LuaScript.runFile(script);
            }
        });
    }

    /** Called on the UI thread once the native side is up. */
    public void onNativeInitComplete() {
    }

    /** Loads the engine library that the manifest's meta-data android.app.lib_name names. */
    protected void onLoadNativeLibraries() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String libName = info.metaData == null ? null : info.metaData.getString("android.app.lib_name");
            Log.i(TAG, "engine library " + libName + " (the engine stand-in)");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onLoadNativeLibraries", e);
        }
    }

    public void runOnGLThread(Runnable runnable) {
        mGLQueue.add(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        runOnGLThread(QUIT);
    }
}
