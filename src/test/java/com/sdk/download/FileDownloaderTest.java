/*
 * Exercises FileDownloader against two servers: a raw socket that cuts the transfer short, and the
 * replacement server's object store holding a fixed 20000-byte file. The first test shows that a
 * broken transfer leaves a partial .tmp file, which a Range request then completes and renames.
 * The second shows that a listener returning false stops the download and leaves the temporary
 * name. Progress reports are recorded as total/current, with ! when the flag is set.
 */
package com.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    /**
     * Filled once from Random seed 7, so the stored object and the breaking server send the same
     * bytes.
     */
    private static final byte[] DATA = new byte[20000];

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        new Random(7).nextBytes(DATA);
        // The object goes under the cloud storage at res/game.pak, the bucket and key named in
        // URL.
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
    public void aBrokenTransferIsContinuedAndRenamedWhenDone() throws Exception {
        // a server whose connection breaks after 5000 of the 20000 bytes it announced
        ServerSocket breaking = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("replacement.ip", "127.0.0.1")));
        new Thread(() -> {
            try (Socket socket = breaking.accept()) {
                // Reads the request before answering; its content is not checked.
                socket.getInputStream().read(new byte[4096]);
                // Announces 20000 bytes but sends only 5000, so the client sees a short body.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes());
                socket.getOutputStream().write(DATA, 0, 5000);
                Thread.sleep(200);
                socket.setSoLinger(true, 0); // the connection is reset
            } catch (Exception ignored) {
            }
        }).start();
        File part = new File(dir.getRoot(), "game.pak.tmp");
        // Points at the breaking server's own address and its freely chosen port.
        URL url = new URL("http", breaking.getInetAddress().getHostAddress(), breaking.getLocalPort(), "/game.pak");
        try {
            new FileDownloader().download((HttpURLConnection) url.openConnection(), new Progress(), part.getPath(), false, "game.pak");
            fail("a broken transfer must not pass for a whole one");
        } catch (IOException expected) {
        }
        breaking.close();
        // The 5000 bytes received before the reset stay in the partial file.
        assertEquals(5000, part.length());

        HttpURLConnection connection = (HttpURLConnection) new URL(URL).openConnection();
        // Asks only for the rest, from byte 5000; with true as the fourth argument the download
        // continues the existing 5000-byte file.
        connection.setRequestProperty("Range", "bytes=5000-");
        Progress progress = new Progress();
        File done = new FileDownloader().download(connection, progress, part.getPath(), true, "game.pak");

        // On completion the .tmp file is renamed to game.pak in the same folder.
        assertEquals(new File(dir.getRoot(), "game.pak"), done);
        assertArrayEquals(DATA, Files.readAllBytes(done.toPath()));
        // The first report already counts 5000 of 20000: the total covers the whole file, not just
        // the requested range.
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

        // Cancelling returns the unrenamed path under sub, and nothing is written to it.
        assertEquals(store, kept);
        assertEquals(0, kept.length());
        // Only one report, made before any data, since the answer false ends the download.
        assertEquals(Arrays.asList("20000/0!"), progress.calls);
    }
}
