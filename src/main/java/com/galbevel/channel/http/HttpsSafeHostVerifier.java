package com.galbevel.channel.http;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts the hosts it is given, and any other host whose certificate names it.
 */
public class HttpsSafeHostVerifier implements HostnameVerifier {
    private final List<String> hosts;

    public HttpsSafeHostVerifier(String[] hosts) {
        this.hosts = Arrays.asList(hosts);
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return hosts.contains(hostname) || HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
