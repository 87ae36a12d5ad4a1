/*
 * Drives the voice SDK end to end through one GVoice engine under Robolectric, started fresh by
 * startEngine and destroyed by destroyEngine around each test. The tests cover recording, upload,
 * download, playback, voice-to-text and file cleanup. Every listener is a dynamic proxy from log
 * that appends one text line per callback to the shared events list. event, await and idleFor run
 * the main looper repeatedly while real time passes, so callbacks the SDK posts from its own
 * threads get delivered. Assertions split those lines on spaces, so the position of each argument
 * in a line matters.
 */
package com.galbevel.sdk.gcloud.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.galbevel.sdk.gcloud.listener.IDownloaderListener;
import com.galbevel.sdk.gcloud.listener.IUploaderListener;
import com.galbevel.sdk.gcloud.voice.listener.IConverterListener;
import com.galbevel.sdk.gcloud.voice.listener.IPlayerListener;
import com.galbevel.sdk.gcloud.voice.listener.IRecorderListener;
import com.galbevel.sdk.utils.SharedPreferencesUtils;

import com.sun.net.httpserver.HttpServer;

import device.VoiceDevice;
import replacement.ReplacementServer;
import replacement.WithReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** jobs.md B1-B7: the voice SDK driven through GVoice as VoiceUtil drives it, against the replacement voice server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GVoiceTest extends WithReplacementServer {
    /**
     * Callback lines written by the proxy listeners, possibly from SDK threads; the proxy and
     * event lock on the list itself while touching it.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private GVoice voice;
    /**
     * Ends in a slash, so the helpers append bare file names to it.
     */
    private String voiceDir;

    /** VoiceUtil.initialize, then initVoiceEngine(srv). */
    @Before
    public void startEngine() {
        // Installed before the activity and the engine are created.
        VoiceDevice.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        voiceDir = activity.getFilesDir() + "/GCloud/Voice/";
        voice = new GVoice();
        voice.setLogDebug(true);
        voice.setServer("http://voice-config.example/voiceWeb/getconf.php");
        // The wait at the end of this method depends on initialize having succeeded.
        assertTrue(voice.initialize(activity, 10041, 100, 0L, "ztmobile2", "first"));
        // The 300 s maximum is what onTimeRemain must stay below, and the 0.5 s minimum is what
        // the 200 ms take in the limits test falls short of.
        voice.setRecordMaxTime(300);
        voice.setRecordMinTime(0.5f);
        voice.setPlayerListener(log(IPlayerListener.class));
        voice.setRecorderListener(log(IRecorderListener.class));
        voice.setUploaderListener(log(IUploaderListener.class));
        voice.setDownloaderListener(log(IDownloaderListener.class));
        voice.setConverterListener(log(IConverterListener.class));
        // Blocks until the engine has stored a nonzero upload_port, so each test starts with the
        // upload server already known; this fails after 15 s.
        await(() -> (Integer) SharedPreferencesUtils.getParam(activity, "upload_port", 0) != 0);
    }

    @After
    public void destroyEngine() {
        // destroyGivesBackTheMusicVolumeThatSoloModeMuted has already destroyed this same engine,
        // so there destroy runs a second time.
        voice.destroy();
    }

    @Test
    public void engineStartsAndFindsTheUploadServer() {
        // The stored upload IP must be the address given by the replacement.ip system property.
        assertEquals(System.getProperty("replacement.ip"), SharedPreferencesUtils.getParam(activity, "upload_ip", ""));
        assertTrue(new File(voiceDir).isDirectory());
    }

    @Test
    public void recordingEndsInAmrAndWavWithVolumeAndTimeLeft() throws Exception {
        assertTrue(voice.startRecord());
        event("IRecorderListener.onStart");
        idleFor(800);
        assertTrue(voice.stopRecord());
        // The line reads "IRecorderListener.onStop <first arg> <path>", so token 2 is the AMR
        // path.
        String amr = event("IRecorderListener.onStop").split(" ")[2];
        assertTrue(amr.startsWith(voiceDir) && amr.endsWith(".amr"));
        byte[] bytes = Files.readAllBytes(new File(amr).toPath());
        // An AMR file opens with the 6-byte "#!AMR\n" magic.
        assertEquals("#!AMR\n", new String(bytes, 0, 6, "US-ASCII"));
        // After the header the file is a whole number of 32-byte frames; at 20 ms per frame an 800
        // ms take gives about 40, and the 20 to 60 window leaves room for timing slack.
        int frames = (bytes.length - 6) / 32;
        assertTrue("frames " + frames, frames >= 20 && frames <= 60 && (bytes.length - 6) % 32 == 0);
        // Every frame must start with the same header byte.
        for (int i = 6; i < bytes.length; i += 32) {
            assertEquals(0x3C, bytes[i]);
        }
        // The WAV sits beside the AMR under the same base name.
        byte[] wav = Files.readAllBytes(new File(amr.replace(".amr", ".wav")).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // Bytes 24 to 27 of a standard WAV header hold the sample rate in little-endian order; the
        // low two bytes are enough to read 8000.
        assertEquals(8000, (wav[24] & 0xFF) | (wav[25] & 0xFF) << 8);
        // 44 is the standard header size, and 20 ms of 8000 Hz 16-bit mono is 320 bytes, so 40
        // frames need more than 39 * 320 = 12480 PCM bytes.
        assertTrue(wav.length - 44 > (frames - 1) * 320);
        // At least one volume callback must have reported exactly 0.5.
        assertTrue(events.contains("IRecorderListener.onVolume 0.5"));
        // Token 1 is the remaining time, which must have dropped below the 300 s maximum.
        assertTrue(Float.parseFloat(event("IRecorderListener.onTimeRemain").split(" ")[1]) < 300);
    }

    @Test
    public void recordingLimitsRefuseAShortTakeAndStopAtTheMaximum() throws Exception {
        // A 200 ms take is under the 0.5 s minimum, so stopping it gives the short-take error and
        // leaves no AMR in the folder.
        assertTrue(voice.startRecord());
        idleFor(200);
        voice.stopRecord();
        assertEquals("IRecorderListener.onError 录音时间过短", event("IRecorderListener.onError"));
        assertEquals(0, new File(voiceDir).list((dir, name) -> name.endsWith(".amr")).length);
        // With the maximum at 0.6 s the recorder stops by itself: onTimeUp, then onStop with a
        // file longer than the 6-byte header, and no stopRecord call is needed.
        voice.setRecordMaxTime(0.6f);
        assertTrue(voice.startRecord());
        event("IRecorderListener.onTimeUp");
        String amr = event("IRecorderListener.onStop").split(" ")[2];
        assertTrue(new File(amr).length() > 6);
        assertFalse(voice.isRecording());
    }

    @Test
    public void aTakeStoppedAtOnceOrWithoutItsFolderEndsTheRecording() throws Exception {
        // Fifty start/stop pairs with no pause between start and stop; after 30 ms of looper time
        // each must report not recording, so no immediate stop is lost.
        for (int i = 0; i < 50; i++) {
            assertTrue(voice.startRecord());
            voice.stopRecord();
            idleFor(30);
            assertFalse("take " + i, voice.isRecording());
        }
        // A plain file named "taken" becomes the save path, so the take has no folder to write
        // into.
        write("taken", 10);
        voice.recorder.setSavePath(voiceDir + "taken");
        // Cleared so that event finds the error from this start and not an earlier one.
        events.clear();
        assertTrue(voice.startRecord());
        assertTrue(event("IRecorderListener.onError").endsWith("recording is aborted"));
        // Even after 800 ms the aborted take cannot be stopped and never reports onStop.
        idleFor(800);
        assertFalse(voice.stopRecord());
        assertFalse(events.toString().contains("onStop"));
    }

    @Test
    public void olderRecorderReportsAFailedAmrAsAnErrorAndResetsAndIsDestroyedTwice() throws Exception {
        // A recorder built on its own, outside the engine, with its own save path and logging
        // listener.
        GAudioRecorder old = new GAudioRecorder(activity);
        assertTrue(old.initialize(1, 8000, 16, 2));
        old.setSavePath(voiceDir);
        old.setListener(log(IRecorderListener.class));
        assertTrue(old.start());
        idleFor(800);
        assertTrue(old.stop());
        // AmrInputStream finds no AMR encoder in this host's codec list, so the take has no AMR.
        assertEquals("IRecorderListener.onError Wav To Amr changed error,please try again",
                event("IRecorderListener.onError"));
        // After the failed take both this recorder and the engine's recorder must still reset.
        assertTrue(old.reset());
        assertTrue(voice.recorder.reset());
        // A second destroy on the same recorder must not throw.
        old.destroy();
        old.destroy();
    }

    @Test
    public void destroyGivesBackTheMusicVolumeThatSoloModeMuted() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A nonzero starting volume makes the restore observable.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Solo mode mutes the music stream at once, and destroying the engine must bring back the
        // 7.
        voice.setRecordSolo(true);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        voice.destroy();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void uploadStoresTheFileAndAnswersItsUrl() throws Exception {
        // 20000 random bytes; the returned array is compared against both copies below.
        byte[] data = write("take.amr", 20000);
        // A companion WAV, which must follow the AMR when it is renamed.
        write("take.wav", 100);
        assertTrue(voice.uploadFile(voiceDir + "take.amr"));
        String[] success = event("IUploaderListener.onSuccess").split(" ");
        assertEquals(voiceDir + "take.amr", success[1]);
        String url = success[2];
        // The URL names the config host, a /voice/ path and 32 lowercase hex characters plus .amr.
        assertTrue(url, url.matches("http://voice-config\\.example/voice/[0-9a-f]{32}\\.amr"));
        String name = url.substring(url.lastIndexOf('/') + 1);
        // The server's voice storage holds exactly the uploaded bytes under that name.
        assertArrayEquals(data, Files.readAllBytes(new File(ReplacementServer.get().storage("voice"), name).toPath()));
        // Locally the take is renamed to the server's name: the AMR under the new name, its WAV
        // beside it, and take.amr gone.
        assertArrayEquals(data, Files.readAllBytes(new File(voiceDir + name).toPath()));
        assertTrue(new File(voiceDir + name.replace(".amr", ".wav")).isFile());
        assertFalse(new File(voiceDir + "take.amr").exists());
    }

    @Test
    public void aFailingConfigUrlFallsBackToTheCachedServerAfterItsRetries() throws Exception {
        // Replaces the engine from startEngine with one whose config URL does not exist on the
        // server.
        voice.destroy();
        // Clearing the log makes the counts below cover only this engine's startup.
        ShadowLog.clear();
        voice = new GVoice();
        voice.setLogDebug(true);
        voice.setServer("http://voice-config.example/voiceWeb/nosuch.php");
        assertTrue(voice.initialize(activity, 10041, 100, 0L, "ztmobile2", "first"));
        voice.setUploaderListener(log(IUploaderListener.class));
        // Waits until the fallback to the cached address has been logged twice.
        await(() -> logged("使用缓存的Ip和地址") == 2);
        // One more second of looper time lets any further attempt show up, and then the
        // lookup-thread start must have been logged exactly 6 times, so the retries stop.
        idleFor(1000);
        assertEquals(6, logged("启动获取上传服务器地址线程"));
        write("late.amr", 3000);
        // Uploading still works through the cached server.
        assertTrue(voice.uploadFile(voiceDir + "late.amr"));
        event("IUploaderListener.onSuccess");
    }

    /**
     * Counts messages in Robolectric's captured log that begin with the given prefix.
     */
    private static int logged(String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += item.msg.startsWith(start) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void uploadOfAMissingFileFails() {
        // A missing file makes uploadFile return false and sends onFailed with the not-found
        // message.
        assertFalse(voice.uploadFile(voiceDir + "none.amr"));
        assertTrue(event("IUploaderListener.onFailed").contains("不存在"));
    }

    @Test
    public void downloadOfTheUploadedUrlGivesBackTheSameBytes() throws Exception {
        byte[] data = write("sent.amr", 9000);
        voice.uploadFile(voiceDir + "sent.amr");
        String url = event("IUploaderListener.onSuccess").split(" ")[2];
        // Clearing runs in the background, so the test polls until the folder is empty; the
        // download below then cannot be served from a local copy.
        voice.clearAllAudioFile();
        await(() -> new File(voiceDir).list().length == 0);
        assertTrue(voice.downloadFile(url));
        String[] success = event("IDownloaderListener.onSuccess").split(" ");
        // Token 1 of the success line is the URL and token 2 is the local file it was saved to.
        assertEquals(url, success[1]);
        assertArrayEquals(data, Files.readAllBytes(new File(success[2]).toPath()));
        // Changing the file name in the URL gives onFailed mentioning FileNotFoundException.
        voice.downloadFile(url.replace(".amr", "x.amr"));
        assertTrue(event("IDownloaderListener.onFailed").contains("FileNotFoundException"));
    }

    @Test
    public void downloadFollowsRelativeRedirectsOnItsPortAndGivesUpOnALoop() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port on the replacement IP.
        HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("replacement.ip"), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // /voice/a.amr redirects to the relative "b.amr", which resolves to /voice/b.amr,
            // which redirects to /voice/c.amr; that path answers 200 with "amr", while /ping and
            // /pong redirect to each other forever.
            String to = path.equals("/voice/a.amr") ? "b.amr" : path.equals("/voice/b.amr") ? "/voice/c.amr"
                    : path.equals("/ping") ? "/pong" : path.equals("/pong") ? "/ping" : null;
            if (to != null) {
                exchange.getResponseHeaders().add("Location", to);
            }
            // A length of -1 sends no body for the 302s, and 3 is the byte length of "amr".
            exchange.sendResponseHeaders(to != null ? 302 : 200, to != null ? -1 : 3);
            exchange.getResponseBody().write(to != null ? new byte[0] : "amr".getBytes("US-ASCII"));
            exchange.close();
        });
        server.start();
        try {
            // The base URL keeps this server's port, so the download only succeeds if the
            // redirects stay on that port.
            String base = "http://" + System.getProperty("replacement.ip") + ":" + server.getAddress().getPort();
            assertTrue(voice.downloadFile(base + "/voice/a.amr"));
            String file = event("IDownloaderListener.onSuccess").split(" ")[2];
            assertEquals("amr", new String(Files.readAllBytes(new File(file).toPath()), "US-ASCII"));
            // Reset so that only requests from the ping/pong loop are counted.
            hits.set(0);
            assertTrue(voice.downloadFile(base + "/ping"));
            // The loop must end in a ProtocolException after fewer than 50 requests.
            assertTrue(event("IDownloaderListener.onFailed").contains("ProtocolException"));
            assertTrue("requests " + hits.get(), hits.get() < 50);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void playbackReportsStartCompletionAndStop() throws Exception {
        // 6 header bytes plus 50 frames of 32 bytes, 1606 bytes; 50 frames of 20 ms is the 1000 ms
        // that playVoice returns.
        byte[] amr = new byte[6 + 50 * 32];
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) {
            amr[i] = 0x3C;
        }
        // Saved under the URL's file name in the voice folder, so playVoice finds it without a
        // download.
        Files.write(new File(voiceDir + "abc.amr").toPath(), amr);
        String url = "http://voice-config.example/voice/abc.amr";
        assertEquals(1000, voice.playVoice(url));
        event("IPlayerListener.onStart");
        assertTrue(voice.isVoicePlaying());
        // Advances the main looper by the file's 1000 ms, so playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        event("IPlayerListener.onCompleted");
        voice.playVoice(url);
        voice.stopVoice();
        event("IPlayerListener.onStop");
        assertFalse(voice.isVoicePlaying());
        // An unknown remote file returns 0.
        assertEquals(0, voice.playVoice("http://voice-config.example/voice/none.amr"));
        write("bad.amr", 100);
        // Random bytes are no AMR, so play returns 0 and onError follows.
        assertEquals(0, voice.playVoice("bad.amr"));
        event("IPlayerListener.onError");
    }

    @Test
    public void voiceToTextAnswersThroughTheListenerSetAtStart() throws Exception {
        // Before enableVoiceToWord, conversion fails with the not-enabled error naming the file.
        voice.convertVoiceToWords("talk.amr");
        assertEquals("IConverterListener.onError talk.amr 没有开启语音转文字", event("IConverterListener.onError"));
        events.clear();
        voice.enableVoiceToWord("appid");
        // Once enabled, a name with no file behind it returns false with the missing-file error.
        assertFalse(voice.convertVoiceToWords("talk.amr"));
        assertEquals("IConverterListener.onError talk.amr 语音文件不存在", event("IConverterListener.onError"));
        assertTrue(voice.startRecord());
        idleFor(1500);
        voice.stopRecord();
        String recorded = event("IRecorderListener.onStop").split(" ")[2];
        String name = new File(recorded).getName();
        // The converter takes the bare file name and looks it up in the voice folder.
        assertTrue(voice.convertVoiceToWords(name));
        // PCM bytes over 16000 bytes per second (8000 Hz at 2 bytes a sample); for example 24044 -
        // 44 = 24000 bytes gives 1.5 s.
        double seconds = (new File(recorded.replace(".amr", ".wav")).length() - 44) / 16000.0;
        // Locale.US keeps the decimal point a dot in the expected one-decimal duration.
        assertEquals(String.format(Locale.US, "IConverterListener.onSuccess %s [%.1f s]", name, seconds),
                event("IConverterListener.onSuccess"));
    }

    @Test
    public void housekeepingDeletesWhatItSays() throws Exception {
        write("a.amr", 10);
        // The same file is found both through its URL and through its local path.
        assertTrue(voice.isGCloudFileExist("http://voice-config.example/voice/a.amr"));
        assertTrue(voice.isFileExist(voiceDir + "a.amr"));
        voice.clearAllAudioFile();
        await(() -> new File(voiceDir).list().length == 0);
        // After clearing, even a bare name no longer resolves.
        assertFalse(voice.isGCloudFileExist("a.amr"));
        // Six 1 MiB files whose modification times rise one second apart, so old0 is the oldest.
        for (int i = 0; i < 6; i++) {
            write("old" + i + ".amr", 1024 * 1024);
            new File(voiceDir + "old" + i + ".amr").setLastModified(1_000_000_000_000L + i * 1000);
        }
        // Cleanup runs in the background and must leave four files, with old0 and old1 removed.
        voice.clearOldAudioFiles();
        await(() -> new File(voiceDir).list().length == 4);
        assertFalse(new File(voiceDir + "old0.amr").exists() || new File(voiceDir + "old1.amr").exists());
        // A second cleanup removes nothing more.
        voice.clearOldAudioFiles();
        idleFor(300);
        assertEquals(4, new File(voiceDir).list().length);
    }

    /**
     * Writes a file of the given size into the voice folder and returns its bytes for comparison.
     */
    private byte[] write(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding by size makes the same call write the same bytes each time.
        new Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(voiceDir + name)) {
            out.write(data);
        }
        return data;
    }

    /** A listener that logs each call as "Interface.method arg arg ...". */
    @SuppressWarnings("unchecked")
    private <T> T log(Class<T> type) {
        // Each call becomes one line and returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder(type.getSimpleName() + "." + method.getName());
            // args is null for methods without parameters.
            for (Object arg : args == null ? new Object[0] : args) {
                line.append(' ').append(arg);
            }
            // Locked because SDK threads may call the listeners while the test reads the list.
            synchronized (events) {
                events.add(line.toString());
            }
            return null;
        });
    }

    /** Waits, running the main looper, for the first logged call of that name. */
    private String event(String name) {
        // A one-element array, because the lambda cannot assign a local variable.
        String[] found = new String[1];
        await(() -> {
            synchronized (events) {
                for (String line : events) {
                    // The name must be the whole line or be followed by a space, so a name that is
                    // a prefix of another method's name cannot match it.
                    if (line.equals(name) || line.startsWith(name + " ")) {
                        found[0] = line;
                        return true;
                    }
                }
            }
            return false;
        });
        // await throws on timeout, so found[0] is set whenever this returns.
        return found[0];
    }

    private static void await(BooleanSupplier condition) {
        // 15 s limit; the condition is checked again after each 20 ms of idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails the test once the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(20);
        }
    }

    /** Lets real time pass while the main looper runs what the SDK's threads post to it. */
    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles at least once, even when millis is 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
