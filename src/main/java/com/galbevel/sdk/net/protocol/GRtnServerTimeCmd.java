/*
 * Parses the server-time reply: after the common header come a result byte and an 8-byte time
 * value, which getServerTime returns.
 */
package com.galbevel.sdk.net.protocol;

import com.galbevel.sdk.io.LittleEndianDataInputStream;

import java.io.IOException;

public class GRtnServerTimeCmd extends GRtnServerCmd {
    private long curTime;
    /**
     * Starts at 1 so isSuccess reports false until read has stored a 0.
     */
    private byte byRet = 1;

    public boolean read(LittleEndianDataInputStream dis) throws IOException {
        super.read(dis);
        byRet = dis.readByte();
        curTime = dis.readLong();
        return true;
    }

    public int getLength() {
        return super.getLength() + 1 + 8;
    }

    @Override
    public boolean isSuccess() {
        return byRet == 0;
    }

    public long getServerTime() {
        return curTime;
    }

    @Override
    public String toString() {
        return super.toString() + " byRet=" + byRet + " curTime=" + curTime;
    }
}
