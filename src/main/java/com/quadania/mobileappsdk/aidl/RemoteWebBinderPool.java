package com.quadania.mobileappsdk.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quadania.mobileappsdk.aidl.mainpro.GiantRemoteService;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.concurrent.CountDownLatch;

/**
 * The web process's way to the main process: binds GiantRemoteService once and hands out the binders of its
 * IBinderPool by code. getInstance waits for the bind, so it is called off the main thread.
 */
public class RemoteWebBinderPool {

    private static volatile RemoteWebBinderPool sInstance;

    private final Context mContext;
    private final CountDownLatch mConnected = new CountDownLatch(1);
    private IBinderPool mBinderPool;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinderPool = IBinderPool.Stub.asInterface(service);
            mConnected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private RemoteWebBinderPool(Context context) {
        mContext = context.getApplicationContext();
        if (mContext.bindService(new Intent(mContext, GiantRemoteService.class), mConnection, Context.BIND_AUTO_CREATE)) {
            try {
                mConnected.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static RemoteWebBinderPool getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RemoteWebBinderPool.class) {
                if (sInstance == null) {
                    sInstance = new RemoteWebBinderPool(context);
                }
            }
        }
        return sInstance;
    }

    /** The binder of this code, or null when the pool is not bound. */
    public IBinder queryBinder(int binderCode) {
        try {
            return mBinderPool == null ? null : mBinderPool.queryBinder(binderCode);
        } catch (RemoteException e) {
            GiantSDKLog.getInstance().e("RemoteWebBinderPool", "queryBinder " + binderCode + ": " + e);
            return null;
        }
    }
}
