/*
 * Uploads two files from Lua through QCloudUtil and waits until both success callbacks arrive. It
 * then checks each reported URL, the full-size progress report and the bytes kept in the
 * replacement server's cloud storage. A third upload with an empty sign must fail through the
 * failure callback and store nothing.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.cocos2dx.lib.natives.EngineNatives;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import replacement.ReplacementServer;
import start.Start;

/** jobs.md A19: a file uploaded from Lua to the cloud object store. */
public class QCloudUtilTest extends GameShell {

    @Test
    public void fileIsUploadedWithProgressAndItsUrlReachesTheGame() throws Exception {
        start();
        byte[] data = new byte[30000];
        // The seeded 30000 random bytes make the full progress pair read 30000 of 30000.
        new Random(3).nextBytes(data);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        Files.write(file.toPath(), data);

        File other = new File(file.getParent(), "back.png");
        Files.write(other.toPath(), new byte[]{1, 2, 3});

        QCloudUtil.uploadFile(file.getPath(), "sign-from-game-server", "avatars", "u/7/head.png", "1");
        QCloudUtil.uploadFile(other.getPath(), "sign-from-game-server", "avatars", "u/7/back.png", "1");
        // Both uploads may run at once, so the test waits for two success calls before reading the
        // list. The asserts then expect them in the order the uploads were started.
        Start.run(10000, () -> EngineNatives.calls("QCloudUtil.uploadSucceed").size() == 2);
        List<EngineNatives.Call> succeeded = EngineNatives.calls("QCloudUtil.uploadSucceed");
        assertEquals("https://cos.cloud.example/object?bucket=avatars&key=u/7/head.png", succeeded.get(0).args.get(0));
        assertEquals("https://cos.cloud.example/object?bucket=avatars&key=u/7/back.png", succeeded.get(1).args.get(0));
        List<EngineNatives.Call> progress = EngineNatives.calls("QCloudUtil.uploadProgress");
        // The progress call before the last must be the head file's completed report, with current
        // and total both 30000.
        assertEquals("[30000, 30000]", progress.get(progress.size() - 2).args.toString());
        assertArrayEquals(data, Files.readAllBytes(new File(ReplacementServer.get().storage("cloud"), "avatars/u/7/head.png").toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(ReplacementServer.get().storage("cloud"), "avatars/u/7/back.png").toPath()));

        QCloudUtil.uploadFile(file.getPath(), "", "avatars", "u/8/head.png", "1");
        // An empty sign fails with -96, and the object must not appear in storage.
        assertEquals("[-96, no sign]", call("QCloudUtil.uploadFailed").args.toString());
        assertFalse(new File(ReplacementServer.get().storage("cloud"), "avatars/u/8/head.png").exists());
    }
}
