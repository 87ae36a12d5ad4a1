/*
 * Closes itself as soon as it is created; @Keep guards it against shrinking, and onReq and onResp
 * ignore their arguments.
 */
package com.quadania.ztgameframework;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Keep;

@Keep
public class ZTWXEntryActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onReq(Object baseReq){}

    public void onResp(Object baseResp){}
}
