/*
 * Runs a client for storing and fetching cloud files. initialize saves the game, zone and user IDs
 * and starts a pool of four worker threads. It also prepares a GCloud folder under the app's files
 * directory, loads any cached upload address, then fetches a fresh one in the background with
 * GServerGetter. serverGetterListener stores a fetched address in CloudIP and CloudPort and
 * persists it; failed fetches and failed uploads both go to regainUploadAddress. uploadFile and
 * downloadFile queue GUploader and GDownloader jobs, whose results pass through the hooked
 * listeners, so initialize must run before them or switchServer.
 */
package com.galbevel.sdk.gcloud;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.galbevel.sdk.gcloud.listener.IDownloaderListener;
import com.galbevel.sdk.gcloud.listener.IServerGetterListener;
import com.galbevel.sdk.gcloud.listener.IUploaderListener;
import com.galbevel.sdk.net.GSocketClient;
import com.galbevel.sdk.net.GWebClient;
import com.galbevel.sdk.thread.GThreadPool;
import com.galbevel.sdk.utils.GCryptUtils;
import com.galbevel.sdk.utils.GFileUtils;
import com.galbevel.sdk.utils.SharedPreferencesUtils;

import java.io.File;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

public class GCloud {

	/**
	 * Static, so it is shared by every GCloud instance; it is true while a deleteAllGCloudFile job
	 * is queued or running, and further calls are ignored until the job clears it.
	 */
	static volatile boolean		isClearingGCloud	= false;
	/**
	 * Holds the folder for cloud files and always ends in a separator so a file name can be
	 * appended directly. initGCloudPath sets the base folder and createDir replaces it; file
	 * checks, deletes and downloads use whichever value is current.
	 */
	protected String		GCLOUD_DIR	= null;

	protected Context		context;

	/**
	 * A null CloudIP or zero CloudPort means no upload server is known; uploadFile then refuses
	 * and starts a new fetch.
	 */
	protected String		CloudIP		= null;
	protected int			CloudPort	= 0;

	protected int			GameID;
	protected int			ZoneID;
	protected long			UserID;

	protected String	SDK_VERSION = "1.0.0.2019_07_31.Android";
	protected String	appName;
	protected String	appVer;
	protected String	httpServer	= "http://voice-config.example/voiceWeb/getconf.php";

	private String		key_upload_ip = "upload_ip";
	private String		key_upload_port = "upload_port";

	private int			maxRetryCount = 5;
	/**
	 * Counts consecutive address-fetch retries; reaching maxRetryCount switches
	 * regainUploadAddress to the cached address instead of another fetch.
	 */
	private int			currentRetryCount = 0;

	protected GThreadPool	threadPool;
	private GServerGetter	serverGetter;

	private IDownloaderListener downloaderListener	= null;
	private IUploaderListener	uploaderListener	= null;

	/**
	 * Always returns true; directory and address problems are only logged or handled later on
	 * worker threads. The context is later cast to Activity to post callbacks, so it must be one.
	 * setServer must be called before this for the first fetch to use another URL.
	 */
	public boolean initialize(Context con, int GID, int ZID, long UID, String appName, String appVer) {
		GCloudLog.d("------------开始初始化GCloud SDK------------");
		GCloudLog.d("当前SDK版本：" + SDK_VERSION);
		GCloudLog.d("当前系统Android："+android.os.Build.MODEL+" Version:"+android.os.Build.VERSION.SDK_INT+" Release:"+android.os.Build.VERSION.RELEASE);		
		GCloudLog.d("OS CPU is " + ByteOrder.nativeOrder().toString());
		GCloudLog.d("GID=" + GID + " ZID=" + ZID + " UID=" + UID + " appName=" + appName + " appVer=" + appVer);

		this.context = con;
		this.appName = appName;
		this.appVer = appVer;
		this.GameID = GID;
		this.ZoneID = ZID;
		this.UserID = UID;

		threadPool = new GThreadPool(4);

		GCloudLog.d("初始化GCloud文件目录...");
		initGCloudPath();
		GCloudLog.d("初始化GCloud文件目录完成");

		// init cloud ip, port from cache
		String cacheIp =(String) SharedPreferencesUtils.getParam(context, key_upload_ip, "");
		int cachePort = (Integer) SharedPreferencesUtils.getParam(context, key_upload_port, 0);
		// The cached address is used only if both parts are present, so uploads can start before
		// the background fetch answers; a successful fetch overwrites it.
		if (!TextUtils.isEmpty(cacheIp) && cachePort != 0) {
			GCloudLog.d("使用缓存的Ip和地址:" + cacheIp + ":" + cachePort);
			this.CloudIP = cacheIp;
			this.CloudPort = cachePort;
		}

		// Stops a getter left over from an earlier initialize so two fetches do not race to set
		// the address.
		if (serverGetter != null) {
			serverGetter.disconnect();
		}

		serverGetter = new GServerGetter(httpServer, appName, appVer);
		serverGetter.setListener(serverGetterListener);
		GCloudLog.d("启动获取上传服务器地址线程");
		threadPool.execute(serverGetter);

		GCryptUtils.init();
		GCloudLog.d("------------GCloud SDK初始化完成------------");
		return true;
	}

