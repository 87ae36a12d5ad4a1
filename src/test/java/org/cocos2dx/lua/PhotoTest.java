/*
 * Plays the gallery, camera, crop app and QR scanner around ImageCrop and Platform. Each test
 * starts the game, reads the intent the code started for a result, and feeds back the result that
 * app would return. It then waits for the engine call that carries the outcome to Lua. Both the
 * gallery and camera paths must lead to a crop request. The scan test runs the real capture
 * activity against a bitmap on the camera device, and the album test covers a present and a
 * missing file.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.cocos2dx.lib.natives.EngineNatives;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import device.CameraDevice;
import device.MediaStoreDevice;
import replacement.ReplacementServer;
import start.Start;

/** jobs.md A9, A10, A11: photo from the gallery or camera cropped, QR code scanned, image saved to the album. */
public class PhotoTest extends GameShell {

    /**
     * Runs after GameShell's reset, so each test has the media store device and already holds both
     * the camera and storage-write permissions.
     */
    @Before
    public void phone() {
        MediaStoreDevice.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void photoFromTheGalleryOrCameraIsCroppedAndReachesTheGame() throws Exception {
        AppActivity activity = start();
        ContentResolver resolver = activity.getContentResolver();
        ImageCrop.openPhoto();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked URI must be passed on unchanged as the data of the crop request that follows.
        assertEquals(picked, shadowOf(activity).getNextStartedActivityForResult().intent.getData());

        ImageCrop.openCamera();
        // the camera app takes the photo into the file it was given
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera request carries the output URI, and the test writes the photo bytes there as
        // the camera app would.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = resolver.openOutputStream(photo)) {
            out.write("photo".getBytes());
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // the crop app reads the photo and writes its 600x600 square where it is told
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request asks for a 600-pixel output edge.
        assertEquals(600, crop.intent.getIntExtra("outputX", 0));
        // Reading the crop input back as the camera bytes shows that the crop is fed the camera's
        // output file.
        try (InputStream in = resolver.openInputStream(crop.intent.getData())) {
            assertEquals("photo", new String(ReplacementServer.readAll(in)));
        }
        try (OutputStream out = resolver.openOutputStream(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("cropped".getBytes());
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The engine gets a file path, and that file must hold what the crop wrote.
        String saved = (String) call("ImageCrop.onImageSaved").args.get(0);
        assertEquals("cropped", new String(Files.readAllBytes(new File(saved).toPath())));
    }

    @Test
    public void qrCodeBeforeTheCameraReachesTheGame() throws Exception {
        AppActivity activity = start();
        // The UTF-8 hint keeps the non-ASCII name intact through encoding and decoding.
        BitMatrix code = new QRCodeWriter().encode("https://game.example/invite?code=7&name=战友", BarcodeFormat.QR_CODE,
                240, 240, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap scene = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Each set module becomes an opaque black pixel and every other module opaque
                // white.
                scene.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        CameraDevice.show(scene);
        ImageCrop.scanQRCode();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
        // The scanner finishes itself after decoding, and its result code and intent are then
        // replayed into the game activity.
        Start.run(5000, scanner::isFinishing);
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("https://game.example/invite?code=7&name=战友", call("ImageCrop.onScanFinish").args.get(0));
    }

    @Test
    public void imageIsCopiedToTheAlbumAndAMissingOneFails() throws Exception {
        start();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.write(image.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        Platform.moveImageToAlbum(image.getPath());
        // The callback's arguments are the source path and a success flag.
        assertEquals("[" + image.getPath() + ", true]", call("Platform.onImageToAlbumResult").args.toString());
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
        assertArrayEquals("picture".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(album.toPath()));

        // Without this clear, call() would find the earlier success at once and not wait for the
        // failure callback.
        EngineNatives.clear();
        Platform.moveImageToAlbum(image.getPath() + ".gone");
        assertEquals("[" + image.getPath() + ".gone, false]", call("Platform.onImageToAlbumResult").args.toString());
    }
}
