package com.quadania.mobileappsdk.http.httpservice.callback;

/**
 * What a request started through ZTHttpService reports: the reply, a server or network failure, and the
 * progress of the body sent and read.
 */
public interface ZTAsynCallback<T> {

    /** A 2xx reply, on the main thread. */
    void onSuccess(T response);

    /** Any other status, with the reply's text, on the main thread. */
    void onServerFailure(int code, String error);

    /** No reply at all, on the main thread. */
    void onNetFailure(Throwable e);

    /** Bytes of the body written or read so far, on the thread that moves them. */
    void onProgress(long current, long total, boolean done);
}
