/*
 * Stand-in for Tencent XG push (outside code not served here): shows a local notification when its alarm fires
 * (see XGPushManager). Action type 1 opens the app.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", 0);
        int defaults = (intent.getIntExtra("ring", 0) == 1 ? Notification.DEFAULT_SOUND : 0)
                | (intent.getIntExtra("vibrate", 0) == 1 ? Notification.DEFAULT_VIBRATE : 0)
                | (intent.getIntExtra("lights", 0) == 1 ? Notification.DEFAULT_LIGHTS : 0);
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, XGPushManager.CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setDefaults(defaults)
                .setAutoCancel(true);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent.getIntExtra("action_type", 0) == 1 && open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
