/*
 * Handles photo picking, camera capture, square cropping and QR scanning for the activity set in
 * init. Results go to native code through onImageSaved and onScanFinish. Capture and gallery picks
 * both lead to startPhotoZoom, which asks a crop activity to write a 600x600 image to imgUri. The
 * activity must forward results to onActivityResult, which then delivers the file path. All state
 * lives in static fields shared by every call, so init must run before any other entry point.
 * Camera and scan requests first pass the activity's permission check and continue only when no
 * permission is reported failed.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.example.qr_codescan.MipcaActivityCapture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageCrop {
	public static final int NONE = 0;
	/**
	 * PHOTOHRAPH, PHOTOZOOM, PHOTORESOULT and SCANNIN_GREQUEST_CODE are request codes given to
	 * startActivityForResult and matched in onActivityResult.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final int SCANNIN_GREQUEST_CODE = 4;// 扫描
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int REQUEST_CAMERA_PERMISSION=814615;
	private static ImageCrop instance = null;
	private static AppActivity activity = null;
	private static String TAG = "ImageCrop";
	private static String savePath = "";
	private static String photoName = "";
	/**
	 * Target of the current capture or crop. openCamera2 and startPhotoZoom set it, and
	 * onActivityResult reads it back.
	 */
	private static Uri imgUri = null;
	
	/**
	 * Creates the shared object on first call. The static methods depend only on the static
	 * fields, not on this object.
	 */
	public static ImageCrop getInstance() {
		if (ImageCrop.instance == null) {
			instance = new ImageCrop();
		}
		return ImageCrop.instance;
	}

	public void init(AppActivity activity) {
		ImageCrop.activity = activity;
		File imageDir;
		// From Android 11 (R) on, crops go to the public Pictures directory through MediaStore;
		// earlier versions use the app's external cache.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		else {
			imageDir = activity.getExternalCacheDir();
		}
		savePath = imageDir.getAbsolutePath();
		Log.i(TAG, "***** ImageCrop.savePath:" + savePath);
	}

	public static void openPhoto() {
		// The gallery result returns as PHOTOZOOM, and its data URI is cropped directly.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		activity.startActivityForResult(intent, PHOTOZOOM);
	}

	public static Uri getUriFromProvider(File file) {
		Uri ret;
		//android 7.0以上拍照启动系统相机，解决方案：由于应用与相机不在同一进程，不能使用file://的方式访问。
		//改用FileProvider方案：
		//->思路：将路径为file://的Uri转换为content://的形式来访问

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			// The authority is the package name plus ".fileprovider" and must match the provider
			// declared for the app.
			ret = FileProvider.getUriForFile(activity,activity.getPackageName()+".fileprovider",file);
		}
		else{
			ret = Uri.fromFile(file);
		}
		return ret;
	}
	public static void openCamera() {
		activity.runWithPermissions(new String[]{Manifest.permission.CAMERA}, new AppActivity.OnPermissionResult() {
			@Override
			public void onResult(String[] failedList) {
				// Capture starts only when failedList is null; otherwise the request ends here.
				if(failedList==null)
					openCamera2();
			}
		});
	}
	/**
	 * Uses the same camera-permission gate as openCamera, then passes the four role fields to
	 * AppActivity.report2.
	 */
	public static void report(final String zoneid,final String zonename,final  String roleid,final  String rolename) {
		activity.runWithPermissions(new String[]{Manifest.permission.CAMERA}, new AppActivity.OnPermissionResult() {
			@Override
			public void onResult(String[] failedList) {
				if(failedList==null)
					AppActivity.report2(zoneid, zonename, roleid, rolename);
			}
		});
	}

	public static void openCamera2() {
		try {
			File file = activity.getExternalCacheDir();
			if(!file.exists()) {
				file.mkdirs();
			}
		
			// A fixed name means each capture overwrites the previous temporary photo.
			photoName = "photo_temp.jpg";
			File file2 = new File(file, photoName);
			imgUri = getUriFromProvider(file2);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			// Lets the camera app write to the content URI built above.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(intent, PHOTOHRAPH);
	
		} catch (Exception e) {
			Log.e(TAG, "openCamera error!", e);
		}
	}

	public static void scanQRCode() {
		activity.runWithPermissions(new String[]{Manifest.permission.CAMERA}, new AppActivity.OnPermissionResult() {
			@Override
			public void onResult(String[] failedList) {
				if(failedList==null) {
					Intent intent = new Intent();
					intent.setClass(activity, MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code, and imgUri is left as it was.
		if(resultCode != Activity.RESULT_CANCELED) 
		{
			Log.i(TAG, "onActivityResult " + resultCode);
			if (requestCode == PHOTOHRAPH) {
				if(imgUri == null) {
					Log.e(TAG, "PHOTOHRAPH imgUri is null");
					return;
				}
				// The captured photo goes to cropping, which then points imgUri at the crop
				// output.
				startPhotoZoom(imgUri);
			}
	
			if (requestCode == PHOTOZOOM) {
				if(data == null) {
					Log.e(TAG, "data is null");
					return;
				}
				if(data.getData() == null) {
					Log.e(TAG, "data.getData() is null");
					return;
				}
				startPhotoZoom(data.getData());
			}
			if (requestCode == PHOTORESOULT) {
				try{
				Log.i(TAG, "onActivityResult image crop");
				Log.i(TAG, "onImageSaved " + imgUri.toString());
				// From R on, the crop output is a MediaStore entry. It is copied to a temp file in
				// the cache directory, the entry is deleted, and imgUri becomes that file, so
				// getPath below yields a real file path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					InputStream is = null;
					FileOutputStream os = null;
					try {
						File tempFilePath = File.createTempFile("crop", ".jpg", activity.getCacheDir());
						is = activity.getContentResolver().openInputStream(imgUri);
						os = new FileOutputStream(tempFilePath);
						byte buf[] = new byte[4096];
						int len;
						while ((len = is.read(buf)) > 0) {
							os.write(buf, 0, len);
						}
						os.flush();
						activity.getContentResolver().delete(imgUri, null, null);
						imgUri = Uri.fromFile(tempFilePath);
					} finally {
						if (is != null) is.close();
						if (os != null) os.close();
					}
				}
				// deleteOnExit only schedules removal for a normal VM exit, so the file stays
				// available after onImageSaved returns.
				File imgFile = new File(imgUri.getPath());
				if (imgFile.exists()) {
					onImageSaved(imgUri.getPath());
					imgFile.deleteOnExit();
				}}
				catch (Exception e)
				{
					Log.e(TAG, "ImageCrop callback failed", e);
				}
			}

			if(requestCode == SCANNIN_GREQUEST_CODE) {
				
				 // The scanner activity returns its decoded text under the "result" extra.
				 String result = data.getExtras().getString("result");
				 Log.e(TAG, "onActivityResult result is " + result);
				 onScanFinish(result);
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		try{
		Log.i(TAG, "startPhotoZoom " + uri.toString());
		// A millisecond timestamp gives each crop its own output file name.
		photoName = System.currentTimeMillis() + ".jpg";
		File targetFile = new File(savePath, photoName);
		imgUri = Uri.fromFile(targetFile);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			ContentValues cv = new ContentValues();
			cv.put(MediaStore.MediaColumns.DATA, targetFile.getAbsolutePath());
			cv.put(MediaStore.MediaColumns.DISPLAY_NAME, photoName);
			cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			// From R on, the output becomes a new MediaStore image row, with the DATA column
			// naming the same target path.
			imgUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		}
		
		Log.i(TAG, "startPhotoZoom target uri : " + imgUri.toString());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
	
		// Requests a 1:1 region scaled to 600x600 and written to imgUri, rather than returned
		// inside the result intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", false);
		intent.putExtra("circleCrop", false);
	
		intent.putExtra(MediaStore.EXTRA_OUTPUT,imgUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, PHOTORESOULT);
		}
		catch (Exception e){
			Log.e(TAG, "startPhotoZoom error!", e);
		}
	}

	/**
	 * Returns null when the URI cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			Log.i(TAG, "decodeUriAsBitmap " + uri.toString());
			bitmap = BitmapFactory.decodeStream(activity.getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Implemented in native code; it receives the file path of the cropped image.
	 */
	public native static void onImageSaved(String path);
	public native static void onScanFinish(String result);
}
