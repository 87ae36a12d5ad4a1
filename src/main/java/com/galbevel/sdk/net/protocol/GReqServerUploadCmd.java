/*
 * Builds the upload-address request: after the common header it writes a short, a flag byte and
 * the character data, then flushes.
 */
package com.galbevel.sdk.net.protocol;

import com.galbevel.sdk.io.LittleEndianDataOutputStream;

import java.io.IOException;

public class GReqServerUploadCmd extends GServerCmd {
    private short size;
    private byte byFlag;
    private char[] data;

    public GReqServerUploadCmd(short siz, byte flag, char[] dat) {
        size = siz;
        byFlag = flag;
        data = dat;
        scmd = eVMP_ReqServerUploadMessage;
    }

    public boolean write(LittleEndianDataOutputStream dos) throws IOException {
        super.write(dos);
        // size is sent as given; nothing here ties it to data.length.
        dos.writeShort(size);
        dos.writeByte(byFlag);
        dos.writeChars(data);
        dos.flush();
        return true;
    }

    /**
     * Counts 2 bytes for size, 1 for byFlag and one per element of data; with null data the result
     * is the header length plus 3.
     */
    public int getLength() {
        if (data == null) {
            return super.getLength() + 2 + 1;
        }
        return super.getLength() + 2 + 1 + data.length;

    }

    @Override
    public String toString() {
        if (data == null)
            return super.toString() + " size=" + size + " byFlag=" + byFlag
                    + " data=null";

        return super.toString() + " size=" + size + " byFlag=" + byFlag
                + " data=" + new String(data);
    }
}
