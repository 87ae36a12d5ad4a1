package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * Callbacks of the account convert and the channel config fetch; each does nothing unless
 * overridden.
 */
public class ZTConvertSimple {

    public void onSuccess(ZTSDK sdk, IZTLibBase lib) {
    }

    public void onSuccess(int value, IZTLibBase lib) {
    }

    public void onFailure(Throwable throwable, String msg, IZTLibBase lib) {
    }
}
