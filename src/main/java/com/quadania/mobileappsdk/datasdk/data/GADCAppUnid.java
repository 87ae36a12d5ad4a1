/*
 * Builds and caches device identifiers in GADCPreferences. handleStorageAppUnid returns the stored
 * appunid or makes one with getAppunid and saves it; getGAID does the same with a random UUID, and
 * getMac with the first hardware address found. getAppunid joins a hardware-derived prefix (MAC,
 * else IMEI, else a fixed default) with the current time in base 32, then reverses the text and
 * moves its first four characters behind the next eleven.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GADCAppUnid {

     // 获取app重要信息中的appunid,没有则生成并缓存
    public static String handleStorageAppUnid(Context context){

            // Only an empty or null stored value triggers generation, so later calls return the
            // same id until preferences are cleared.
            String appunid =  GADCPreferences.getAppUnidInternal(context);
            if(TextUtils.isEmpty(appunid)){
                appunid = getAppunid(context);
                GADCPreferences.saveAppUnidInternal(context,appunid);
            }
            return appunid;
    }


    public static String getAppunid(Context context){


        String mac = getMac(context);
        String imei = imei(context);

        String time = "";
        String id = "7abb1499522e";
        String prefix = "27abb1499522e";

        DateFormat formatter;
        formatter = new SimpleDateFormat( "yyyyMMddHHmmssSSSSS" );
        Calendar cal = Calendar.getInstance();
        Date nowDate = cal.getTime();
        // 转32进制
        time = baseString(new java.math.BigInteger(formatter.format(nowDate)),32);

        String unid = prefix + time;
        try{


            if (TextUtils.isEmpty(mac)){//如果无MAC地址
                // IMEI is used only when non-empty and not fifteen zeros; otherwise the default
                // prefix stays.
                if(TextUtils.isEmpty(imei) || "000000000000000".equals(imei)){
                    //  imei为空或“000000000000000”
                    id = "7abb1499522e";
                    prefix = "27abb1499522e";
                }else {
                    prefix = "3" + imei;
                }


                unid = prefix + time;

            }else{
                // Colons are removed, so AA:BB:CC:DD:EE:FF gives the prefix 2AABBCCDDEEFF.
                id = mac.replaceAll(":","");
                prefix = "2" + id;
                unid = prefix + time;
            }
            unid = reverseString(unid);

            if (unid.length() > 15) {
                // Example: reversed text ABCDEFGHIJKLMNOPQ becomes EFGHIJKLMNOABCDPQ, that is
                // characters 4-14, then 0-3, then the rest.
                unid = unid.substring(4,15) + unid.substring(0,4) + unid.substring(15);
            }

        }catch(Exception e){

            // The fallback uses "2" plus the current id, which is the stripped MAC if that step
            // ran, else the default.
            unid = "2" + id + time;
            unid = reverseString(unid);
            if (unid.length() > 15) {
                unid = unid.substring(4,15) + unid.substring(0,4) + unid.substring(15);
            }

        }


        return unid;
    }

    private static String mac(){
        String str = "";
        try {
            // When an interface named wlan0 exists only its address is used; otherwise the first
            // non-null address in HashMap iteration order is taken.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            HashMap<String, byte[]> intf_map = new HashMap<String, byte[]>();
            boolean has_wlan0 = false;
            for(NetworkInterface item : all){
                String nif_name = item.getName();
                if(nif_name.equalsIgnoreCase("wlan0"))
                    has_wlan0 = true;
                intf_map.put(nif_name, item.getHardwareAddress());
            }
            for (Map.Entry<String, byte[]> e_intf : intf_map.entrySet()) {
                String nif_name = e_intf.getKey();
                if(has_wlan0 && !nif_name.equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = e_intf.getValue();
                if(mac == null)
                    continue;
                StringBuilder res1 = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits plus a colon; the last colon is
                    // dropped, so an empty address gives "".
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                str = res1.toString();
                break;
            }

        } catch (Throwable e) {
        }

        return str;
    }
    @SuppressLint("MissingPermission")
    public static String imei(Context context){
        TelephonyManager tManager= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            @SuppressWarnings("rawtypes")
            Class clazz = tManager.getClass() ;
            @SuppressWarnings("unchecked")
            Method getImei = clazz.getMethod("getImei");
            getImei.setAccessible(true) ;
            // Any failure, including a null TelephonyManager or a missing method, leaves the
            // result as "".
            imei = (String) getImei.invoke(tManager) ;

        } catch (Throwable e) {

        }
        return imei;
    }

    private static String reverseString(String s) {
        int len = s.length();
        if (len > 1) {
            String left = s.substring(0, len / 2);
            String right = s.substring(len / 2, len);
            // Swaps and reverses both halves recursively: "abcd" becomes reverse("cd") +
            // reverse("ab") = "dcba".
            s = reverseString(right) + reverseString(left);
        }
        return s;
    }

    private static final char[] BASE_N = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private static String baseString(int num, int base) {
        if (num == 0) {
            return "";
        }

        return baseString(num / base, base) + BASE_N[num % base];
    }

    private static String baseString(java.math.BigInteger num, int base) {
        if (num.signum() == 0) {
            return "";
        }

        java.math.BigInteger baseBig = java.math.BigInteger.valueOf(base);
        // The quotient's digits come first, so 100 in base 32 (100 = 3*32 + 4) gives "34"; zero
        // gives "".
        return baseString(num.divide(baseBig), base) + BASE_N[num.mod(baseBig).shortValue()];
    }


    public static String getGAID(Context context){

        String uniqueID = GADCPreferences.getConfigGAIDInternal(context);
        // A stored value over 64 characters is thrown away and replaced by a new 36-character
        // UUID.
        if(!TextUtils.isEmpty(uniqueID) && uniqueID.length()>64){
            uniqueID = "";
        }

        if(TextUtils.isEmpty(uniqueID)){
            uniqueID = UUID.randomUUID().toString();

            //缓存到本地
            GADCPreferences.saveConfigGAIDInternal(context,uniqueID);
        }

        return uniqueID;
    }

    /**
     * 获取缓存的mac地址,如果没有则生成,而后缓存
     */
    public static String getMac(Context context){
        String mac = GADCPreferences.getConfigMacInternal(context);
        if(TextUtils.isEmpty(mac)){
            mac = mac();
            // An empty result is still saved, but because it is empty the next call looks again.
            GADCPreferences.saveConfigMacInternal(context,mac);
        }
        return mac;
    }
}
