package com.quadania.mobileappsdk.notchtools.core;

/**
 * Told the notch once the window has been laid out in full screen.
 */
public interface OnNotchCallBack {

    void onNotchPropertyCallback(NotchProperty notchProperty);
}
