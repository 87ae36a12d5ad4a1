/*
 * Static logging helpers that build a line with the method name in brackets and the current thread
 * id. They print to logcat under the tag "ztactive" only when the shared library debug mode is on,
 * and they always pass the line to writeLog. If anything throws, for example while reading the
 * debug flag, they log the raw content under the tag "exception" and print the stack trace.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;

public class ZTLog {
	/**
	 * Despite its name, this prints at warning level.
	 */
	public static void d(String method, String content) {
		try {
			if (IZTLibBase.getInstance().getDebugMode()) {
				Log.w("ztactive", "调用方法" +"【" + method + "】"+ "-- " + content+" 线程id："+Thread.currentThread().getId());
			}
			String logInfo = "调用方法" +"【" + method + "】"+ "-- "+content+" 线程id："+Thread.currentThread().getId();
			writeLog(logInfo);
		} catch (Exception e) {
			Log.w("exception", content+" 线程id："+Thread.currentThread().getId());
			e.printStackTrace();
		}
	}

	/**
	 * Variant without a method name; it uses a shorter prefix for the writeLog line.
	 */
	public static void d(String content) {
		try {
			if (IZTLibBase.getInstance().getDebugMode()) {
				Log.w("ztactive", content+" 线程id："+Thread.currentThread().getId());
			}
			String logInfo = "调用"+" -- "+content+" 线程id："+Thread.currentThread().getId();
			writeLog(logInfo);
		} catch (Exception e) {
			Log.w("exception", content+" 线程id："+Thread.currentThread().getId());
			e.printStackTrace();
		}
	}

	public static void i(String method, String content) {
		try {
			if (IZTLibBase.getInstance().getDebugMode()) {
				Log.i("ztactive", "调用方法" +"【" + method + "】"+ "-- " + content+" 线程id："+Thread.currentThread().getId());
			}
			String logInfo = "调用方法"+"【"+method + "】"+ "-- "+content+" 线程id："+Thread.currentThread().getId();
			writeLog(logInfo);
		} catch (Exception e) {
			Log.w("exception", content+" 线程id："+Thread.currentThread().getId());
			e.printStackTrace();
		}
	}

	/**
	 * Prints at error level; otherwise built like the other helpers.
	 */
	public static void e(String method, String content) {
		try {
			if (IZTLibBase.getInstance().getDebugMode()) {
				Log.e("ztactive", "调用方法" +"【" + method + "】"+ "-- " + content+" 线程id："+Thread.currentThread().getId());
			}
			String logInfo = "调用方法"+"【" + method + "】"+ "-- " + content+" 线程id："+Thread.currentThread().getId();
			writeLog(logInfo);
		} catch (Exception e) {
			Log.w("exception", content+" 线程id："+Thread.currentThread().getId());
			e.printStackTrace();
		}
	}

	// 日志不写入文件
	private static void writeLog(String logInfo) {
	}
}
