package com.galbevel.channel.http;

import android.util.Log;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory of HttpManager's HTTPS requests, on the platform's trusted certificates.
 */
public class HttpsSSLContext {

    /** Null when no TLS context can be made. */
    public static SSLSocketFactory createSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            Log.e("giant", "HttpsSSLContext: " + e);
            return null;
        }
    }
}
