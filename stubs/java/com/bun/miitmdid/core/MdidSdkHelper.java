/*
 * Stand-in for the MSA device-identifier (OAID) SDK's entry. The OAID comes from the phone maker's system
 * service, which this host has not: InitSdk answers "not supported" through the listener, as on a device
 * without that service, and returns -1.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return -1;
    }
}
