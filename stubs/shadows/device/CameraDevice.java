/*
 * Stand-in for the phone's camera under Robolectric (a device): Robolectric's Camera shadow, whose preview
 * delivers, while it runs, a frame every 100 ms to the preview callback on the main looper: the scene in front
 * of the lens (show(bitmap), nothing but grey at first) fitted to the preview size, as NV21 (yuv420sp) luminance.
 * Listed in src/test/resources/robolectric.properties.
 */
package device;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    private static volatile Bitmap scene;

    private final Handler main = new Handler(Looper.getMainLooper());

    /** Puts the picture in front of the lens. */
    public static void show(Bitmap picture) {
        scene = picture;
    }

    @Resetter
    public static void reset() {
        scene = null;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPreviewing() && !isReleased()) {
                    invokePreviewCallback(frame());
                    main.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    private byte[] frame() {
        Camera.Size size = getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Bitmap picture = scene;
        if (picture != null) {
            int pw = picture.getWidth();
            int ph = picture.getHeight();
            int[] pixels = new int[pw * ph];
            picture.getPixels(pixels, 0, pw, 0, 0, pw, ph);
            float scale = Math.max((float) pw / w, (float) ph / h);
            for (int y = 0; y < h; y++) {
                int py = Math.min(ph - 1, Math.max(0, (int) ((y - h / 2) * scale) + ph / 2));
                for (int x = 0; x < w; x++) {
                    int px = Math.min(pw - 1, Math.max(0, (int) ((x - w / 2) * scale) + pw / 2));
                    int c = pixels[py * pw + px];
                    nv21[y * w + x] = (byte) ((299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000);
                }
            }
        }
        return nv21;
    }
}
