package com.galbevel.channel.http;

import com.quadania.mobileappsdk.datasdk.internal.https.GADCSSLContext;

/**
 * The TLS socket factory of HttpManager's HTTPS requests, the data SDK's: createSSLSocketFactory(), on the
 * platform's trusted certificates, null when no TLS context can be made.
 */
public class HttpsSSLContext extends GADCSSLContext {
}
