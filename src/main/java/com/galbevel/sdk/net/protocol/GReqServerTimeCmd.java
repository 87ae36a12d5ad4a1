/*
 * Builds the server-time request: the common header followed by one 4-byte client version, 14
 * bytes in all.
 */
package com.galbevel.sdk.net.protocol;

import com.galbevel.sdk.io.LittleEndianDataOutputStream;

import java.io.IOException;

public class GReqServerTimeCmd extends GServerCmd {
    private int clientVer = 0;

    public GReqServerTimeCmd(int cv) {
        clientVer = cv;
        scmd = eVMP_ReqServerTimeMessage;
    }

    public boolean write(LittleEndianDataOutputStream dos) throws IOException {
        super.write(dos);
        // Written after super.write so the version follows the header, matching the 4 bytes
        // getLength adds.
        dos.writeInt(clientVer);
        dos.flush();
        return true;
    }

    public int getLength() {
        return super.getLength() + 4;
    }

    @Override
    public String toString() {
        return super.toString() + " clientVer=" + clientVer;
    }
}
