package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.util.DisplayMetrics;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * 采集屏幕信息
 */
public class GADCScreen extends GADCIData {

    public GADCScreen(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dataMap.put("screen_width", dm.widthPixels);
        dataMap.put("screen_height", dm.heightPixels);
        dataMap.put("screen_density", dm.density);
        dataMap.put("screen_dpi", dm.densityDpi);
        return dataMap;
    }
}
