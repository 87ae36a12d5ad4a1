/*
 * Stand-in for the phone's video decoder under Robolectric (a device): Robolectric's MediaPlayer shadow, which here
 * also plays an MP4 file: its length and picture size come from the file's movie and track headers (mvhd, tkhd),
 * and while it plays a frame reaches the output SurfaceTexture every 40 ms, as the decoder's frames do (the
 * texture's frame listener hears of each). The output is found by the name that a Surface keeps of its texture, in
 * either graphics mode (Texture, the textures' native side, keeps each by its name). Other files play as
 * Robolectric's shadow and VoiceDevice say. Listed, with VideoDevice$Texture, in
 * src/test/resources/robolectric.properties.
 */
package device;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaPlayer.class)
public class VideoDevice extends ShadowMediaPlayer {
    private static final int FRAME_MS = 40;

    /** Each SurfaceTexture made, by its name (toString), which a Surface made of it keeps as mName. */
    private static final Map<String, WeakReference<SurfaceTexture>> textures =
            Collections.synchronizedMap(new HashMap<String, WeakReference<SurfaceTexture>>());

    private WeakReference<SurfaceTexture> output;

    /** An MP4 file's length and picture size. */
    static final class Video extends MediaInfo {
        final int width;
        final int height;

        Video(int duration, int width, int height) {
            super(duration, 0);
            this.width = width;
            this.height = height;
            for (int at = 0; at < duration; at += FRAME_MS) {
                scheduleEventAtOffset(at, (player, shadow) -> ((VideoDevice) shadow).frame());
            }
        }
    }

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri) throws IOException {
        Video video = uri.getPath() == null ? null : read(uri.getPath());
        if (video != null) {
            addMediaInfo(DataSource.toDataSource(context, uri), video);
        }
        super.setDataSource(context, uri);
    }

    @Override
    @Implementation
    protected void prepare() {
        super.prepare();
        if (getMediaInfo() instanceof Video) {
            ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "videoWidth", ((Video) getMediaInfo()).width);
            ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "videoHeight", ((Video) getMediaInfo()).height);
        }
    }

    @Implementation
    protected void setSurface(Surface surface) {
        output = surface == null ? null : textures.get(ReflectionHelpers.<String>getField(surface, "mName"));
    }

    private void frame() {
        if (output != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, output));
        }
    }

    /** The SurfaceTexture's native side: keeps each texture made by its name, for the player to find. */
    @Implements(SurfaceTexture.class)
    public static class Texture extends ShadowSurfaceTexture {
        @Implementation
        protected void nativeInit(boolean isDetached, int texName, boolean singleBufferMode, WeakReference<SurfaceTexture> self) {
            textures.put(self.get().toString(), self);
        }
    }

    /** The MP4 headers of the file, or null when it is no MP4. */
    private static Video read(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long[] found = new long[3];
            boxes(file, 0, file.length(), found);
            return found[0] > 0 ? new Video((int) (found[1] * 1000 / found[0]), (int) (found[2] >> 32), (int) found[2]) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Walks the boxes in [from, to): found = {timescale, duration, width << 32 | height}. */
    private static void boxes(RandomAccessFile file, long from, long to, long[] found) throws IOException {
        while (from + 8 <= to) {
            file.seek(from);
            long size = file.readInt() & 0xFFFFFFFFL;
            String type = new String(new byte[]{file.readByte(), file.readByte(), file.readByte(), file.readByte()}, "ISO-8859-1");
            long body = from + 8;
            if (size == 1) {
                size = file.readLong();
                body += 8;
            }
            if (size < 8 || from + size > to) {
                return;
            }
            if (type.equals("moov") || type.equals("trak")) {
                boxes(file, body, from + size, found);
            } else if (type.equals("mvhd")) {
                boolean v1 = file.readInt() >>> 24 == 1;
                file.skipBytes(v1 ? 16 : 8);
                found[0] = file.readInt() & 0xFFFFFFFFL;
                found[1] = v1 ? file.readLong() : file.readInt() & 0xFFFFFFFFL;
            } else if (type.equals("tkhd")) {
                boolean v1 = file.readInt() >>> 24 == 1;
                file.skipBytes((v1 ? 32 : 20) + 52);
                long width = (file.readInt() & 0xFFFFFFFFL) >> 16;
                long height = (file.readInt() & 0xFFFFFFFFL) >> 16;
                if (width > 0 && found[2] == 0) {
                    found[2] = width << 32 | height;
                }
            }
            from += size;
        }
    }
}
