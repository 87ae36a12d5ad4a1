/*
 * Drives the recommended-app download from start to finish. Random APK bytes are put in the
 * replacement server's cloud storage, and Platform.downApkURL starts the download. The looper then
 * runs until an install activity starts, and the test checks the toast, the bytes in the public
 * downloads folder, the progress AppActivity reports and that every progress-query cursor was
 * closed. A second test names a key the store lacks and checks that progress broadcasts stop after
 * the failure.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import device.DownloadDevice;
import device.MediaStoreDevice;
import replacement.ReplacementServer;
import start.Start;

/** jobs.md A16: the recommended app downloaded from Lua, its progress read back, then installed. */
public class DownloadRecommdAppTest extends GameShell {

    @Test
    public void apkIsDownloadedWithProgressAndInstalled() throws Exception {
        MediaStoreDevice.install();
        start();
        // Counted before any progress query, so the final comparison shows that every cursor the
        // polling opened was closed again.
        int cursors = DownloadDevice.openCursors();
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = new byte[300000];
        // The fixed seed gives the same 300000 bytes on each run, and that length is what
        // getDownloadCurrent and getDownloadTotal must report at the end.
        new Random(5).nextBytes(apk);
        File served = new File(ReplacementServer.get().storage("cloud"), "apps/zt2dudu.apk");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), apk);
        // Nothing is downloaded yet, so the later true from isApkExist can only come from this
        // download.
        assertFalse(Platform.isApkExist("zt2dudu.apk"));

        assertTrue(Platform.downApkURL("https://cos.cloud.example/object?bucket=apps&key=zt2dudu.apk", "zt2dudu.apk"));
        // the game, as after a restart, finds the download going on and watches it too
        Start.run(5000, Platform::isInDownLoadService);
        Start.run(10000, () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zt2download/zt2dudu.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        // A second install activity with the same data URI is expected, matching the second watch
        // started through isInDownLoadService.
        Start.run(5000, () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(apk.length, AppActivity.getDownloadCurrent());
        assertEquals(apk.length, AppActivity.getDownloadTotal());
        // each progress query's cursor was closed
        assertEquals(cursors, DownloadDevice.openCursors());

        assertTrue(Platform.isApkExist("zt2dudu.apk"));
        assertTrue(Platform.installApk("zt2dudu.apk"));
        assertEquals("content://com.quadania.fir.mi.fileprovider/download/zt2dudu.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedDownloadEndsTheProgressPolling() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Platform.downApkURL("https://cos.cloud.example/object?bucket=apps&key=none.apk", "none.apk"));
        Start.run(5000, Platform::isInDownLoadService);
        // Runs the looper for 4 s with a condition that never holds, so the failure has time to
        // land before the first count is taken.
        Start.run(4000, () -> false);
        long polls = progressBroadcasts(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(polls, progressBroadcasts(app));
    }

    private static long progressBroadcasts(Application app) {
        // Counts broadcasts with the progress action, so two counts taken 10 s apart show whether
        // polling still runs.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "eagle.quadania2.down".equals(i.getAction())).count();
    }
}
