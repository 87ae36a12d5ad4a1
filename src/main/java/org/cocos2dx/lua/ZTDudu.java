/*
 * Opens another installed Android app from the stored activity, either through its launcher intent
 * or through a view intent on a custom-scheme link that carries the open type. Call getInstance()
 * and then init() before jumpToZTDudu(), because the static jump code reads both the singleton and
 * the saved activity.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ZTDudu {
	private static ZTDudu instance = null;
	private static Activity activity = null;
	
	public static ZTDudu getInstance() {
		if(instance == null)
			instance = new ZTDudu();
		return instance;
	}
	
	public void init(Activity act) {
		activity = act;
	}
	/**
     * 检查某包名应用是否已经安装
     * 
     * @param pkgName
     *            包名.
     * @return 是否安装.
     */
	private boolean isPkgInstalled(String pkgName)
	{
		PackageInfo packageInfo;
        try {
            // A missing package throws NameNotFoundException, which the catch turns into a false
            // result.
            packageInfo = activity.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if(packageInfo == null){
            return false;
        } else{
            return true;
        }
	}
	
    private static boolean jumpToApp(String pkgName, int opentype)
    {
    	if (instance.isPkgInstalled(pkgName))
    	{     	
    		// Open type 0 starts the app's launch entry; any other value, such as 3, becomes
    		// openType=3 in the link.
    		if(opentype == 0)
    		{      			
    			PackageManager packageManager = activity.getPackageManager();
    			Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
    			activity.startActivity(intent);
    		}
    		else
    		{  
    			String dspUri = "quadania2app://zt2.commander.uri.activity?openType=" + opentype;
    			Uri uri = Uri.parse(dspUri);
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			intent.setData(uri);
    			activity.startActivity(intent);
    		}
    		return true;
    	}
    	else
    	{
    		// False means the package was not found and nothing was launched.
    		return false;
    	}
    }
    
    public static boolean jumpToZTDudu(String pkgName, int opentype)
    {
    	return jumpToApp(pkgName, opentype);
    }
}
