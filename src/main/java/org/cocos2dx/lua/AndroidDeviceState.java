/*
 * Reports device state to static callers: network type, battery level, app version name, available
 * memory and model. It also forwards gyroscope readings to native code. The constructor stores the
 * activity and makes the new object the static instance. Every static accessor except getDevice
 * delegates to that instance, or returns a fallback (0 or "1.0.0") until one exists. Battery level
 * is cached by a BatteryReceiver: onResume registers it and seeds it from the sticky battery
 * intent, onPause unregisters it, and the cached value survives the pause. The gyroscope listener
 * is started and stopped only through setGyroscopeSensorEnabled.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

public class AndroidDeviceState {
	/**
	 * Codes returned by networkState. WWAN and WIFI are separate bits, but _networkState returns
	 * only one code at a time.
	 */
	public static final int NETWORK_UNKNOWN = 0;
	public static final int NETWORK_WWAN = 0x01;
	public static final int NETWORK_WIFI = 0x02;
	
	public static int networkState() throws Exception {
		return s_instance != null ? s_instance._networkState() : 0;
	}
	
	/**
	 * Fraction from 0.0 to 1.0, taken from the receiver's cached value. It is 0 before an instance
	 * exists or before the first battery broadcast arrives.
	 */
	public static float batteryLevel() {
		return s_instance != null ? s_instance._batteryLevel() : 0;
	}
	
	public static String getDevice()
	{
		// Reads Build.MODEL directly, so it works even before an instance has been constructed.
		return android.os.Build.MODEL;
	}
	
	public static String getAppVersion()
	{
		return s_instance != null ? s_instance.getAppVersionJava() : "1.0.0";
	}
	
	/**
	 * Returns the manifest versionName, or "1.0.0" when the package lookup throws
	 * NameNotFoundException.
	 */
	public String getAppVersionJava() {
		String ret = "1.0.0";
		PackageInfo packageInfo = null;  
		PackageManager packageManager = m_app.getPackageManager();
        try {  
            packageInfo = packageManager.getPackageInfo(m_app.getPackageName(), 0);  
            ret = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        } 
        return ret;
	}
	
	public static long getAvailMem() throws Exception {
		return s_instance != null ? s_instance._getAvailMemJava() : 0;
	}
	
	/**
	 * Returns the bytes of memory the system reports as available, or 0 if the service lookup or
	 * query throws.
	 */
	public long _getAvailMemJava() {
		long availMem = 0;
		try {
			ActivityManager am = (ActivityManager)m_app.getSystemService(Context.ACTIVITY_SERVICE);  
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
	        am.getMemoryInfo(mi);
	        availMem = mi.availMem;
	        Log.d("AndroidDeviceState", "get AvailMem : " + availMem);
		} catch (Exception ex) {
			Log.d("AndroidDeviceState", "get AvailMem failed", ex);
		}
		return availMem;
	}
	
	private int _networkState() {
		try {
			ConnectivityManager mgr = (ConnectivityManager)m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mgr.getActiveNetworkInfo();
			// A network that is still connecting counts as connected. No active network, or any
			// exception, yields NETWORK_UNKNOWN.
			if (info != null && info.isConnectedOrConnecting())
			{
				// Every non-Wi-Fi type, for example mobile data, is reported as NETWORK_WWAN.
				return info.getType() != ConnectivityManager.TYPE_WIFI ? NETWORK_WWAN : NETWORK_WIFI;
			}
		} catch (Exception ex) {
			Log.d("AndroidDeviceState", "get network state failed", ex);
		}
		return NETWORK_UNKNOWN;
	}
	
	public void onResume() {
		// The receiver is created once and reused across resume/pause cycles, so its last
		// batteryLevel stays readable while paused.
		if (batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver();
		}
		try {
			// ACTION_BATTERY_CHANGED is sticky, so registering returns the last battery intent.
			// Passing it straight to onReceive fills batteryLevel at once, instead of waiting for
			// the next change.
			Intent i = m_app.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (i != null) {
				Log.d("AndroidDeviceState", "register battery receiver");
				batteryReceiver.onReceive(m_app, i);
			}
		} catch (Exception ex) {
			Log.w("AndroidDeviceState", "register battery receiver failed", ex);
		}
	}
	
	public void onPause() {
		if (batteryReceiver != null) {
			try {
				Log.d("AndroidDeviceState", "unregister battery receiver");
				// Unregistering a receiver that is not registered throws, as happens when
				// registration in onResume failed. The catch keeps that from reaching the caller.
				m_app.unregisterReceiver(batteryReceiver);
			} catch (Exception ex) {
				Log.w("AndroidDeviceState", "unregister battery receiver failed", ex);
			}
		}
	}
	private float _batteryLevel() {
		try {
			if (batteryReceiver != null)
				return batteryReceiver.batteryLevel;
		} catch (Exception ex) {
			Log.d("AndroidDeviceState", "get battery level failed", ex);
		}
		return 0;
	}
	
	protected BatteryReceiver batteryReceiver;
	private AppActivity m_app;
	
	/**
	 * Turns the level and scale extras into a fraction clamped to 0..1. For example, level 45 with
	 * scale 100 gives 0.45. A broadcast with a negative level or a non-positive scale keeps the
	 * previous value.
	 */
	protected class BatteryReceiver extends BroadcastReceiver {
		public float batteryLevel = 0;
		@Override
	    public void onReceive(Context context, Intent batteryIntent) {
			int level = batteryIntent.getIntExtra("level", -1);
		    int scale = batteryIntent.getIntExtra("scale", -1);
		    if (level >= 0 && scale > 0) {
		    	float ret = (float)level/scale;
		    	if (ret > 1.0) ret = 1.0f;
		    	if (ret < 0.0f) ret = 0.0f;
		    	batteryLevel = ret;
		    	Log.d("AndroidDeviceState", "battery level changed : " + batteryLevel);
		    }
	    }
	}
	
	public AndroidDeviceState(AppActivity app) {
		m_app = app;
		// The most recently constructed object replaces any earlier one as the target of all
		// static calls.
		s_instance = this;
	}
	
	static AndroidDeviceState instance() {
		return s_instance;
	}
	
	private static AndroidDeviceState s_instance = null;
	
	// 陀螺仪
	private GyroscopeListener m_gyroscopeListener = new GyroscopeListener();
	
	
	/**
	 * Native entry point. It receives x and y already remapped to the current display rotation,
	 * while z is passed through unchanged.
	 */
	private static native void updateGyroscopeData(float x, float y, float z);
	class GyroscopeListener implements SensorEventListener {
		public void onSensorChanged(SensorEvent event) {
			try {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				try {
					// Remaps the sensor axes to screen axes for the current rotation. For example,
					// at ROTATION_90 a reading of x=1, y=2 becomes x=-2, y=1. If the rotation
					// lookup throws, the raw axes are sent instead.
					int rotation = m_app.getWindowManager().getDefaultDisplay().getRotation();
					float px, py;
					switch(rotation)
					{
						case Surface.ROTATION_90: px = -y; py = x; break;
						case Surface.ROTATION_180: px = -x; py = -y; break;
						case Surface.ROTATION_270: px = y; py = -x; break;
						case Surface.ROTATION_0:
						default:
							px = x; py = y; break;
					}
					x = px; y = py;
				}catch (Exception ex){}
				updateGyroscopeData(x, y, z);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} 
		public void onAccuracyChanged(Sensor sensor, int accuracy){} 
	}
	
	private void startGyroscopeSensor() {
		try {
			SensorManager sensorMgr = (SensorManager)m_app.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			if (sensor == null) {
				Log.d("AndroidDeviceState", "gyroscope unsupport");
			}
			// SENSOR_DELAY_GAME sets the rate at which the listener receives readings.
			sensorMgr.registerListener(m_gyroscopeListener, sensor, SensorManager.SENSOR_DELAY_GAME);
			Log.d("AndroidDeviceState", "register gyroscope listener");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	private void stopGyroscopeSensor() {
		try {
			SensorManager sensorMgr = (SensorManager)m_app.getSystemService(Context.SENSOR_SERVICE);
			// Removes the listener from all sensors it was registered with.
			sensorMgr.unregisterListener(m_gyroscopeListener);
			Log.d("AndroidDeviceState", "unregister gyroscope listener");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Has no effect until an instance has been constructed.
	 */
	public static void setGyroscopeSensorEnabled(boolean v) {
		Log.d("AndroidDeviceState", "setGyroscopeSensorEnabled:" + v);
		if (s_instance != null) {
			if (v) {
				s_instance.startGyroscopeSensor();
			} else {
				s_instance.stopGyroscopeSensor();
			}
		}
	}
}
