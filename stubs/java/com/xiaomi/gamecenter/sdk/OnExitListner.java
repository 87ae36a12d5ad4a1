/* Stand-in for the Xiaomi game-centre SDK's exit-dialog callback (see MiCommplatform): 10001 = exit confirmed. */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
