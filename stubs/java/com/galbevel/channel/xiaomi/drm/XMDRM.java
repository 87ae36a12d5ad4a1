/*
 * Stand-in for the Xiaomi build's licence (DRM) check, which ZTLibXiaomi reaches by name. A licence check stays in
 * force: this stand-in always refuses.
 */
package com.galbevel.channel.xiaomi.drm;

import android.app.Activity;
import android.util.Log;

public class XMDRM {

    public boolean check(Activity activity) {
        Log.w("XMDRM", "licence check refused");
        return false;
    }

    public void onDestroy() {
    }
}
