/*
 * Sends requests on one shared OkHttp client and delivers each outcome on the main thread: a
 * network failure goes to onNetFailure, a 2xx reply to onSuccess and any other status to
 * onServerFailure. The body is read fully on OkHttp's worker thread before the hop, so callbacks
 * receive plain text. When isDebug is set, the request line and ZTEventListener's call log are
 * written.
 */
package com.quadania.mobileappsdk.http.httpservice;

import android.os.Handler;
import android.os.Looper;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.interceptor.ChangeIpDomainIntercepter;
import com.quadania.mobileappsdk.http.httpservice.interceptor.ZTEventListener;
import com.quadania.mobileappsdk.http.httpservice.progress.ZTWrapProgressResponseBody;
import com.quadania.mobileappsdk.http.httpservice.request.ZTGetBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostFormBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP service on OkHttp: a request is built with get(), post() or postForm(), and its reply reaches
 * the callback on the main thread. Every call goes through the IP fallback and records its call trace.
 */
public class ZTHttpService {
    private static final String TAG = "ZTHttpService";

    /** Logs each request, its reply and its call trace. */
    public static boolean isDebug = false;

    /**
     * Shared by all requests so that connections and threads are pooled; each phase times out
     * after 15 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new ChangeIpDomainIntercepter())
            .eventListenerFactory(ZTEventListener.FACTORY)
            .build();

    /**
     * Callbacks run through this on the main thread, so they may touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ZTGetBuilder get() {
        return new ZTGetBuilder();
    }

    public static ZTPostBuilder post() {
        return new ZTPostBuilder();
    }

    public static ZTPostFormBuilder postForm() {
        return new ZTPostFormBuilder();
    }

    /** Sends the request; the reply body is read through the progress wrapper. */
    public static void enqueue(Request request, final ZTAsynCallback<ZTHttpBaseBean> callback) {
        if (isDebug) {
            GiantSDKLog.getInstance().d(TAG, request.method() + " " + request.url());
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                log();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNetFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final ZTHttpBaseBean bean = new ZTHttpBaseBean();
                bean.errorCode = response.code();
                // Read here because the response is closed before the main-thread task runs.
                final boolean ok = response.isSuccessful();
                try {
                    // Reads the whole body to text here, off the main thread; the wrapper reports
                    // read progress to the callback as bytes arrive.
                    bean.rawResponse = new ZTWrapProgressResponseBody(response.body(), callback).string();
                } catch (IOException e) {
                    // A body that breaks mid-read is reported as a network failure, even though a
                    // status had arrived.
                    onFailure(call, e);
                    return;
                } finally {
                    // Runs on both paths, so the connection is released even when reading fails.
                    response.close();
                }
                log();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Decided from the status alone: a 204 with an empty body still counts as
                        // success, while a 500 with a JSON body goes to onServerFailure with that
                        // text.
                        if (ok) {
                            callback.onSuccess(bean);
                        } else {
                            callback.onServerFailure(bean.errorCode, bean.rawResponse);
                        }
                    }
                });
            }
        });
    }

    private static void log() {
        if (isDebug) {
            GiantSDKLog.getInstance().d(TAG, ZTEventListener.getCallLog());
        }
    }
}
