package com.quadania.mobileappsdk.notchtools.core;

/**
 * The screen's notch (display cutout) as the window sees it: its height in pixels, 0 without one.
 */
public class NotchProperty {

    private final int notchHeight;

    public NotchProperty(int notchHeight) {
        this.notchHeight = notchHeight;
    }

    public int getNotchHeight() {
        return notchHeight;
    }
}
