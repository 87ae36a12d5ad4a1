/*
 * Collects network details into the dataMap inherited from GADCIData. build() clears that map,
 * then adds the MAC, a coarse network-type code, the Wi-Fi state, the SSID without quotes, the
 * BSSID, a 0–99 signal level, the link speed, the IPv4 text and every non-loopback IPv6 address.
 * GADCWrappedData.buildSimpleData also calls getIp() and getCurrentNetType() on their own. The
 * keys end up merged with other collectors' maps, where a same-named key from a later collector
 * overwrites these.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;

public class GADCWifi extends GADCIData {

    public GADCWifi(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        // Clearing first keeps keys from an earlier call, such as ssid after a disconnect, from
        // surviving. The same map object is returned on every call, so a caller holding it sees it
        // refilled by the next build().
        dataMap.clear();

        dataMap.put("mac", GADCAppUnid.getMac(context));
        dataMap.put("net_type", getCurrentNetType());

        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // When the Wi-Fi service is unavailable, only mac and net_type are reported.
        if (wm != null) {
            dataMap.put("wifi_status", wm.getWifiState());
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                if (info.getSSID() != null) {
                    // Android reports a named SSID wrapped in double quotes; every quote character
                    // is removed, so "\"home\"" becomes home.
                    dataMap.put("ssid", info.getSSID().replaceAll("\"", ""));
                }
                dataMap.put("bssid", info.getBSSID());
                // Buckets the dBm RSSI into 100 levels, giving a value from 0 to 99 rather than
                // the raw dBm number.
                dataMap.put("rssi", WifiManager.calculateSignalLevel(info.getRssi(), 100));
                dataMap.put("wifi_speed",  info.getLinkSpeed());
                // getIpAddress packs the IPv4 address into an int, lowest byte first; intToIp
                // decodes it, and 0 (not connected) becomes 0.0.0.0.
                dataMap.put("inner_ip", intToIp(info.getIpAddress()));
                dataMap.put("ipv6", getLocalIpV6());
            }
        }
        return dataMap;
    }

    /**
     * Returns the dotted IPv4 text of the current Wi-Fi connection, or null when the Wi-Fi service
     * can't be obtained.
     */
    public String getIp() {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            return intToIp(wi.getIpAddress());
        }
        return null;
    }

    /**
     * 判断当前是什么网络
     * @return {0:unknown,1:wifi，2:2g，3:3g, 4:4g, 5:5g}
     */
    public int getCurrentNetType() {
        // Starts at 0 (unknown) and stays 0 when there is no connected active network, when the
        // type is neither Wi-Fi nor mobile, or when anything throws, because the catch below
        // swallows every exception.
        int iNetworkType = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    iNetworkType = 1;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The subtype name is only consulted in the default branch of the switch
                    // below.
                    String strNetworkType = networkInfo.getSubtypeName();
                    switch (networkInfo.getSubtype()) {
                        // NR maps to 5, LTE to 4, the listed 3G subtypes to 3 and the listed 2G
                        // subtypes to 2.
                        case TelephonyManager.NETWORK_TYPE_NR:
                            iNetworkType = 5;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            iNetworkType = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            iNetworkType = 4;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            iNetworkType = 2;
                            break;
                        // Every other mobile subtype yields 3, whatever its name: both branches of
                        // the name check assign 3.
                        default:
                            if (strNetworkType.equalsIgnoreCase("TD-SCDMA")
                                    || strNetworkType.equalsIgnoreCase("WCDMA")
                                    || strNetworkType.equalsIgnoreCase("CDMA2000")) {
                                iNetworkType = 3;
                            } else {
                                iNetworkType = 3;
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return iNetworkType;
    }

    private String intToIp(int i) {
        // Low byte first: for 0x0100A8C0, 0xC0=192, 0xA8=168, 0x00=0 and 0x01=1 give 192.168.0.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    private String inToIPv6(String in) {
        try {
            //fe80::44e5:93ff:fe2a:9b7f%dummy0
            if (in != null && in.contains("%")) {
                String r = in.split("%")[0];
                if (r != null && r.contains(":")) {
                    String[] ipv6Parts = r.split(":");
                    if (ipv6Parts != null && (ipv6Parts.length == 6 || ipv6Parts.length == 8)) {
                        if (!(ipv6Parts[0].contains("fe") || ipv6Parts[0].contains("fc"))) {
                            return r;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

        return "0.0.0.0";
    }

    /**
     * Walks every address of every interface and appends each non-loopback IPv6 host address
     * followed by a comma, so a non-empty result ends with a trailing comma. The result is "" when
     * no such address exists or when the enumeration fails.
     */
    public static String getLocalIpV6() {
        try {
            StringBuilder builder = new StringBuilder();
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // These arguments are built even when GADCLog is closed, because d() checks
                    // its flag only after the call. getHostName and getCanonicalHostName can
                    // perform reverse lookups.
                    GADCLog.d("ip1       " + inetAddress);
                    GADCLog.d("ip1  " + inetAddress.getHostAddress());
                    GADCLog.d("getHostName  " + inetAddress.getHostName());
                    GADCLog.d("getCanonicalHostName  " + inetAddress.getCanonicalHostName());
                    GADCLog.d("getAddress  " + Arrays.toString(inetAddress.getAddress()));
                    GADCLog.d("getHostAddress  " + inetAddress.getHostAddress());

                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet6Address) {
                            builder.append(inetAddress.getHostAddress()).append(",");
                        }
                    }
                }
            }
            return builder.toString();
        } catch (Throwable e) {
            // Reported through android.util.Log directly, so this line is printed even while
            // GADCLog is closed.
            Log.e("IP Address", e.toString());
        }
        return "";
    }

}
