/*
 * Schedules and clears local notifications through the XGPushManager push library. The constructor
 * registers with that library and makes the new object the static instance. The static methods
 * forward to that instance and do nothing before one exists. A schedule call turns a Unix time in
 * seconds and UTF-8 content bytes into an XGLocalMessage, with the activity title as its title.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AndroidLocalNotification {
	
	public AndroidLocalNotification(AppActivity app) {
		s_instance = this;
		this.app = app;
		XGPushConfig.enableDebug(app, false);
		XGPushManager.registerPush(app);
	}
	
	
	private final void _clearNotifications() {
		XGPushManager.clearLocalNotifications(this.app);
	}
	
	
	private final void _scheduleNotification(long timeStamp, byte[] contentUTF, boolean addCount) {
		try {
			
			// Content arrives as raw UTF-8 bytes and is decoded here; a decoding failure lands in
			// the catch below.
			String content = new String(contentUTF, "UTF-8");
			XGLocalMessage msg = new XGLocalMessage();
			
			// timeStamp is in seconds; multiplying by 1000 gives the milliseconds Date expects,
			// e.g. 90 becomes 90000.
			Date date = new Date(timeStamp * 1000);
			// The formatters split the moment into yyyyMMdd, HH and mm strings in the device's
			// default time zone, which is how the message carries its fire time.
			msg.setDate(m_formatDate.format(date));
			msg.setHour(m_formatHour.format(date));
			msg.setMin(m_formatMin.format(date));
			msg.setTitle(String.valueOf(this.app.getTitle()));
			msg.setContent(content);
			msg.setAction_type(1);  
			msg.setRing(1);
			msg.setVibrate(1);
			msg.setLights(1);
			msg.setIcon_type(0);
			msg.setType(1);
			XGPushManager.addLocalNotification(this.app, msg);
		} catch (Exception ex) {
			// Any failure is logged and that notification is dropped.
			Log.e("AndroidLocalNotification", "schedule local notification failed", ex);
		}
	}
	
	public static final void clearNotifications() {
		if (s_instance != null)
			s_instance._clearNotifications();
	}
	
	public static final void scheduleNotification(long timeStamp, byte[] content, boolean addCount) {
		if (s_instance != null)
			s_instance._scheduleNotification(timeStamp, content, addCount);
	}
	static AndroidLocalNotification s_instance = null;
	private SimpleDateFormat m_formatDate = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat m_formatHour = new SimpleDateFormat("HH");
	private SimpleDateFormat m_formatMin = new SimpleDateFormat("mm");
	private AppActivity app = null;
	static int notificationID = 23387;
}
