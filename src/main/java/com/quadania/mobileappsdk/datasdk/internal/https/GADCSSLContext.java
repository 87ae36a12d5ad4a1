package com.quadania.mobileappsdk.datasdk.internal.https;

import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS 连接工厂，信任系统的证书
 */
public class GADCSSLContext {

    /**
     * null when no TLS context can be made; callers then skip the request.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            GADCLog.e(e, "createSSLSocketFactory error");
            return null;
        }
    }
}
