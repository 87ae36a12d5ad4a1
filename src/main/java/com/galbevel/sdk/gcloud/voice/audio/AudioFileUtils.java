/*
 * Builds the fixed paths of a recording's raw PCM, WAV and AMR files under one settable cache
 * directory. The root path is static, so every caller shares it. Set it with setRootPath first.
 * After that, each getter creates the directory if it is missing and returns the root plus a fixed
 * file name.
 */
package com.galbevel.sdk.gcloud.voice.audio;

import java.io.File;

/*******************************************************************************
 * 音频文件处理工具类
 * <p>
 *******************************************************************************
 */
public class AudioFileUtils {

	public static final String REC_EXT = ".wav";

	public static final String REC_NAME = "RecordVoice" + REC_EXT;

	public static final String PCM_EXT = ".pcm";

	public static final String PCM_NAME = "RecordVoice" + PCM_EXT;

	public static final String COM_EXT = ".amr";

	public static final String COM_NAME = "RecordVoice" + COM_EXT;

	// 音频缓存路径
	public static String rootPath = "";

	/**
	 * Adds a trailing slash only when it is missing, so "/data/files" and "/data/files/" both give
	 * "/data/files/". A null root throws a NullPointerException from endsWith.
	 */
	public static void setRootPath(String root) {
		rootPath = root.endsWith("/") ? root : root + "/";
	}

	public static void mkRootDirs() {
		File dirFile = new File(rootPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	/**
	 * 获得pcm音频路径
	 */
    public static String getPcmFileAbsolutePath() {
		// Creating the directory first lets the caller open the returned path for writing straight
		// away.
		mkRootDirs();
		StringBuilder fileBasePath = new StringBuilder();
		fileBasePath.append(rootPath).append(PCM_NAME);
		return fileBasePath.toString();
    }
    /**
     * 获得压缩音频路径
     */
    public static String getAmrFileAbsolutePath() {
    	mkRootDirs();
    	StringBuilder fileBasePath = new StringBuilder();
    	fileBasePath.append(rootPath).append(COM_NAME);
    	return fileBasePath.toString();
    }
    /**
     * 获得wav音频路径
     */
    public static String getWavFileAbsolutePath() {
    	mkRootDirs();
    	StringBuilder fileBasePath = new StringBuilder();
    	fileBasePath.append(rootPath).append(REC_NAME);
    	return fileBasePath.toString();
    }
}
