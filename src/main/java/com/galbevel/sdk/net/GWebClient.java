/*
 * Fetches content over HTTP or HTTPS from the address given at construction. openStream first
 * walks the redirect chain with recursiveTracePath, which checks each status with needRedirect and
 * follows Location headers itself. It then opens the final URL and keeps that stream, plus a
 * BufferedReader over it, in fields. read and readLine need openStream to have run first, and
 * close releases both. redirectPath instead lets the connection follow redirects on its own and
 * reports where it ended.
 */
package com.galbevel.sdk.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class GWebClient {
    URL url;
    URLConnection urlConnection;
    InputStream inputStream = null;
    BufferedReader bufferReader;
    String urlpath;
    /**
     * Both timeouts are in milliseconds and are copied onto each connection when it opens, so
     * setter changes only reach connections opened later.
     */
    private int readTimeout = 5000;
    private int connectTimeout = 5000;
    /**
     * Hop count for the whole life of this instance, since nothing resets it.
     */
    private int redirects = 0;

    public GWebClient(String addr) throws Exception {
        SSLContext sc = SSLContext.getDefault();
        // setDefaultSSLSocketFactory is static, so this affects every HttpsURLConnection created
        // afterwards in the process, not just this client's.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        urlpath = addr;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    /**
     * Closes the reader before the stream it wraps and nulls both fields, so a second call does
     * nothing; it always returns true.
     */
    public boolean close() throws IOException {
        boolean success = true;
        if (null != bufferReader) {
            bufferReader.close();
            bufferReader = null;
        }
        if (null != inputStream) {
            inputStream.close();
            inputStream = null;
        }
        return success;
    }

    public String redirectPath(String path) throws MalformedURLException {
        URL url = null;
        HttpURLConnection conn = null;
        String realURL = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e2) {
            throw e2;
        }
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setInstanceFollowRedirects(true);
            // getResponseCode sends the request and follows redirects, and getURL then gives the
            // last address reached. An IOException is printed and null is returned.
            conn.getResponseCode();
            realURL = conn.getURL().toString();
        } catch (MalformedURLException e1) {
            throw e1;
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return realURL;
    }

    public String recursiveTracePath(String path) {
        String realURL = path;
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setInstanceFollowRedirects(false);
            int iCode = conn.getResponseCode();
            // needRedirect is checked first, so only 301, 302, 303 or 307 raise the counter; the
            // post-increment lets values 0 to 19 pass, allowing at most 20 hops.
            if (needRedirect(iCode) && redirects++ < 20) {
                String location = conn.getHeaderField("Location");
                if (location == null)
                    location = conn.getHeaderField("location");
                if (!(location.startsWith("http://") || location
                        .startsWith("https://"))) {

                    location = new URL(new URL(path), location).toString();
                }

                // A level that throws prints the exception and returns its own path instead of a
                // deeper one.
                realURL = recursiveTracePath(location);
            } else
                realURL = path;
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return realURL;
    }

    private boolean needRedirect(int iCode) {
        return iCode == HttpURLConnection.HTTP_MOVED_PERM
                || iCode == HttpURLConnection.HTTP_MOVED_TEMP
                || iCode == HttpURLConnection.HTTP_SEE_OTHER
                || iCode == 307;
    }

    public InputStream openStream() throws IOException, SocketTimeoutException {
        // Overwrites urlpath, so a later openStream starts from the resolved address rather than
        // the original.
        urlpath = recursiveTracePath(urlpath);
        url = new URL(urlpath);
        urlConnection = url.openConnection();
        urlConnection.setConnectTimeout(this.connectTimeout);
        urlConnection.setReadTimeout(this.readTimeout);
        inputStream = urlConnection.getInputStream();
        bufferReader = new BufferedReader(new InputStreamReader(inputStream));
        return inputStream;
    }

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {

        return inputStream.read(buffer, byteOffset, byteCount);
    }

    public String readLine() throws IOException {
        return bufferReader.readLine();
    }

    public void setConnectTimeout(int timeoutMillis) {
        connectTimeout = timeoutMillis;
    }

    public void setReadTimeout(int timeoutMillis) {
        readTimeout = timeoutMillis;
    }

}
