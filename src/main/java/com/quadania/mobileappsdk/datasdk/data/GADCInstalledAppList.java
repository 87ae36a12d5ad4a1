package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * 采集已安装应用的包名列表（逗号分隔）
 */
public class GADCInstalledAppList extends GADCIData {

    public GADCInstalledAppList(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        StringBuilder list = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(info.packageName);
        }
        dataMap.put("app_list", list.toString());
        return dataMap;
    }
}
