/*
 * Gives every callback a default that logs: successes only in debug mode, server and network
 * failures always at error level, and progress not at all.
 */
package com.quadania.mobileappsdk.http.httpservice.callback;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * The callback callers extend: each reply is logged when ZTHttpService.isDebug is set, and a caller
 * overrides only what it handles.
 */
public class ZTDefaultAsynCallback<T extends ZTHttpBaseBean> implements ZTAsynCallback<T> {
    private static final String TAG = "ZTHttpService";

    @Override
    public void onSuccess(T response) {
        // Guarded by the flag, so reply text is not logged unless debugging is on.
        if (ZTHttpService.isDebug) {
            GiantSDKLog.getInstance().d(TAG, "onSuccess " + response.errorCode + ": " + response.rawResponse);
        }
    }

    @Override
    public void onServerFailure(int code, String error) {
        // A subclass that overrides this loses the log unless it calls super.
        GiantSDKLog.getInstance().e(TAG, "onServerFailure " + code + ": " + error);
    }

    @Override
    public void onNetFailure(Throwable e) {
        GiantSDKLog.getInstance().e(TAG, "onNetFailure " + e);
    }

    /**
     * Empty, so callers without a progress display need not override it.
     */
    @Override
    public void onProgress(long current, long total, boolean done) {
    }
}
