/*
 * Runs as a started service that downloads an APK with the system DownloadManager and opens the
 * installer when the download succeeds. onStartCommand reads the URL and file-name extras,
 * registers a single completion receiver, and starts a thread. That thread enqueues the request
 * into a folder under the public Downloads directory and stores the download id in shared
 * preferences. A poller then broadcasts bytes done and the total every 2 seconds until they match
 * or the download fails. On success the receiver resets the stored id, launches the installer and
 * stops the service, whose onDestroy unregisters the receiver.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;

// 推荐应用下载类
public class DownloadRecommdAppService extends Service{
	
	/**
	 * Extra key for the download URL. The target file name is read under DOWNLOAD_FILE_NAME used
	 * as a key.
	 */
	public static final String DOWNLOAD_URL = "download_url";
	
	public static final String DOWNLOAD_FOLDER_NAME = "zt2download"; // 下载文件默认目录
	public static final String DOWNLOAD_FILE_NAME = "zt2download.apk"; // 下载默认文件名
	private String FinalApkName = "";
	private DownloadCompleteReceiver completeReceiver = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null) {
			// Precondition: the start intent carries extras holding the URL under DOWNLOAD_URL and
			// the file name under DOWNLOAD_FILE_NAME.
			String downloadUrl = intent.getExtras().getString(DOWNLOAD_URL);
			String apkname = intent.getExtras().getString(DOWNLOAD_FILE_NAME);
			if(downloadUrl != null) {
				// one receiver serves every download of this service, until it is destroyed
				if (completeReceiver == null) {
					completeReceiver = new DownloadCompleteReceiver();
					registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); 
				}
				// Enqueueing runs off the main thread. An intent without a URL starts no download.
				new Thread(new DownloadRunable(downloadUrl, apkname)).start();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (completeReceiver != null) {
			// Matches the single registration made in onStartCommand.
			unregisterReceiver(completeReceiver);
		}
		super.onDestroy();
	}
	
	
	/****************************************************************
	 * 下载线程
	 */
	class DownloadRunable implements Runnable {
		
		private String mDownloadUrl;
		private String mDownloadName;
		
		public DownloadRunable(String url, String apkname) {
			this.mDownloadUrl = url;
			this.mDownloadName = apkname;
		}
		
		@Override
		public void run() {
			startDownload();
		}
		
		// 开始下载具体逻辑
		@SuppressLint("NewApi") 
		private void startDownload() {
			
			// The folder is created first because the request's destination below points inside
			// it.
			File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_FOLDER_NAME);
			if (!folder.exists() || !folder.isDirectory()) {
				folder.mkdirs();
			}
			
			DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE); 
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownloadUrl));
			request.setMimeType("application/vnd.android.package-archive");
			// 设置下载后文件存放的位置
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + File.separator + mDownloadName);
			request.setTitle("下载征途2手游...");
			// 在系统下载界面中可见
			request.setVisibleInDownloadsUi(true);
			// The returned id is how both the progress poller and the completion receiver find
			// this download.
			long downloadId = manager.enqueue(request);
			// Only the latest id is kept: a later download overwrites it, and a successful
			// completion resets it to 0.
			SharedPreferences downloadids = getSharedPreferences("downloadidset", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = downloadids.edit();
			editor.putLong("downloadid", downloadId);
			editor.commit();
			// The first poll runs on a new thread; later polls are posted to the handler.
			new Thread(new ProgressRunable(downloadId)).start();
		}
	}
	
	
	
	/*******************************************************************
	 * 下载进度检查线程
	 */
	class ProgressRunable implements Runnable {
	    
		private long downloadId;
	    
		public ProgressRunable(long id){
	        this.downloadId = id;
	    }
		 
	    @Override
	    public void run() {
	        boolean isfinish = checkProgress(); 
	        if(!isfinish){
	            // Reposts itself 2000 ms later until checkProgress reports done. A missing row
	            // also ends polling, because isfinish starts true.
	            handler.postDelayed(this, 2000);
	        }
	    }
	    /*******************
	     * 监测下载进度
	     */
	    private boolean checkProgress() {
	        DownloadManager dl = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
	        Cursor cursor = dl.query(query); // query从数据库中取数据，是一个cursor
	        boolean isfinish = true;
	        
	        if (cursor.moveToFirst()) {
	            int currentInt = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
	            int totalInt = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	        	Intent intent = new Intent();
	        	intent.setAction("eagle.quadania2.down");
	        	intent.putExtra("current", currentInt);
	        	// Progress goes out as a broadcast with the "current" and "toatl" extras, and
	        	// listeners must read those exact keys.
	        	intent.putExtra("toatl", totalInt);
	        	sendBroadcast(intent);
	        	// a failed download ends polling too: its bytes will not reach the total
	        	if (currentInt == totalInt || cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
	                // Drops any pending repost of this runnable so that polling stops.
	                handler.removeCallbacks(this);
	        	} else {
	                isfinish = false;
	        	}
	        }
	        cursor.close();
				
	        return isfinish;
	    }
	}
	
	/**********************************************************************
	 * 广播接收器
	 */
	// 广播监听下载的各个状态  
	class DownloadCompleteReceiver extends BroadcastReceiver {  
	      
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        // Holds -1 when the broadcast carries no download id.
	        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
	        if (intent.getAction() == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {  
	          checkStatus(context, completeDownloadId);
	        }  
	    }  
	    
	    // 检查此下载的当前状态  
	    private void checkStatus(Context context, Long completeDownloadId) {
	    	
			// Looks the finished download up by id. Only STATUS_SUCCESSFUL acts; every other
			// status leaves the stored id and the service as they are.
			DownloadManager mManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	        DownloadManager.Query query = new DownloadManager.Query();  
	        query.setFilterById(completeDownloadId);
	        Cursor c = mManager.query(query);  
	        
	        if(c.moveToFirst()) {
	            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));  
	            switch (status) {  
	            case DownloadManager.STATUS_PAUSED:  
	                break;  
	            case DownloadManager.STATUS_PENDING:  
	                break;  
	            case DownloadManager.STATUS_RUNNING:  
	                break;  
	            case DownloadManager.STATUS_SUCCESSFUL:  
	                // 下载完成安装APK  
	                Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
	                
	                // 清除本地储存
	                SharedPreferences downloadids = getSharedPreferences("downloadidset", Context.MODE_PRIVATE);
	        	    SharedPreferences.Editor editor = downloadids.edit();
	        		editor.putLong("downloadid", 0);
	        		editor.commit();
	                // The installer receives the content URI from DownloadManager rather than a
	                // file path.
	                Uri downloadUri = mManager.getUriForDownloadedFile(completeDownloadId);
	                installApk(context, downloadUri);
	                // Stopping the service runs onDestroy, which unregisters this receiver.
	                stopSelf();
	                break;  
	            case DownloadManager.STATUS_FAILED:  
	                break;  
	            }  
	        }  
	        c.close();  
	    } 

	    // 下载到本地后执行安装
	    private void installApk(Context context, Uri downloadApkUri) {
	    	
			Intent openAPK = new Intent(Intent.ACTION_VIEW);
			// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
			openAPK.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openAPK.setDataAndType(downloadApkUri, "application/vnd.android.package-archive");
			context.startActivity(openAPK);
	    }
	    
	};
	

    /**
     * Bound to the thread that builds the service, so every poll after the first runs there.
     */
    Handler handler = new Handler();
}