	public void destroy() {
		threadPool.destroy();
	}

	private void initGCloudPath() {
		GCLOUD_DIR = getAppDataDir();
		GCloudLog.d("GCloud目录：" + GCLOUD_DIR);

		if (!GFileUtils.isFolderExist(GCLOUD_DIR)) {
			GFileUtils.makeDirs(GCLOUD_DIR);
			GCloudLog.d("GCloud目录创建成功");
		}
	}

	/**
	 * Reassigns GCLOUD_DIR to a subfolder, e.g. dirname "voice" gives the base folder plus
	 * "voice/". The field changes before the folder is checked, so it holds the new path even when
	 * null is returned after a failed creation.
	 */
	protected String createDir(String dirname) {

		GCLOUD_DIR = (getAppDataDir() + dirname + "/");

		// 确保录音文件目录存在
		if (!GFileUtils.isFolderExist(GCLOUD_DIR)) {
			if (!GFileUtils.makeDirs(GCLOUD_DIR)) {
				GCloudLog.d(GCLOUD_DIR + "目录创建失败");
				return null;
			} else {
				GCloudLog.d(GCLOUD_DIR + "目录创建成功");
			}
		}
		return GCLOUD_DIR;
	}

	// Get App Data Directory
	private String getAppDataDir() {
		String usePath = "";
		try {
			// Combining the parent and name of getFilesDir yields the files directory itself, so
			// the result is that directory plus "GCloud/". If this throws, for example with no
			// context, the device data directory plus "/GCloud/" is used instead.
			usePath = context.getFilesDir().getParent() + File.separator + context.getFilesDir().getName() + File.separator + "GCloud" + File.separator;
		} catch (Exception e) {
			e.printStackTrace();
			usePath = Environment.getDataDirectory().getAbsolutePath() + "/GCloud/";
			GCloudLog.e("getAppDataDir Error, Will use tmp folder:" + usePath);
		}

		return usePath;
	}

	/**
	 * Below the limit, this stops the current getter, counts the attempt and starts a new getter
	 * with a random delay; at the limit it loads the cached address instead.
	 */
	private void regainUploadAddress() {
		if (currentRetryCount == maxRetryCount) {
			getUploadAddressFromCache();
			currentRetryCount = 0;
		} else {
			if (serverGetter != null) {
				serverGetter.disconnect();
			}

			currentRetryCount++;
			// retry after a randomized delay of 301..500 ms
			Random random = new Random();
			int ms = random.nextInt(200);
			// For example, ms = 120 gives a retryTime of 380 ms.
			long retryTime = 500 - ms;
			serverGetter = new GServerGetter(httpServer, appName, appVer, retryTime);
			serverGetter.setListener(serverGetterListener);
			GCloudLog.d("启动获取上传服务器地址线程");
			threadPool.execute(serverGetter);
		}
	}

	/**
	 * Persisting the address lets the next initialize use it before its own fetch finishes.
	 */
	private void saveUploadAddress() {
		SharedPreferencesUtils.setParam(context, key_upload_ip, CloudIP);
		SharedPreferencesUtils.setParam(context, key_upload_port, CloudPort);
	}

	private void getUploadAddressFromCache() {
		String cacheIp =(String) SharedPreferencesUtils.getParam(context, key_upload_ip, "");
		int cachePort = (Integer) SharedPreferencesUtils.getParam(context, key_upload_port, 0);
		// Same check as in initialize; with no usable cache, another fetch is started.
		if (!TextUtils.isEmpty(cacheIp) && cachePort != 0) {
			GCloudLog.d("使用缓存的Ip和地址:" + cacheIp + ":" + cachePort);
			this.CloudIP = cacheIp;
			this.CloudPort = cachePort;
		} else {
			regainUploadAddress();
		}
	}

	/**
	 * Shared by every getter this class creates: success stores and persists the address, and an
	 * error triggers a retry.
	 */
	private IServerGetterListener serverGetterListener = new IServerGetterListener() {
		@Override
		public void onSuccess(String ip, int port) {
			CloudIP = ip;
			CloudPort = port;
			saveUploadAddress();
		}

		@Override
		public void onError(String msg) {
			GCloudLog.e(msg);
			regainUploadAddress();
		}

	};

