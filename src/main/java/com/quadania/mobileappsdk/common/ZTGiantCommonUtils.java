package com.quadania.mobileappsdk.common;

/**
 * The SDK's log and toast, the same ones the activation plugin carries.
 */
public class ZTGiantCommonUtils {

    public static class ZTLog extends com.quadania.mobileappsdk.activeplugin.ZTLog {
    }

    public static class ZTToast extends com.quadania.mobileappsdk.activeplugin.ZTToast {
    }
}
