package com.quadania.mobileappsdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Memory, storage and OS facts as text, for the account requests.
 */
public class ZTDeviceUtil {

    public static String getTotalMemoryFormat(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return format(info.totalMem);
    }

    public static String getAvailableInternalStorageSize() {
        return available(Environment.getDataDirectory().getPath());
    }

    /**
     * Free space on the external storage, or "0B" when none is mounted.
     */
    public static String getAvailableExternalStorageSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return format(0);
        }
        return available(Environment.getExternalStorageDirectory().getPath());
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String available(String path) {
        try {
            return format(new StatFs(path).getAvailableBytes());
        } catch (Throwable e) {
            return format(0);
        }
    }

    /**
     * Bytes in the largest unit that keeps the number at least 1: 1536 gives "1.50KB".
     */
    static String format(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + "B" : String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
