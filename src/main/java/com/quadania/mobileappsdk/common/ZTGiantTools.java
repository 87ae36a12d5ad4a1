package com.quadania.mobileappsdk.common;

/**
 * Build-wide switches read from the SDK config.
 */
public class ZTGiantTools {

    /**
     * True for an overseas build: config key config.overseas is "1".
     */
    public static boolean isOverseas() {
        return "1".equals(IZTLibBase.getUserInfo().get("config.overseas"));
    }
}
