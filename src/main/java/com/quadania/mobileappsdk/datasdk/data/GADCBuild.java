/*
 * Takes a snapshot of Build constants, android_id, the root check from GADCRootUtil, the
 * debuggable flag, an emulator flag and the default WebView user agent into dataMap. Flags are
 * stored as the integers 1 or 0. The emulator flag first tries a Build field by reflection and
 * only then the local heuristics in isEmulator.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

/***
 * 采集设备系统build.java中的主要参数
 *
 ****/

public class GADCBuild extends GADCIData{
    public GADCBuild(Context context){
        super(context);
    }

    @Override
    public GADCHashMap build(){
        dataMap.clear();
        dataMap.put("android_id", getAndroidId());
        dataMap.put("b_board", Build.BOARD);
        dataMap.put("os",2);
        dataMap.put("b_brand", Build.BRAND);
        dataMap.put("b_abi", Build.CPU_ABI);
        dataMap.put("b_abi2", Build.CPU_ABI2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            String[] sups = Build.SUPPORTED_ABIS;
            StringBuilder abis = new StringBuilder();
            for (String s : sups) {
                abis.append(s).append(",");
            }
            // ABIs are joined with commas and the trailing comma is cut, e.g.
            // arm64-v8a,armeabi-v7a.
            dataMap.put("b_sup_abis", abis.toString().substring(0,abis.toString().length()-1));
        }
        dataMap.put("b_device", Build.DEVICE);
        dataMap.put("b_display", Build.DISPLAY);
        dataMap.put("b_fingering", Build.FINGERPRINT);
        dataMap.put("b_host", Build.HOST);
        dataMap.put("is_root", GADCRootUtil.isDeviceRooted()?1:0);
        dataMap.put("b_id", Build.ID);
        dataMap.put("b_manu", Build.MANUFACTURER);
        dataMap.put("b_model", Build.MODEL);
        dataMap.put("b_product", Build.PRODUCT);
        dataMap.put("b_radio", Build.getRadioVersion());
        dataMap.put("b_serial", Build.SERIAL);
        dataMap.put("b_tags", Build.TAGS);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Build.TIME is epoch milliseconds, written as fourteen digits in the default time zone.
        dataMap.put("b_time", simpleDateFormat.format(Build.TIME));
        try{
            if(context.getApplicationInfo()!=null)
                dataMap.put("b_isdebug",(((context.getApplicationInfo().flags  &  ApplicationInfo.FLAG_DEBUGGABLE) != 0))?1:0);
        }catch (Throwable e){

        }
        try{
            // If the field is absent or unreadable, isEmulator decides; if that also throws,
            // b_isemulator is left out.
            Field field = Build.class.getField("IS_EMULATOR");
            field.setAccessible(true);
            dataMap.put("b_isemulator",field.getBoolean(Build.class)?1:0);
        }catch (Throwable t){
            try{
                dataMap.put("b_isemulator",isEmulator()?1:0);
            }catch (Throwable ts){

            }
        }

        dataMap.put("b_version_os", Build.VERSION.SDK_INT +"");
        dataMap.put("b_type", Build.TYPE);
        String ua = "";
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

                // Below API 17 ua stays ""; any throw leaves the key absent.
                ua = WebSettings.getDefaultUserAgent(context);
            }
            dataMap.put("ua",ua);
        }catch (Throwable t){
        }
        return dataMap;
    }

    public String getAndroidId() {
        String android_id = "";
        try{
            // Any exception leaves android_id as "".
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch(Exception e){
        }
        return android_id;
    }

    private boolean isEmulator() {
        // True when any one fingerprint, model, serial, manufacturer, brand and device, product or
        // network operator name check matches; a throw here is caught by build.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.equalsIgnoreCase("unknown")
                || Build.SERIAL.equalsIgnoreCase("unknown")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.equalsIgnoreCase("google_sdk")
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName()
                .toLowerCase().equals("android");
    }

}
