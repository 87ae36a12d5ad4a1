/*
 * Parses the upload-address reply: a result byte, a short length, then that many bytes. The bytes
 * go through GCryptUtils.cryptBuff before GByteUtils.bytesToChars turns them into the url that
 * getUrl returns.
 */
package com.galbevel.sdk.net.protocol;

import com.galbevel.sdk.io.LittleEndianDataInputStream;
import com.galbevel.sdk.utils.GByteUtils;
import com.galbevel.sdk.utils.GCryptUtils;

import java.io.IOException;

public class GRtnServerUploadCmd extends GRtnServerCmd {
    /**
     * Default 1 means not successful until a read stores 0.
     */
    private byte byRet = 1;
    private short size;
    private char[] url;

    public boolean read(LittleEndianDataInputStream dis) throws IOException {
        super.read(dis);
        byRet = dis.readByte();
        size = dis.readShort();
        // A negative short would make the array allocation fail, so it is rejected as an
        // IOException; a size of 0 yields an empty url.
        if (size < 0) {
            throw new IOException("invalid url size: " + size);
        }
        byte[] databytes = new byte[size];
        for (int i = 0; i < databytes.length; i++) {
            databytes[i] = dis.readByte();
        }
        GCryptUtils.cryptBuff(databytes, databytes.length);
        url = GByteUtils.bytesToChars(databytes);
        return true;
    }

    public int getLength() {
        if (url == null) {
            return super.getLength() + 1 + 2;
        }
        return super.getLength() + 1 + 2 + url.length;
    }

    @Override
    public boolean isSuccess() {
        return byRet == 0;
    }

    @Override
    public String toString() {
        if (url == null) {
            return super.toString() + " byRet=" + byRet + " size=" + size
                    + " url=null";
        }

        return super.toString() + " byRet=" + byRet + " size=" + size
                + " url=" + new String(url);
    }

    public String getUrl() {
        // Returns placeholder text rather than null when read has not run.
        return url == null ? "url is null" : new String(url);
    }
}
