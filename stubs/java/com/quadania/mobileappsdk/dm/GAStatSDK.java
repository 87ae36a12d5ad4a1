/*
 * Stand-in for the stats plugin (com.quadania.mobileappsdk.dm, the maker's plugin and its stats server, not
 * rebuilt) that GAStatScheduleService's scheduled job reaches. The comparison it makes is outside code: this plain
 * stand-in counts the apps installed beside the game and keeps the last run (readable through getLastRun).
 */
package com.quadania.mobileappsdk.dm;

import android.content.Context;

public class GAStatSDK {

    private static final GAStatSDK INSTANCE = new GAStatSDK();
    private String lastRun;

    public static GAStatSDK getInstance() {
        return INSTANCE;
    }

    public void competitiveComparison(Context context, String gameId, String channelId) {
        int apps = context.getPackageManager().getInstalledPackages(0).size();
        lastRun = gameId + "/" + channelId + "/" + apps;
    }

    public String getLastRun() {
        return lastRun;
    }
}
