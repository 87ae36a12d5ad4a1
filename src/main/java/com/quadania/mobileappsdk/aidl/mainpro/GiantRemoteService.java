package com.quadania.mobileappsdk.aidl.mainpro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.quadania.mobileappsdk.aidl.IBinderPool;
import com.quadania.mobileappsdk.webview.aidl.ForumAidlInterface;

/**
 * The main process's end of the web page's bridge: binding it yields an IBinderPool whose code 2 is the
 * ForumAidlInterface that carries the page's actions to the game.
 */
@Keep
public class GiantRemoteService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new IBinderPool.Stub() {
            @Override
            public IBinder queryBinder(int binderCode) {
                return binderCode == 2 ? new ForumAidlInterface(GiantRemoteService.this) : null;
            }
        };
    }
}
