/* Stand-in for the Xiaomi game-centre SDK's login callback (see MiCommplatform): 0 ok, -12 cancelled, -102 failed, -18006 busy. */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo account);
}
