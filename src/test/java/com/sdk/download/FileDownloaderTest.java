package com.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import replacement.ReplacementServer;

/** jobs.md A20: a resumable download from the object store through FileDownloader. */
public class FileDownloaderTest {
    private static final String URL = "https://cos.cloud.example/object?bucket=res&key=game.pak";
    private static final byte[] DATA = new byte[20000];

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        new Random(7).nextBytes(DATA);
        File object = new File(ReplacementServer.start().storage("cloud"), "res/game.pak");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), DATA);
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** Records each progress report and answers with go. */
    static class Progress implements TransferCallback {
        final List<String> calls = new ArrayList<String>();
        boolean go = true;

        @Override
        public boolean onProgress(long total, long current, boolean flag) {
            calls.add(total + "/" + current + (flag ? "!" : ""));
            return go;
        }
    }

    @Test
    public void continuesAPartialFileAndRenamesItWhenDone() throws Exception {
        File part = dir.newFile("game.pak.tmp");
        Files.write(part.toPath(), Arrays.copyOf(DATA, 5000));
        HttpURLConnection connection = (HttpURLConnection) new URL(URL).openConnection();
        connection.setRequestProperty("Range", "bytes=5000-");
        Progress progress = new Progress();

        File done = new FileDownloader().download(connection, progress, part.getPath(), true, "game.pak");

        assertEquals(new File(dir.getRoot(), "game.pak"), done);
        assertArrayEquals(DATA, Files.readAllBytes(done.toPath()));
        assertEquals("20000/5000!", progress.calls.get(0));
        assertEquals("20000/20000!", progress.calls.get(progress.calls.size() - 1));
    }

    @Test
    public void aListenerThatSaysNoCancelsAndKeepsTheName() throws Exception {
        File store = new File(dir.getRoot(), "sub/game.pak.tmp");
        Progress progress = new Progress();
        progress.go = false;

        File kept = new FileDownloader().download((HttpURLConnection) new URL(URL).openConnection(), progress,
                store.getPath(), false, "game.pak");

        assertEquals(store, kept);
        assertEquals(0, kept.length());
        assertEquals(Arrays.asList("20000/0!"), progress.calls);
    }
}
