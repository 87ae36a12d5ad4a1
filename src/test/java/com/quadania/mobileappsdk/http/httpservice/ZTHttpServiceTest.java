/*
 * Robolectric tests of the post, get and postForm builders in ZTHttpService against the
 * replacement server. The server's /http/requests route replies with JSON describing the method,
 * host, params and files it received. Recorder is the callback: await idles the main looper until
 * a bean, a server code or a network failure arrives, or 20 seconds pass, and answer parses the
 * raw reply. Other tests cover the call trace from ZTEventListener, query params, multipart upload
 * with progress, a retry on a host's configured IPs, and a 404 routed to onServerFailure.
 */
package com.quadania.mobileappsdk.http.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.interceptor.ZTEventListener;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.ReplacementServer;
import replacement.WithReplacementServer;

/** jobs.md C18: posts through ZTHttpService, the IP fallback, the call trace and the progress bodies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZTHttpServiceTest extends WithReplacementServer {
    /**
     * A host name served by the replacement server. Its echo route answers POST and GET alike.
     */
    private static final String URL = "https://apis.sdk.example/http/requests";

    /** Keeps what reaches it; the replies must come on the main thread. */
    static class Recorder extends ZTDefaultAsynCallback<ZTHttpBaseBean> {
        ZTHttpBaseBean bean;
        int serverCode;
        Throwable netFailure;
        /**
         * A copy-on-write list, so the test can iterate it while callbacks may still append
         * entries.
         */
        final List<long[]> progress = new CopyOnWriteArrayList<long[]>();

        @Override
        public void onSuccess(ZTHttpBaseBean response) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            bean = response;
        }

        @Override
        public void onServerFailure(int code, String error) {
            serverCode = code;
        }

        @Override
        public void onNetFailure(Throwable e) {
            netFailure = e;
        }

        @Override
        public void onProgress(long current, long total, boolean done) {
            progress.add(new long[]{current, total, done ? 1 : 0});
        }

        Recorder await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            // A serverCode of 0 means no server failure yet, so the loop stops at the first answer
            // of any kind.
            while (bean == null && serverCode == 0 && netFailure == null && System.currentTimeMillis() < end) {
                // Runs callbacks posted to the main looper on the test thread.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }

        JSONObject answer() throws Exception {
            assertNotNull("no reply: " + netFailure + " " + serverCode, bean);
            return new JSONObject(bean.rawResponse);
        }
    }

    @Test
    public void postReachesTheServerAndTheCallbackGetsTheBeanWithTheCallTrace() throws Exception {
        RequestParams params = new RequestParams();
        params.put("game_id", "5015");
        // The space and the & must arrive unchanged, which checks the form encoding.
        params.put("cdkey", "a b&c");
        Recorder recorder = new Recorder();
        ZTHttpService.post().url(URL).addParams(params)
                .addHeader(Collections.<String, Object>singletonMap("X-SDK-Version", "1.0")).enqueue(recorder);

        JSONObject answer = recorder.await().answer();
        assertEquals(200, recorder.bean.errorCode);
        assertEquals("POST", answer.getString("method"));
        assertEquals("apis.sdk.example", answer.getString("host"));
        assertEquals("5015", answer.getJSONObject("params").getString("game_id"));
        assertEquals("a b&c", answer.getJSONObject("params").getString("cdkey"));
        String trace = ZTEventListener.getCallLog();
        // The trace starts with the URL, followed by " | "-separated events written as
        // -event-/path-.
        assertTrue(trace, trace.startsWith(URL + " | "));
        assertTrue(trace, trace.contains("-responseHeadersEnd-/http/requests- | "));
        assertTrue(trace, trace.contains("-callEnd-/http/requests-"));
    }

    @Test
    public void getSendsTheParamsInTheQuery() throws Exception {
        Recorder recorder = new Recorder();
        ZTHttpService.get().url(URL).addParams("channel", "9 9").enqueue(recorder);

        JSONObject answer = recorder.await().answer();
        assertEquals("GET", answer.getString("method"));
        assertEquals("9 9", answer.getJSONObject("params").getString("channel"));
    }

    @Test
    public void postFormUploadsTheFilesAndReportsProgressBothWays() throws Exception {
        File file = File.createTempFile("shot", ".png");
        // 20000 zero bytes; the same file is attached twice.
        Files.write(file.toPath(), new byte[20000]);
        Recorder recorder = new Recorder();
        ZTHttpService.postForm().url(URL).addParams("content", "内容").addFile("upload[]", file).addFile("upload[]", file)
                .enqueue(recorder);

        JSONObject answer = recorder.await().answer();
        assertEquals("内容", answer.getJSONObject("params").getString("content"));
        assertEquals(2, answer.getJSONArray("files").length());
        assertEquals(20000, answer.getJSONArray("files").getJSONObject(1).getLong("size"));
        assertEquals(file.getName(), answer.getJSONArray("files").getJSONObject(1).getString("name"));
        // the upload reaches its whole length, done; then the reply is read to its end, done
        long[] uploaded = null;
        for (long[] p : recorder.progress) {
            // Keeps the first entry marked done, which should be the end of the upload.
            if (p[2] == 1 && uploaded == null) {
                uploaded = p;
            }
        }
        assertNotNull(uploaded);
        // Two 20000-byte files plus the multipart framing and field exceed 40000 bytes; at done,
        // current equals total.
        assertTrue(uploaded[0] > 40000 && uploaded[0] == uploaded[1]);
        long[] last = recorder.progress.get(recorder.progress.size() - 1);
        // The last entry counts the reply's bytes, so it must equal the UTF-8 length of
        // rawResponse and be marked done.
        assertEquals(recorder.bean.rawResponse.getBytes("UTF-8").length, last[0]);
        assertEquals(1, last[2]);
    }

    @Test
    public void aHostThatFailsIsTriedAgainOnTheIpsOfItsSwitch() throws Exception {
        String host = "unresolved.sdk.example";
        Recorder failed = new Recorder();
        // With no IP list for this unresolvable host, the post must end in a network failure.
        ZTHttpService.post().url("http://" + host + "/http/requests").addParams("n", "1").enqueue(failed);
        assertNotNull(failed.await().netFailure);

        String ip = System.getProperty("replacement.ip", "127.0.0.1");
        // The list holds a blank entry and then the server IP. The reply still reports the
        // original host name, so the retry reaches the server under that name.
        ZTUserInfo.getProps().put("config.iplist." + host, " ," + ip);
        ZTUserInfo.getProps().put("config.iplist.apis.sdk.example", ip);
        final AtomicInteger calls = new AtomicInteger();
        // The route answers 503 on the first call and 200 afterwards. Getting "call 2" shows that
        // the 503 caused a second try.
        ReplacementServer.get().route("apis.sdk.example", "/http/busy",
                r -> r.reply(calls.incrementAndGet() == 1 ? 503 : 200, "text/plain", "call " + calls.get()));
        try {
            Recorder recorder = new Recorder();
            ZTHttpService.post().url("http://" + host + "/http/requests").addParams("n", "2").enqueue(recorder);
            JSONObject answer = recorder.await().answer();
            assertEquals(host, answer.getString("host"));
            assertEquals("2", answer.getJSONObject("params").getString("n"));

            Recorder busy = new Recorder();
            ZTHttpService.get().url("http://apis.sdk.example/http/busy").enqueue(busy);
            // If no bean arrived, the assertion message shows the server code instead.
            assertNotNull("" + busy.await().serverCode, busy.bean);
            assertEquals("call 2", busy.bean.rawResponse);
        } finally {
            // Removing both lists in finally keeps other tests from being sent to these IPs.
            ZTUserInfo.getProps().remove("config.iplist." + host);
            ZTUserInfo.getProps().remove("config.iplist.apis.sdk.example");
        }
    }

    @Test
    public void aStatusThatIsNotSuccessGoesToOnServerFailure() throws Exception {
        Recorder recorder = new Recorder();
        ZTHttpService.post().url("https://apis.sdk.example/http/none").enqueue(recorder);

        // /http/none has no route, so the 404 reaches onServerFailure and onSuccess is never
        // called.
        assertEquals(404, recorder.await().serverCode);
        assertNull(recorder.bean);
    }
}
