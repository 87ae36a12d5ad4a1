/*
 * Parses the verify reply, which is only the common header plus a result byte; isSuccess is true
 * just when that byte is 0.
 */
package com.galbevel.sdk.net.protocol;

import com.galbevel.sdk.io.LittleEndianDataInputStream;

import java.io.IOException;

public class GRtnServerVerifyCmd extends GRtnServerCmd {
    /**
     * Starts at 1 so an unread reply never counts as success.
     */
    private byte byRet = 1;

    public boolean read(LittleEndianDataInputStream dis) throws IOException {
        super.read(dis);
        byRet = dis.readByte();
        return true;
    }

    public int getLength() {
        return super.getLength() + 1;
    }

    @Override
    public boolean isSuccess() {
        return byRet == 0;
    }

    @Override
    public String toString() {
        return super.toString() + " byRet=" + byRet;
    }
}
