/* Stand-in for the Xiaomi game-centre SDK's pay callback (see MiCommplatform): 0 paid, -18003 failed, -18004 cancelled, -18006 busy. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
