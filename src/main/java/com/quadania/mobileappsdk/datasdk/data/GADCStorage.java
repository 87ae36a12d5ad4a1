package com.quadania.mobileappsdk.datasdk.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * 采集存储与内存信息（字节）
 */
public class GADCStorage extends GADCIData {

    private final String packageName;

    public GADCStorage(Context context, String packageName) {
        super(context);
        this.packageName = packageName;
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        dataMap.put("rom_total", stat.getTotalBytes());
        dataMap.put("rom_free", stat.getAvailableBytes());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            dataMap.put("ram_total", info.totalMem);
            dataMap.put("ram_free", info.availMem);
        }
        dataMap.put("app_data_dir", context.getApplicationInfo().dataDir);
        dataMap.put("app_package", packageName);
        return dataMap;
    }
}
