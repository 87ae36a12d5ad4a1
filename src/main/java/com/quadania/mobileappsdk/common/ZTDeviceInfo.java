package com.quadania.mobileappsdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device facts the SDK sends with a login: model, device id, IP and MAC address.
 */
public class ZTDeviceInfo {

    private static final ZTDeviceInfo instance = new ZTDeviceInfo();

    public static ZTDeviceInfo getInstance() {
        return instance;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The IMEI where the app may read it, else the Android id, else "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceId() {
        Context context = ZTBaseApplication.getInstance();
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable ignore) {
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * The first IPv4 address of this device that is not a loopback one, or "".
     */
    public String getAppIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    /**
     * The wlan0 hardware address, or the placeholder Android gives apps when it hides it.
     */
    public String getAppMac() {
        try {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac != null) {
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Throwable ignore) {
        }
        return "02:00:00:00:00:00";
    }
}
