/*
 * Schedules a local notification from Lua, fires its alarm and checks the shown notification, then
 * clears everything. The trigger time is given 42 s past a whole minute, and the alarm must land
 * on that whole minute. The notification title must come from the activity and the text from the
 * UTF-8 bytes passed in.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;

/** jobs.md A14: local notifications scheduled and cleared from Lua. */
public class LocalNotificationTest extends GameShell {

    @Test
    public void notificationIsShownAtItsMinuteAndCleared() throws Exception {
        AppActivity activity = start();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Rounds now down to whole minutes and adds 90 of them. For example, 125000 ms gives 2 +
        // 90 = 92 minutes, which is 5520000 ms.
        long minute = (System.currentTimeMillis() / 60000 + 90) * 60000;
        // Passing seconds 42 past the minute checks that the trigger time is cut back to the whole
        // minute computed above.
        AndroidLocalNotification.scheduleNotification(minute / 1000 + 42, "体力已满".getBytes(StandardCharsets.UTF_8), false);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(minute, alarm.triggerAtTime);
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(activity.getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("体力已满", shown.extras.getString(Notification.EXTRA_TEXT));

        // A later alarm is still pending when clear runs, so the null peek shows that clearing
        // cancels scheduled alarms as well as shown notifications.
        AndroidLocalNotification.scheduleNotification(minute / 1000 + 3600, "明天见".getBytes(StandardCharsets.UTF_8), false);
        AndroidLocalNotification.clearNotifications();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
