package com.galbevel.sdk.net.protocol;

/** A reply of the upload server; each kind says whether its byRet reports success. */
public class GRtnServerCmd extends GServerCmd {

    public boolean isSuccess() {
        return false;
    }
}
