/*
 * Stand-in for Tencent XG push's XGPushManager (outside code and push servers not served here). Its local
 * notifications are done on the device: addLocalNotification sets an alarm for the message's date, hour and minute
 * (local time) that shows it through LocalNotificationReceiver; clearLocalNotifications cancels the alarms not yet
 * fired and removes the notifications shown. registerPush reaches no push server: it makes the notification channel.
 */
package com.tencent.android.tpush;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

public class XGPushManager {
    static final String CHANNEL = "xg_local";
    private static final String PREFS = "xg_local_notifications";

    public static void registerPush(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        XGPushConfig.log("registerPush " + context.getPackageName() + " (local notifications only)");
    }

    public static void clearLocalNotifications(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs.getStringSet("ids", new HashSet<String>())) {
            alarms.cancel(alarm(context, Integer.parseInt(id), new Intent()));
        }
        prefs.edit().remove("ids").apply();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void addLocalNotification(Context context, XGLocalMessage msg) {
        long when;
        try {
            when = new SimpleDateFormat("yyyyMMddHHmm").parse(msg.date + msg.hour + msg.min).getTime();
        } catch (ParseException | NullPointerException e) {
            Log.e("XGPushManager", "local notification without a valid date " + msg.date + " " + msg.hour + ":" + msg.min);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int id = prefs.getInt("next", 1);
        Set<String> ids = new HashSet<String>(prefs.getStringSet("ids", new HashSet<String>()));
        ids.add(String.valueOf(id));
        prefs.edit().putInt("next", id + 1).putStringSet("ids", ids).apply();
        Intent show = new Intent().putExtra("id", id).putExtra("title", msg.title).putExtra("content", msg.content)
                .putExtra("action_type", msg.actionType).putExtra("ring", msg.ring).putExtra("vibrate", msg.vibrate)
                .putExtra("lights", msg.lights);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, when, alarm(context, id, show));
        XGPushConfig.log("local notification " + id + " at " + msg.date + " " + msg.hour + ":" + msg.min + ": " + msg.content);
    }

    private static PendingIntent alarm(Context context, int id, Intent show) {
        show.setClass(context, LocalNotificationReceiver.class);
        return PendingIntent.getBroadcast(context, id, show, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
