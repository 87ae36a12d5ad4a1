/*
 * Builds a per-call timing log for OkHttp: FACTORY creates one listener per call and stamps the
 * start time, and each overridden lifecycle callback passes its step name and the request's
 * encoded path to recordEventLog. Entries take the form "seconds-step", with seconds counted from
 * the listener's creation to three decimals, separated by " | " and following the URL that opens
 * the log. The text lives in a static buffer that each new listener replaces, so getCallLog
 * returns whatever the most recently created buffer holds, including entries appended by any
 * earlier listener still running.
 */
package com.quadania.mobileappsdk.http.httpservice.interceptor;

import android.support.annotation.Nullable;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;

public class ZTEventListener extends EventListener {
    private static final String TAG = "ZTEventListener";
    private long callStartNanos;
    /**
     * Static and shared by every instance; the constructor replaces it, and recordEventLog on any
     * instance writes to the current one.
     */
    private static StringBuffer callLog;

    public ZTEventListener(HttpUrl httpUrl, long callStartNanos) {
        super();
        this.callStartNanos = callStartNanos;
        // Resetting here means a log covers events from this listener's creation on, and any
        // previous buffer is dropped.
        callLog = new StringBuffer();
        if (httpUrl != null) {
            try {
                // The URL heads the log so the later step entries can be read against it.
                callLog.append(httpUrl.toString()).append(" | ");
            } catch (Throwable e) {
                Log.e(TAG, "ZTEventListener: exception");
            }
        }
    }

    /**
     * Registered with an OkHttp client, it is asked for a listener for each Call; nanoTime is
     * taken here, so elapsed times count from listener creation, just before callStart.
     */
    public final static EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            // When the request or its URL is null, the log starts with no URL prefix.
            if (call.request() != null && call.request().url() != null) {
                return new ZTEventListener(call.request().url(), System.nanoTime());
            } else {
                return new ZTEventListener(null, System.nanoTime());
            }
        }
    };


    private void recordEventLog(String step) {
        try {
            long elapsedNanos = System.nanoTime() - callStartNanos;
            // Nanoseconds to seconds, e.g. 1,234,567,890 ns gives 1.23456789 s, written as
            // "1.235".
            double elapsedSeconds = elapsedNanos / 1000000000D;
            callLog.append(String.format(Locale.CHINA, "%.3f", elapsedSeconds) + "-" + step).append(" | ");
        } catch (Throwable e) {
            // If formatting the time throws, the step is still kept, tagged with a marker in place
            // of the time.
            try {
                callLog.append(String.format(Locale.CHINA, "%s--%s", "callLogTimeEception", step)).append(" | ");
            } catch (Throwable e1) {
            }
        }

        if (step.contains("callEnd")) {

        } else if (step.contains("callFailed")) {

        }
    }

    public static String getCallLog() {
        // Null only before any listener has been created.
        return callLog != null ? callLog.toString() : null;
    }


    public void callStart(Call call) {
        super.callStart(call);
        recordEventLog("callStart");
    }

    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        recordEventLog("dnsStart " + "-" + call.request().url().encodedPath() + "-" +domainName);
    }

    public void dnsEnd(Call call, String domainName, List<InetAddress> addressList) {
        super.dnsEnd(call, domainName, addressList);
        try {
            // The try blocks in this and the other callbacks catch a throw caused by a null
            // argument, such as the address list, so that entry is skipped and the exception does
            // not leave the listener.
            recordEventLog("dnsEnd: " + "-" + call.request().url().encodedPath() + "-" +addressList.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        try {
            recordEventLog("connectStart" + "-" + call.request().url().encodedPath() + "-" +inetSocketAddress.toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        recordEventLog("secureCount" + "-" + call.request().url().encodedPath() + "-");
    }

    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        recordEventLog("secureConnectEnd" + "-" + call.request().url().encodedPath() + "-");
    }

    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        try {
            // protocol is nullable; when it is null, name() throws, the catch prints the trace and
            // no connectEnd entry is written.
            recordEventLog("connectEnd:" + "-" + call.request().url().encodedPath() + "-" +inetSocketAddress + ",protocol=" + protocol.name());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        try {
            // Logs the proxy and the exception message rather than the address that failed.
            recordEventLog("connectFailed:" + "-" + call.request().url().encodedPath() + "-" +proxy.toString() + ",ioe=" + ioe.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        try {
            // connection.socket() puts the local and remote endpoints into the entry.
            recordEventLog("connectionAcquired:" + "-" + call.request().url().encodedPath() + "-" +connection.socket().toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEventLog("connectionReleased" + "-" + call.request().url().encodedPath() + "-");
    }

    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        recordEventLog("requestHeaderStart" + "-" + call.request().url().encodedPath() + "-" );
    }

    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        try {
            recordEventLog("requestHeadersEnd" + "-" + call.request().url().encodedPath() + "-" );
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEventLog("requestBodyStart" + "-" + call.request().url().encodedPath() + "-" );
    }

    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        recordEventLog("requestBodyEnd" + "-" + call.request().url().encodedPath() + "-" );
    }

    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        recordEventLog("responseHeadersStart" + "-" + call.request().url().encodedPath() + "-" );
    }

    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recordEventLog("responseHeadersEnd" + "-" + call.request().url().encodedPath() + "-" );
    }

    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEventLog("responseBodyStart" + "-" + call.request().url().encodedPath() + "-" );
    }

    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEventLog("responseBodyEnd" + "-" + call.request().url().encodedPath() + "-" );
    }

    public void callEnd(Call call) {
        super.callEnd(call);
        // callEnd and callFailed are the last events of a call, so the log for it is complete
        // after either one.
        recordEventLog("callEnd" + "-" + call.request().url().encodedPath() + "-" );
    }

    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        try {
            recordEventLog("callFailed:" + "-" + call.request().url().encodedPath() + "-" + ioe.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
