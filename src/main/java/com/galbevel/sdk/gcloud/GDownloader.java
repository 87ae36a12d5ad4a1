/*
 * Runs one download on a worker thread once a web client, target directory and listener have been
 * set. download opens the client's stream and writes it to the directory under the URL's file
 * name. The client is closed afterwards whether or not that worked, and run reports success with
 * the written path. Both outcomes are posted to the UI thread, so the context must be an Activity.
 */
package com.galbevel.sdk.gcloud;

import android.app.Activity;
import android.content.Context;

import com.galbevel.sdk.gcloud.listener.IDownloaderListener;
import com.galbevel.sdk.net.GWebClient;
import com.galbevel.sdk.utils.GFileUtils;

import java.io.InputStream;

public class GDownloader implements Runnable {
	protected IDownloaderListener	listener	= null;
	protected Context		context;
	protected String		url;
	protected GWebClient	webClient	= null;
	protected String		downloadDir	= null;
	/**
	 * Full path of the written file, set only after the stream opens; it is what run passes to
	 * onSuccess.
	 */
	protected String		downloadFile = null;

	public GDownloader(Context con, String url) {
		context = con;
		this.url = url;
	}

	public void setListener(IDownloaderListener listener) {
		this.listener = listener;
	}

	public void setWebClient(GWebClient client) {
		this.webClient = client;
	}

	public void setDownloadDir(String dir) {
		this.downloadDir = dir;
	}

	/**
	 * Copying the listener into a final local lets the UI-thread runnable use the listener that
	 * was set when this result arrived.
	 */
	protected void onSuccess(String url, String dir) {
		final IDownloaderListener flistener = listener;
		if (flistener != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					flistener.onSuccess(url, dir);
				}
			});
		}
	}

	protected void onFailed(String url, String msg) {
		final IDownloaderListener flistener = listener;
		if (flistener != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					flistener.onFailed(url, msg);
				}
			});
		}
	}

	/**
	 * Returns false after posting onFailed when the stream is null, writing fails or anything
	 * throws. downloadDir is joined directly to the file name, so it must end with a separator.
	 */
	protected boolean download() {
		GCloudLog.d("---------------------连接下载服务器2---------------------");

		InputStream inputStream;
		try {
			GCloudLog.d(url);
			inputStream = webClient.openStream();
			if (inputStream != null) {
				String filename = GFileUtils.getFileName(url);
				downloadFile = downloadDir + filename;
				GCloudLog.d("下载地址：" + url + ",文件名：" + filename);

				if (GFileUtils.writeFile(downloadFile, inputStream)) {
					GCloudLog.d("下载成功");
				} else {
					GCloudLog.e("下载文件" + url + "写入文件失败！");
					onFailed(url, "下载文件写入文件失败！");
					return false;
				}
			} else {
				GCloudLog.e("下载打开" + url + "失败！");
				onFailed(url, "下载打开" + url + "失败！");
				return false;
			}
		} catch (Exception e) {
			GCloudLog.e("下载文件" + url + "异常！:" + e.toString());
			e.printStackTrace();
			onFailed(url, "下载文件" + url + "异常！:" + e.toString());
			return false;
		} finally {
			// Closing in finally releases the connection on every path; a failed close is only
			// logged and does not change the result.
			if (webClient != null) {
				try {
					webClient.close();
				} catch (Exception e) {
					GCloudLog.e("webClient close exception:url=" + url + "！:" + e.toString());
				}
			}
		}
		return true;
	}

	@Override
	public void run() {
		// Failures were already reported inside download, so only success is reported here.
		if (download() == true) {
			onSuccess(url, downloadFile);
		}
	}

}
