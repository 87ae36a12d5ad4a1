/*
 * Static entry points for native code, each routed to AppActivity, the login SDK or an Android
 * service. Most methods only forward their arguments. The rest do their own work: reading the CPU
 * name from /proc/cpuinfo, resolving storage paths, copying an image into the media store, opening
 * URLs, and starting or installing an APK kept under Downloads/zt2download. Results that arrive
 * only after a permission prompt go back through the native methods onImageToAlbumResult and
 * triggerNativeCallback.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class Platform
{
	public static String getCpuInfo()
	{
		return Build.HARDWARE;
	}

	/**
	 * Scans /proc/cpuinfo line by line and stops at the first line containing "Hardware" anywhere
	 * in it, even if no name could be taken from that line. Returns null if there is no such line,
	 * if that line has no colon followed by whitespace, or if opening or reading the file fails.
	 */
	public static String getCpuName()
	{
		try
		{
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			String name = null;
			while (text != null)
			{
				if (text.indexOf("Hardware") > -1)
				{
					// The limit of 2 keeps later colons inside the value: "Hardware\t: abc: x"
					// splits into "Hardware\t" and "abc: x", so the name is "abc: x".
					String[] array = text.split(":\\s+", 2); 
				    if (array.length>1)
				    	name = array[1];
					break;
				}
				text = br.readLine();
			}
			br.close();
			return name;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static boolean setLight(int iLight)
	{
		Log.i("Platform","setLight");
		return AppActivity.setLight(iLight);
	}
	
	public static boolean  isHasRealNameAuth() {
		return AppActivity.isHasRealNameAuth();
	}
	
	public static void realNameAuth() {
		AppActivity.realNameAuth();
	}
	
	public static void initQuadaNia(String appName , String gameId)
	{
		AppActivity.initQuadaNia(appName, gameId);
	}

	public static void countLoginOkQuadaNia(String roleID,String roleName,String roleLevel,String zoneID,String zoneName,int createTime)
	{
		AppActivity.countLoginOkQuadaNia(roleID, roleName,roleLevel,zoneID,zoneName,createTime);
	}
	
	public static void countCreateRoleQuadaNia(String roleID,String roleName,String roleLevel,String zoneID,String zoneName,int createTime)
	{
		AppActivity.countCreateRoleQuadaNia(roleID, roleName,roleLevel,zoneID,zoneName,createTime);
	}
	
	public static void countRoleLevelUpQuadaNia(String roleID,String roleName,String zoneID,String zoneName,String roleLevel,int createTime)
	{
		AppActivity.countRoleLevelUpQuadaNia(roleID, roleName, zoneID, zoneName, roleLevel, createTime);
	}
	
	public static void countStartWithGameId(String gameID,String channelID)
	{
		// The privacy license is shown before the start is counted, and both calls run on every
		// invocation.
		AppActivity.showPrivacyLicense();
		AppActivity.countStartWithGameId(gameID, channelID);
	}
	
	public static void deleteCount()
	{
		AppActivity.deleteCount();
	}
	
	public static void openPrivacyPolicy()
	{
		AppActivity.openPrivacyPolicy();
	}
	
	public static void openUserPolicy()
	{
		AppActivity.openUserPolicy();
	}
	
	public static void countLoginWithOpenId(String openID, String openKey,String platformID,String zoneID)
	{
		AppActivity.countLoginWithOpenId(openID, openKey,platformID,zoneID);
	}
	
	public static void onGAEvent(String eventID, String eventParam,String paramVal,int paramType,int recordSysinfo)
	{
		AppActivity.onGAEvent(eventID, eventParam,paramVal,paramType,recordSysinfo);
	}
	
	public static boolean isHasSwitchAccount(){
		return AppActivity.isHasSwitchAccount();
	}
	
	public static boolean isLogined()
	{
		return AppActivity.isLogined();
	}
	
	public static int getPlatformID()
	{
		return AppActivity.getPlatformID();
	}
	
	public static int getDownloadCurrent()
	{
		return AppActivity.getDownloadCurrent();
	}
	
	public static int getDownloadTotal()
	{
		return AppActivity.getDownloadTotal();
	}
	
	public static boolean isHasUserCenter()
	{
		return AppActivity.isHasUserCenter();
	}
	
	public static String getIMEI()
	{
		return AppActivity.getIMEI();
	}
	
	public static void userCenterQuadaNia()
	{
		AppActivity.userCenterQuadaNia();
	}

	public static void showActivity()
	{
		AppActivity.showActivity();
	}
	
	public static void loginQuadaNia(boolean auto)
	{
		AppActivity.loginQuadaNia(auto);
	}
	
	public static void saveZoneId(String areaid)
	{
	    // Both ids come from the SDK's current user-info map. The callee takes the account id
	    // first, then the game id, then the zone, which is not the order they are read here.
	    String gameid = IZTLibBase.getUserInfo().get("game_id");
	    String uid = IZTLibBase.getUserInfo().get("accid");
	    IZTLibBase.getInstance().saveZoneId(uid, gameid, areaid);
	}
	
	public static void switchAccountQuadaNia()
	{
		AppActivity.switchAccountQuadaNia();
	}
	public static void pay(String zoneId, int price, String productId, String productName, String moneyName, String extra)
	{
		AppActivity.pay(zoneId, price, productId, productName, moneyName, extra);
	}
	
	public static void set_zoneId(String zoneId)
	{
		AppActivity.set_zoneId(zoneId);
	}
	
	public static void set_WritePath(String aPath)
	{
		AppActivity.set_WritePath(aPath);
	}
	
	public static void pushDataCPlusToJava(int aCode, String aStr)
	{
		AppActivity.pushDataCPlusToJava(aCode, aStr);
	}
		
	public static String getLoginUserInfo()
	{
		GiantUserInfo mGiantUserInfo = IZTLibBase.getInstance().getLoginUserInfo();
		String entity = mGiantUserInfo.getEntity();
		String sign = mGiantUserInfo.getSign();
		// Joins the two parts with a semicolon, so entity "E" and sign "S" give "E;S". A null part
		// becomes the text "null" through string concatenation.
		String rtstr = entity + ";" + sign;
		return rtstr;
	}
	
	/**
	 * Maps the keys "DCIM", "PICTURES" and "CACHE" to absolute directory paths, matching
	 * case-sensitively. The first two use the shared public folders and CACHE uses the activity's
	 * external cache folder; any other key, such as "dcim", returns "".
	 */
	public static String getExternalStoragePublicDirectory(String str)
	{
		String sRet = "";
		try{
		if(str.equals("DCIM"))
		{
			sRet = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
		}
		else if(str.equals("PICTURES"))
		{
			sRet = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		}
		else if (str.equals("CACHE"))
		{
			sRet = AppActivity.instance().getExternalCacheDir().getAbsolutePath();

		}
		}
		catch(Exception ex) 
		{
			// A null key or a null cache directory throws inside the try and lands here, so
			// callers get "" instead of an exception.
			sRet = "";
		}
		return sRet;
	}
	
	/**
	 * Declared native, so their bodies live in native code. Calling one before that code is loaded
	 * fails with UnsatisfiedLinkError.
	 */
	public native static String getLuaValue(String key);
	public native static String getLuaValue2(String key, String value);
	public native static String getLuaValue3(String key,String v1,String v2);
	public native static void pushDataJavaToCPlus(int aCode, String aStr);
	public native static void systemInfo(String sdkVersionCode, String sdkVersionName,    String brand, String manufacturer, String model, String device, String product, String board, Boolean isRoot, String cpuType);
	public native static void txerrorcodefromjava(int errorCode);
	public native static void triggerNativeCallback(int callback_id, Object result);
	
	/**
	 * The path scanned when m_msc connects. onMediaScannerConnected reads it at that moment, so it
	 * must be set before connect() is called.
	 */
	static String  m_savedImageURI             = "";
	/**
	 * Built once, when the class is first initialized, from the AppActivity instance that exists
	 * then. Each connection scans m_savedImageURI once and disconnects when the scan completes, so
	 * every later scan needs a new connect().
	 */
	static final MediaScannerConnection m_msc  =
		new MediaScannerConnection(AppActivity.instance(), new MediaScannerConnection.MediaScannerConnectionClient()
		{
			@Override
			public void onMediaScannerConnected()
			{
				m_msc.scanFile(m_savedImageURI, null);
			}
			@Override
			public void onScanCompleted(String path, Uri uri)
			{
				m_msc.disconnect();
			}
		}
	);
	/**
	 * Receives the source path given to moveImageToAlbum, not the media store URI, plus whether
	 * the copy succeeded.
	 */
	private native static void onImageToAlbumResult(String uri, boolean success);
	/**
	 * Asks for write-storage permission first. The copy runs inside the permission callback, so
	 * its result reaches native code later through onImageToAlbumResult rather than as a return
	 * value.
	 */
	public static void moveImageToAlbum(final String path)
	{
		AppActivity.instance().runWithPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new AppActivity.OnPermissionResult() {
			@Override
			public void onResult(String[] failedList)
			{
				try {
					File file = new File(path);
					ContentValues values = new ContentValues();
					// Only the display name is set, so "/a/b/shot.png" becomes a media store image
					// named "shot.png".
					values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
					
					ContentResolver resolver = AppActivity.instance().getContentResolver();
					Uri uriDst = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Log.i("Platform", "move image to album " + path + " -> " + uriDst.toString());

					// Copies in 1 MiB chunks; read returns -1 at end of file, which ends the loop.
					byte[] buf = new byte[1024 * 1024];
					int len = 0;
					FileInputStream in = null;
					OutputStream out = null;
					try {
						in = new FileInputStream(path);
						out = resolver.openOutputStream(uriDst);
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						// Both streams are closed even when the copy throws. That exception then
						// reaches the outer catch, which reports false.
						if(in != null) in.close();
						if(out != null) out.close();
					}
					values.clear();
					onImageToAlbumResult(path, true);
				} catch (Exception e) {
					Log.e("Platform", "failed to move image to album", e);
					onImageToAlbumResult(path, false);
				}
			}
		}	);
	}

	/**
	 * Returns true only when an installed activity can handle the view intent and was started. An
	 * unresolvable URL or any exception gives false.
	 */
	public static boolean openURL(String url)
	{
		boolean result = false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Checking resolveActivity first avoids the ActivityNotFoundException that
			// startActivity throws when nothing handles the URI.
			if (intent.resolveActivity(AppActivity.instance().getPackageManager()) != null) {
				AppActivity.instance().startActivity(intent);
				result = true;
			}
		}catch (Exception e) {
			Log.e("Platform", "failed to open url", e);
		}
		return result;
	}
	
	/**
	 * True means only that startService did not throw; this method reports neither progress nor
	 * completion.
	 */
	public static boolean downApkURL(String downUrl, String apkname)
	{
		boolean result = false;
		try {
			Intent downloadIntent = new Intent(AppActivity.instance(), DownloadRecommdAppService.class);
			downloadIntent.putExtra("download_url", downUrl);
			// The APK name travels under the extra key "zt2download.apk" and the URL under
			// "download_url", so the service must read these same keys.
			downloadIntent.putExtra("zt2download.apk", apkname);
			AppActivity.instance().startService(downloadIntent);
			result = true;
		}catch (Exception e) {
			Log.e("Platform", "failed to download apk url", e);
		}
		return result;
	}
	
	public static boolean isApkExist(String apkname)
	{

		// Builds <public Downloads>/zt2download/<apkname>, the same path installApk opens. Returns
		// true only for an existing regular file, so a directory with that name gives false.
		String apkFilePath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())
				.append(File.separator).append("zt2download").append(File.separator).append(apkname).toString();
		File apkFile = new File(apkFilePath);
		return apkFile.exists() && apkFile.isFile();
	}
	
	public static boolean isInDownLoadService()
	{
		return AppActivity.instance().isInDownLoadService();		
	}
		
	public static boolean installApk(String apkname)
	{
		String apkFilePath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).append(File.separator)
				.append("zt2download").append(File.separator).append(apkname).toString();
		File apkFile = new File(apkFilePath);

		Intent install = new Intent(Intent.ACTION_VIEW);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The file is passed as the URI from ImageCrop.getUriFromProvider, and
		// FLAG_GRANT_READ_URI_PERMISSION lets the receiving activity read it.
		install.setDataAndType(ImageCrop.getUriFromProvider(apkFile),
				"application/vnd.android.package-archive");
		AppActivity.instance().startActivity(install);

		// Returns true whenever startActivity returns. Exceptions from building the URI or
		// starting the activity propagate to the caller.
		return true;
	}
	
	
	public static String createUUID()
	{
		UUID uid = UUID.randomUUID();
		return uid.toString();
	}
	
	public static String getAndroidAppid()
	{
		return AppActivity.instance().getAndroidAppid();		
	}
	
	public static void openYSDKBBS()
	{
		AppActivity.openYSDKBBS();		
	}
	
	public static float getSafeArea()
	{
		return AppActivity.instance().getSafeArea();
	}
	
	/**
	 * Requests microphone permission, then calls triggerNativeCallback with the same cbid and the
	 * failedList array from the permission callback, so native code can match the reply to its
	 * request by that id.
	 */
	public static void runWithRecordPermission(final int cbid)
	{
		Log.d("Platform", "runWithRecordPermission : " + cbid);
		AppActivity.instance().runWithPermissions(new String[] {Manifest.permission.RECORD_AUDIO},
			new AppActivity.OnPermissionResult() {
				@Override
				public void onResult(String[] failedList)
				{
					triggerNativeCallback(cbid, failedList);
				}
			});
	}
	
	public static boolean copyToPasteboard(String text)
	{
		boolean result = false;
		try
		{
			ClipboardManager cm = (ClipboardManager) AppActivity.instance().getSystemService(AppActivity.instance().CLIPBOARD_SERVICE);
			// The clip carries the text with an empty label. Any failure leaves result false
			// instead of throwing.
			ClipData mClipData = ClipData.newPlainText("", text);
			cm.setPrimaryClip(mClipData);  
			result = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	
}
