/*
 * Stand-in for the payment module's Google Play licence check (com.gasdk.gup.payment.gp, over the store's licensing
 * server). A licence check stays in force: this stand-in always refuses. Answer: message 81
 * {type:"googleLicenseChecker", msg:{code:-1, info}}, errcode -1.
 */
package com.gasdk.gup.payment.gp;

import java.util.Map;

import standin.Reply;

public class GpNBOUtil {

    private static final GpNBOUtil INSTANCE = new GpNBOUtil();

    public static GpNBOUtil getInstance() {
        return INSTANCE;
    }

    public void checkLicense(Map<String, String> map) {
        Reply.send(-1, "googleLicenseChecker", Reply.json("code", -1, "info", "not licensed"));
    }
}
