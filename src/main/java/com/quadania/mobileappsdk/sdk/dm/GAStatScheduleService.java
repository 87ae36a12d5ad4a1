/*
 * Runs one reporting step on an IntentService worker thread. When started with the ACTION intent,
 * it passes the base context, the user-info game_id and the platform value as a string to
 * ZTBaseUtils.competitiveComparison; any other action, or none, is ignored.
 */
package com.quadania.mobileappsdk.sdk.dm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;

/**
 * 统计数据定时上报服务
 */

public class GAStatScheduleService extends IntentService {
    public static final String ACTION = "com.quadania.giant.scheduleService";

    public GAStatScheduleService(String name) {
        super(name);
    }

    /**
     * Android creates manifest-declared services through a public no-argument constructor, and
     * this one fixes the worker thread name.
     */
    public GAStatScheduleService() {
        super("stat_schedule_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                if (ACTION.equals(action)) {
                    ZTBaseUtils.competitiveComparison(getBaseContext(), IZTLibBase.getUserInfo().get("game_id"), IZTLibBase.getInstance().getPlatform() + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
