/*
 * Tests that the video player reads an MP4's picture size and length, draws onto the engine's
 * texture once it plays, and obeys the app's pause and restart only for a video that was playing.
 * The test builds a tiny MP4 in the cache directory from nested boxes, opens it as player 7, then
 * runs the main looper through Start.run until a frame is rendered.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.cocos2dx.lib.natives.EngineNatives;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import start.Start;

/** jobs.md A18: a video the engine plays onto its GL texture. */
public class VideoPlayerImplTest extends GameShell {

    /**
     * Each box is a big-endian 4-byte size, a 4-byte type, then its parts. The size counts the
     * 8-byte header, so box("ftyp", "isom") is 12 bytes.
     */
    private static byte[] box(String type, byte[]... parts) {
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        ByteBuffer box = ByteBuffer.allocate(size).putInt(size).put(type.getBytes());
        for (byte[] part : parts) {
            box.put(part);
        }
        return box.array();
    }

    @Test
    public void videoPlaysOntoTheTextureUntilItsEnd() throws Exception {
        start();
        // an MP4 file of 2 s (timescale 1000) whose picture is 320x180
        byte[] movie = box("mvhd", ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(2000).array());
        // In the 84-byte tkhd body, width and height sit at offsets 76 and 80 as 16.16 fixed
        // point, so 320 << 16 reads as 320.0.
        byte[] track = box("tkhd", ByteBuffer.allocate(84).position(76).putInt(320 << 16).putInt(180 << 16).array());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "intro.mp4");
        // The file is zero-padded to 4096 bytes after the moov box.
        Files.write(file.toPath(), ByteBuffer.allocate(4096).put(box("ftyp", "isom".getBytes())).put(box("moov", movie, box("trak", track))).array());

        VideoPlayerImpl player = VideoPlayerImpl.create(7L);
        assertTrue(player.setURL(file.getPath()));
        assertEquals(320, player.width());
        assertEquals(180, player.height());
        assertEquals(2f, player.length(), 0.001f);
        // The texture name is the second argument of the recorded initializeTexture call, and it
        // must be positive.
        Object texture = call("VideoPlayerImpl.initializeTexture").args.get(1);
        assertTrue((Integer) texture > 0);

        player.play();
        // Each 10 ms looper tick calls update(), for at most 1000 ms, until a renderToTexture call
        // has been recorded.
        Start.run(1000, () -> {
            player.update();
            return !EngineNatives.calls("VideoPlayerImpl.renderToTexture").isEmpty();
        });
        assertEquals("[7, " + texture + "]", call("VideoPlayerImpl.renderToTexture").args.toString());
        // the app's pause and restart pause and resume a playing video
        VideoPlayerImpl.onPause();
        assertFalse(playing(player));
        VideoPlayerImpl.onRestart();
        assertTrue(playing(player));
        assertEquals("[7]", call("VideoPlayerImpl.onFinish").args.toString());

        // a restart starts neither the video that has ended nor one never started
        VideoPlayerImpl idle = VideoPlayerImpl.create(8L);
        assertTrue(idle.setURL(file.getPath()));
        VideoPlayerImpl.onPause();
        VideoPlayerImpl.onRestart();
        // Player 7 has already reported onFinish and player 8 was never played, so neither may
        // resume.
        assertFalse(playing(player));
        assertFalse(playing(idle));
        idle.dispose();
        player.dispose();
    }

    private static boolean playing(VideoPlayerImpl player) {
        return ((MediaPlayer) ReflectionHelpers.getField(player, "m_mediaPlayer")).isPlaying();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoPlaysOntoTheTextureUnderTheStartsGraphics() throws Exception {
        // Runs the same steps under native graphics.
        videoPlaysOntoTheTextureUntilItsEnd();
    }
}