	// @api

	public void setLogDebug(boolean flag) {
		GCloudLog.setDebug(flag);
	}

	/**
	 * Affects only getters created after this call.
	 */
	public void setServer(String httpsrv) {
		this.httpServer = httpsrv;
	}

	/**
	 * Clearing CloudIP makes uploadFile refuse until the new getter reports an address, even
	 * though CloudPort keeps its old value.
	 */
	public void switchServer(int GID, int ZID, long UID, String appName, String appVer) {
		CloudIP = null;
		this.GameID = GID;
		this.ZoneID = ZID;
		this.UserID = UID;
		this.appName = appName;
		this.appVer = appVer;

		serverGetter = new GServerGetter(httpServer, appName, appVer);
		serverGetter.setListener(serverGetterListener);
		threadPool.execute(serverGetter);
	}

	public boolean isGCloudFileExist(String file) {
		// Only the getFileName part of the argument is used, joined to the current GCLOUD_DIR.
		String cloudfile = GCLOUD_DIR + GFileUtils.getFileName(file);
		return	GFileUtils.isFileExist(cloudfile);
	}

	public boolean deleteGCloudFile(String file) {
		String cloudfile = GCLOUD_DIR + GFileUtils.getFileName(file);
		return GFileUtils.deleteFile(cloudfile);
	}

	public boolean isFileExist(String file) {
		return GFileUtils.isFileExist(file);
	}

	public boolean deleteFile(String file) {
		return GFileUtils.deleteFile(file);
	}

