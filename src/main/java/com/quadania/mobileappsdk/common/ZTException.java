package com.quadania.mobileappsdk.common;

/**
 * Texts shown to the player when a request fails.
 */
public class ZTException {

    public static String ConnectException = "网络连接失败，请检查网络";

    public static String getExceptionStr() {
        return "服务异常，请稍后再试";
    }

    /**
     * The server's message, or the generic text, with the HTTP status in brackets.
     */
    public static String ServerFail(String msg, int httpCode) {
        return (msg == null || msg.length() == 0 ? getExceptionStr() : msg) + "(" + httpCode + ")";
    }
}
