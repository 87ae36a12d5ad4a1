/*
 * Bridges to an optional com.quadania.hpsdk.HpSdk class through reflection, so this code loads and
 * runs whether or not that class is present. The static initializer resolves the class's static
 * methods once, at class load. Each public method then logs the call, invokes the resolved method
 * with a null receiver, and does nothing when that method was not found. The setup and login calls
 * report the outcome as an int status, while the six lifecycle calls return nothing.
 */
package com.quadania.mobileappsdk.sdk.hp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class HpStub
{
	/**
	 * Status codes returned by Initialize and the two Giant callbacks: 0 when the call went
	 * through, 1 when the method was never resolved, and 2 when invoking it threw.
	 */
	private static final int HPSDK_METHOD_OK = 0;
	private static final int HPSDK_METHOD_UNIMPL = 1;
	private static final int HPSDK_METHOD_EXCEPTION = 2;
	
	private static Method HpSdk_Initialize;
	private static Method HpSdk_OnGiantSdkFinishedInit;
	private static Method HpSdk_OnGiantUserLogin;
	private static Method HpSdk_OnStart;
	private static Method HpSdk_OnRestart;
	private static Method HpSdk_OnResume;
	private static Method HpSdk_OnPause;
	private static Method HpSdk_OnStop;
	private static Method HpSdk_OnDestroy;
	
	static
	{
		HpSdk_Initialize = null;
		HpSdk_OnGiantSdkFinishedInit = null;
		HpSdk_OnGiantUserLogin = null;
		HpSdk_OnStart = null;
		HpSdk_OnRestart = null;
		HpSdk_OnResume = null;
		HpSdk_OnPause = null;
		HpSdk_OnStop = null;
		HpSdk_OnDestroy = null;
		// The lookups run in order and stop at the first failure, so earlier fields keep their
		// methods. For example, if OnStart is missing, Initialize and the two Giant callbacks stay
		// usable while OnStart through OnDestroy remain null.
		try
		{
			Class<?> ClzHpSdk = Class.forName("com.quadania.hpsdk.HpSdk");
			
			HpSdk_Initialize = ClzHpSdk.getMethod("Initialize", Context.class);
			
			HpSdk_OnGiantSdkFinishedInit = ClzHpSdk.getMethod("OnGiantSdkFinishedInit", String.class, String.class, String.class);
			HpSdk_OnGiantUserLogin = ClzHpSdk.getMethod("OnGiantUserLogin", String.class, String.class, String.class);
			
			HpSdk_OnStart = ClzHpSdk.getMethod("OnStart");
			HpSdk_OnRestart = ClzHpSdk.getMethod("OnRestart");
			HpSdk_OnResume = ClzHpSdk.getMethod("OnResume");
			HpSdk_OnPause = ClzHpSdk.getMethod("OnPause");
			HpSdk_OnStop = ClzHpSdk.getMethod("OnStop");
			HpSdk_OnDestroy = ClzHpSdk.getMethod("OnDestroy");
		}
		catch (Exception e)
		{
			Log.d("HpStub", "static initializer: load HpSdk fail, ignore");
		}
	}
	
	public static int Initialize(Context ctx)
	{
		Log.d("HpStub", "Initialize");
		int ret = HPSDK_METHOD_UNIMPL;
		if (HpSdk_Initialize != null)
		{
			// The status is set before the call, so an exception from invoke, including one thrown
			// inside HpSdk, leaves the result at 2.
			ret = HPSDK_METHOD_EXCEPTION;
			try
			{
				// A null receiver works only for static methods; an instance method would make
				// invoke throw, which also yields 2.
				HpSdk_Initialize.invoke(null, ctx);
				ret = HPSDK_METHOD_OK;
			}
			catch (Exception e) {}
		}
		return ret;
	}
	
	public static int OnGiantSdkFinishedInit(String giantSdkVersion, String gameId, String channelId)
	{
		Log.d("HpStub", "OnGiantSdkFinishedInit");
		int ret = HPSDK_METHOD_UNIMPL;
		if (HpSdk_OnGiantSdkFinishedInit != null)
		{
			ret = HPSDK_METHOD_EXCEPTION;
			try
			{
				HpSdk_OnGiantSdkFinishedInit.invoke(null, giantSdkVersion, gameId, channelId);
				ret = HPSDK_METHOD_OK;
			}
			catch (Exception e) {}
		}
		return ret;
	}
	
	public static int OnGiantUserLogin(String openId, String entity, String sign)
	{
		Log.d("HpStub", "OnGiantUserLogin");
		int ret = HPSDK_METHOD_UNIMPL;
		if (HpSdk_OnGiantUserLogin != null)
		{
			ret = HPSDK_METHOD_EXCEPTION;
			try
			{
				HpSdk_OnGiantUserLogin.invoke(null, openId, entity, sign);
				ret = HPSDK_METHOD_OK;
			}
			catch (Exception e) {}
		}
		return ret;
	}
	
	public static void OnStart()
	{
		Log.d("HpStub", "OnStart");
		if (HpSdk_OnStart != null)
		{
			try
			{
				HpSdk_OnStart.invoke(null);
			}
			catch (Exception e) {}
		}
	}
	
	public static void OnRestart()
	{
		Log.d("HpStub", "OnRestart");
		if (HpSdk_OnRestart != null)
		{
			try
			{
				HpSdk_OnRestart.invoke(null);
			}
			catch (Exception e) {}
		}
	}
	
	public static void OnResume()
	{
		Log.d("HpStub", "OnResume");
		if (HpSdk_OnResume != null)
		{
			try
			{
				HpSdk_OnResume.invoke(null);
			}
			catch (Exception e) {}
		}
	}
	
	public static void OnPause()
	{
		Log.d("HpStub", "OnPause");
		if (HpSdk_OnPause != null)
		{
			try
			{
				HpSdk_OnPause.invoke(null);
			}
			catch (Exception e) {}
		}
	}
	
	public static void OnStop()
	{
		Log.d("HpStub", "OnStop");
		if (HpSdk_OnStop != null)
		{
			try
			{
				HpSdk_OnStop.invoke(null);
			}
			catch (Exception e) {}
		}
	}
	
	public static void OnDestroy()
	{
		Log.d("HpStub", "OnDestroy");
		if (HpSdk_OnDestroy != null)
		{
			try
			{
				HpSdk_OnDestroy.invoke(null);
			}
			catch (Exception e) {}
		}
	}
}
