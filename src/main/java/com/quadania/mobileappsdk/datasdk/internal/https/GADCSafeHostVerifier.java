/*
 * Accepts a hostname only when it equals, ignoring case, one of the names given at construction.
 */
package com.quadania.mobileappsdk.datasdk.internal.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 只放行给定的主机名
 */
public class GADCSafeHostVerifier implements HostnameVerifier {

    private final String[] mHosts;

    public GADCSafeHostVerifier(String[] hosts) {
        mHosts = hosts;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // A linear scan, so an empty array rejects every hostname.
        for (String host : mHosts) {
            if (host.equalsIgnoreCase(hostname)) {
                return true;
            }
        }
        return false;
    }
}