	/**
	 * Deletion runs on the pool and only deletes regular files directly inside GCLOUD_DIR;
	 * subfolders are left alone. Nothing happens if initialize has not created the pool.
	 */
	public void deleteAllGCloudFile() {
		if (threadPool != null) {
			if (isClearingGCloud == false) {
				isClearingGCloud = true;

				threadPool.execute(new Runnable() {
					public void run() {
						GCloudLog.d("deleteAllGCloudFile 录音目录的位置为：" + GCLOUD_DIR);
						File cloudfile = new File(GCLOUD_DIR);
						if (cloudfile != null) {
							try {
								File[] flist = cloudfile.listFiles();
								if (flist != null) {
									for (int i = 0; i < flist.length; i++) {
										if (flist[i].isFile()) {
											GCloudLog.d("删除文件： " + flist[i].getName());
											flist[i].delete();
											Thread.sleep(1);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								GCloudLog.e("deleteAllGCloudFile Error");
								/* ignore any delete exception */
							}
						}
						// The catch swallows errors, so the flag is always reset, though an
						// exception stops deletion of the remaining files.
						isClearingGCloud = false;
					}
				});
			}
		}
	}

	public void setUploaderListener(IUploaderListener listener) {
		this.uploaderListener = listener;
	}

	/**
	 * A true result only means the upload was queued; the outcome arrives through
	 * hookedUploadListener. Both early failures return false and also post onFailed to the UI
	 * thread.
	 */
	public boolean uploadFile(String file) {
		boolean ret = true;

		if (!GFileUtils.isFileExist(file)) {
			GCloudLog.w("上传失败, 文件不存在");

			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					if (uploaderListener != null) {
						uploaderListener.onFailed(file, "上传失败, 文件:" + file + " 不存在");
					}
				}
			});

			return false;
		}

		// Besides failing this call, it starts a fresh fetch so a later call can find an address.
		if (CloudIP == null || CloudPort == 0) {
			GCloudLog.w("没有上传服务器地址，无法上传");
			GCloudLog.d("尝试获取上传服务器地址");
			serverGetter = new GServerGetter(httpServer, appName, appVer);
			serverGetter.setListener(serverGetterListener);
			threadPool.execute(serverGetter);

			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					if (uploaderListener != null) {
						uploaderListener.onFailed(file, "没有上传服务器地址");
					}
				}
			});

			return false;
		}

		// Each upload gets its own uploader and socket, built from the address as it stands at
		// this moment.
		GUploader uploader = new GUploader(context, UserID, GameID, ZoneID);
		GSocketClient socketClient = new GSocketClient(CloudIP, CloudPort);

		uploader.setUploadFile(file);
		uploader.setSocketClient(socketClient);
		uploader.setListener(hookedUploadListener);

		threadPool.execute(uploader);

		GCloudLog.d("文件上传已启动");

		return ret;
	}

	public void setDownloaderListener(IDownloaderListener listener) {
		this.downloaderListener = listener;
	}

	/**
	 * Returns false, with onFailed posted to the UI thread, for a null url or a failure to build
	 * the downloader; otherwise the file is fetched on the pool into the GCLOUD_DIR current at
	 * this call.
	 */
	public boolean downloadFile(String url) {
		boolean ret = true;

		if (url != null) {
			GDownloader downloader;
			try {
				downloader = new GDownloader(context, url);
				GWebClient webClient = new GWebClient(url);
				downloader.setDownloadDir(GCLOUD_DIR);
				downloader.setWebClient(webClient);
				downloader.setListener(hookedDownloadListener);
				threadPool.execute(downloader);
			} catch (Exception e) {
				e.printStackTrace();
				GCloudLog.w("webClient create exception!");
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (downloaderListener != null) {
							downloaderListener.onFailed(url, "下载失败,webClient create exception");
						}
					}
				});
				return false;
			}
		} else {
			GCloudLog.w("url is null!");
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					if (downloaderListener != null) {
						downloaderListener.onFailed(url, "下载失败,url is null");
					}
				}
			});
			return false;
		}

		GCloudLog.d("文件下载已启动");
		return ret;
	}

	//Hooked Event functions
	public class HookedUploadListener implements IUploaderListener {
		protected HookedUploadListener() {
		}

		@Override
		public void onSuccess(String file, String url) {
		}

		@Override
		public void onFailed(String file, String msg) {
		}
	}

	/**
	 * A HashSet keeps a listener from being registered twice; registerHookedUploadListener returns
	 * false for a duplicate.
	 */
	private HashSet<HookedUploadListener> setHookedUploadListener = new HashSet<HookedUploadListener>();

	protected boolean registerHookedUploadListener(HookedUploadListener listener) {
		return setHookedUploadListener.add(listener);
	}
	protected void unregisterHookedUploadListener(HookedUploadListener listener) {
		setHookedUploadListener.remove(listener);
	}
	/**
	 * Every upload is given this listener: it notifies the hooks first, then the app's listener. A
	 * failure also starts a new address fetch, since the server may have moved.
	 */
	private IUploaderListener hookedUploadListener = new IUploaderListener() {

		@Override
		public void onSuccess(String file, String url) {
			if (setHookedUploadListener.size() > 0) {
				Iterator<HookedUploadListener> iterator = setHookedUploadListener.iterator();
				while (iterator.hasNext()) {
					HookedUploadListener listener = iterator.next();
					if (listener != null)
						listener.onSuccess(file, url);
				}
			}
			if (uploaderListener != null) {
				uploaderListener.onSuccess(file, url);
			}
		}

		@Override
		public void onFailed(String file, String msg) {
			if (setHookedUploadListener.size() > 0) {
				Iterator<HookedUploadListener> iterator = setHookedUploadListener.iterator();
				while (iterator.hasNext()) {
					HookedUploadListener listener = iterator.next();
					if (listener != null)
						listener.onFailed(file, msg);
				}
			}
			if (uploaderListener != null) {
				uploaderListener.onFailed(file, msg);
			}
			regainUploadAddress();
		}
	};

	/**
	 * Download counterpart of HookedUploadListener, registered with
	 * registerHookedDownloadListener.
	 */
	protected class HookedDownloadListener implements IDownloaderListener {
		@Override
		public void onFailed(String url, String msg) {
		}

		@Override
		public void onSuccess(String url, String file) {
		}
	}
	private HashSet<HookedDownloadListener> setHookedDownloadListener = new HashSet<HookedDownloadListener>();

	protected boolean registerHookedDownloadListener(HookedDownloadListener listener) {
		return setHookedDownloadListener.add(listener);
	}
	protected void unregisterHookedDownloadListener(HookedDownloadListener listener) {
		setHookedDownloadListener.remove(listener);
	}

	/**
	 * Every download is given this listener: hooks are notified first, then the app's listener,
	 * and failures trigger no retry.
	 */
	private IDownloaderListener hookedDownloadListener = new IDownloaderListener() {

		@Override
		public void onFailed(String url, String msg) {
			if (setHookedDownloadListener.size() > 0) {
				Iterator<HookedDownloadListener> iterator = setHookedDownloadListener.iterator();
				while (iterator.hasNext()) {
					HookedDownloadListener listener = iterator.next();
					if (listener != null)
						listener.onFailed(url, msg);
				}
			}
			if (downloaderListener != null) {
				downloaderListener.onFailed(url, msg);
			}
		}

		@Override
		public void onSuccess(String url, String dir) {
			if (setHookedDownloadListener.size() > 0) {
				Iterator<HookedDownloadListener> iterator = setHookedDownloadListener.iterator();
				while (iterator.hasNext()) {
					HookedDownloadListener listener = iterator.next();
					if (listener != null)
						listener.onSuccess(url, dir);
				}
			}
			if (downloaderListener != null) {
				downloaderListener.onSuccess(url, dir);
			}
		}
	};
	
}
