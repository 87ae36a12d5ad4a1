package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * 采集集成了哪些 SDK 模块：按各模块入口类名查找，有为 1，无为 0
 */
public class GADCSDKModule extends GADCIData {

    private static final String[][] MODULES = {
            {"sdk_base", "com.quadania.mobileappsdk.common.IZTLibBase"},
            {"sdk_active", "com.quadania.mobileappsdk.activeplugin.ZTActive"},
            {"sdk_ad", "com.quadania.mobileappsdk.adplugin.api.GiantAdApi"},
            {"sdk_voice", "com.quadania.mobileappsdk.voiceplugin.api.GiantVoiceApi"},
            {"sdk_share", "com.gasdk.gup.sharesdk.MShareSDK"},
            {"sdk_push", "com.quadania.mobileappsdk.xgplugin.XGPush"},
            {"sdk_record", "com.quadania.mobileappsdk.record.ScreenRecord"},
            {"sdk_msa", "com.bun.miitmdid.core.MdidSdkHelper"},
    };

    public GADCSDKModule(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        for (String[] module : MODULES) {
            int has;
            try {
                Class.forName(module[1]);
                has = 1;
            } catch (Throwable e) {
                has = 0;
            }
            dataMap.put(module[0], has);
        }
        return dataMap;
    }
}
