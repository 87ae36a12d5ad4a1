/*
 * onCreate builds the screen in code: a black background, a green square guide frame at the centre
 * and a hint text under it, with no camera view on screen. onResume opens the camera and sends its
 * preview to an off-screen texture, with this activity as the frame callback. onPause undoes those
 * steps in reverse, so the camera is held only while the activity is in front. Each frame is
 * decoded whole, not just the part inside the guide frame.
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a QR code with the camera: each preview frame (YUV) is decoded with ZXing until one holds a code, then
 * the activity finishes with RESULT_OK and the code's text in the extra "result". Back cancels.
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback {
	private static final String TAG = "MipcaActivityCapture";

	/**
	 * One reader is shared by every frame and reset after each decode attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private SurfaceTexture preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		// Side of the guide frame in pixels: 240 dp scaled by density, e.g. 240 × 3.0 = 720 px on
		// a density-3 screen.
		int side = (int) (240 * getResources().getDisplayMetrics().density);
		View frame = new View(this);
		GradientDrawable border = new GradientDrawable();
		// The border is a sixtieth of the side: 720 / 60 = 12 px.
		border.setStroke(side / 60, Color.GREEN);
		frame.setBackground(border);
		root.addView(frame, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
		TextView hint = new TextView(this);
		// Hint text: place the QR code inside the frame to scan it automatically.
		hint.setText("将二维码放入框内，即可自动扫描");
		hint.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		hintParams.topMargin = side + side / 4; // just below the frame
		root.addView(hint, hintParams);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			// The preview needs a target before it starts; this texture is never drawn, so frames
			// reach only the callback.
			preview = new SurfaceTexture(0);
			camera.setPreviewTexture(preview);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera failed", e);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared first so no frame reaches onPreviewFrame once the camera is
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			preview.release();
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The crop is the whole preview; in the camera's default NV21 format the first width ×
		// height bytes are the luminance plane that PlanarYUVLuminanceSource reads.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Log.i(TAG, "scanned " + result.getBarcodeFormat() + ": " + result.getText());
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			// Clears the reader's state so the next frame starts afresh, whether or not this one
			// decoded.
			reader.reset();
		}
	}
}
