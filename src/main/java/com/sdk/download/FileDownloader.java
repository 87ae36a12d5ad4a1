package com.sdk.download;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class FileDownloader {

	
	/**
	 * Returns null for an empty storeFile. With isContinuing, the file is appended to and progress
	 * starts from its current length. For example, 1000 bytes already on disk and a content length
	 * of 4000 report a total of 5000 from position 1000. A transfer that breaks throws, and what came
	 * stays in storeFile to be continued.
	 */
	public File download(HttpURLConnection connection, TransferCallback callback, String storeFile, boolean isContinuing, String newFileName) throws IOException {

		if (TextUtils.isEmpty(storeFile)) {
			return null;
		}
		File targetFile = new File(storeFile);
		if (!targetFile.exists()) {
			File parentDir = targetFile.getParentFile();
			if (parentDir.exists() || parentDir.mkdirs()) {
				targetFile.createNewFile();
			}
		}

		BufferedInputStream bufis = null;
		BufferedOutputStream ostream = null;
		long start = 0;
		try {
			FileOutputStream ofstream = null;
			if (isContinuing) {
				start = targetFile.length(); // 记录本地文件大小
				ofstream = new FileOutputStream(storeFile, true);// 启用追加续传
			} else {
				ofstream = new FileOutputStream(storeFile);
			}
			ostream = new BufferedOutputStream(ofstream);

			long nStartPos = start;// 获取本地文件长度
			int contentLength = connection.getContentLength();
			long nEndPos = contentLength + start;// 根据响应获取文件大小
			bufis = new BufferedInputStream(connection.getInputStream());

			// A false return from the listener cancels the transfer; the file is then returned without renaming
			if (!callback.onProgress(nEndPos, nStartPos, true)) {
				return targetFile;
			}
			byte[] buf = new byte[1024 * 4];
			while (true) {
				// Reads in 4 KB chunks, and the position is advanced after each write, before the
				// listener is told.
				int read = bufis.read(buf);
				if (read == -1) {
					ostream.flush();
					callback.onProgress(nEndPos, nStartPos, true);
					break;
				}
				ostream.write(buf, 0, read);
				nStartPos += read;
				if (!callback.onProgress(nEndPos, nStartPos, false)) {
					return targetFile;
				}
			}
		} finally {

			if (bufis != null) {
				try {
					bufis.close();
				} catch (Throwable e) {
				}
			}
			if (ostream != null) {
				try {
					ostream.close();
				} catch (Throwable e) {
				}
			}
		}

		if (targetFile.exists() && !TextUtils.isEmpty(newFileName)) {
			File destFile = new File(targetFile.getParent(), newFileName);
			// If the name is taken, the current time in milliseconds is prefixed until a free name
			// is found.
			while (destFile.exists()) {
				destFile = new File(targetFile.getParent(), System.currentTimeMillis() + newFileName);
			}
			if (targetFile.renameTo(destFile)) {
				targetFile = destFile;
			}
		}

		return targetFile;
	}
}
