package com.quadania.mobileappsdk.http.httpservice;

import android.text.TextUtils;

import com.quadania.mobileappsdk.common.ZTUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The IP direct-connection switch of each host, from the SDK config: "config.iplist.<host>" holds the host's IP
 * addresses, comma-separated, and the switch of a host is open when it has any.
 */
public class ZTDomainSwitch {
    private static final ZTDomainSwitch instance = new ZTDomainSwitch();

    public static ZTDomainSwitch getInstance() {
        return instance;
    }

    public boolean isOpenIpSwitch(String host) {
        return !getIpList(host).isEmpty();
    }

    public List<String> getIpList(String host) {
        List<String> ips = new ArrayList<String>();
        String value = ZTUserInfo.getProps().get("config.iplist." + host);
        if (!TextUtils.isEmpty(value)) {
            for (String ip : value.split(",")) {
                if (!TextUtils.isEmpty(ip.trim())) {
                    ips.add(ip.trim());
                }
            }
        }
        return ips;
    }
}
