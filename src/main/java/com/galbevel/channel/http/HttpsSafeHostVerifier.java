package com.galbevel.channel.http;

import com.quadania.mobileappsdk.datasdk.internal.https.GADCSafeHostVerifier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts the hosts it is given, as the data SDK's verifier does, and any other host whose certificate names it.
 */
public class HttpsSafeHostVerifier extends GADCSafeHostVerifier {

    public HttpsSafeHostVerifier(String[] hosts) {
        super(hosts);
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return super.verify(hostname, session) || HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
