/*
 * Builds the verify request. After a plain header it packs user, game and zone IDs, a 16-char
 * extension, a file size and a 33-char token into one buffer. It passes that buffer through
 * GCryptUtils.cryptBuff and writes it.
 */
package com.galbevel.sdk.net.protocol;

import com.galbevel.sdk.io.LittleEndianDataOutputStream;
import com.galbevel.sdk.utils.GByteUtils;
import com.galbevel.sdk.utils.GCryptUtils;

import java.io.IOException;
import java.util.Arrays;

public class GReqServerVerifyCmd extends GServerCmd {
    private long userID;
    private int gameID;
    private int zoneID;
    private char[] extensionName = new char[16];// [filename extension] 16
    private int fileSize;
    private char[] token = new char[33]; // 33

    public GReqServerVerifyCmd(long UID, int GID, int ZID, char[] extName,
            int fsize, char[] tok) {
        userID = UID;
        gameID = GID;
        zoneID = ZID;
        // These are fixed-width fields: shorter inputs leave the rest zero-filled, while an
        // extName longer than 16 or a tok longer than 33 makes System.arraycopy throw.
        Arrays.fill(extensionName, (char) 0);
        System.arraycopy(extName, 0, extensionName, 0, extName.length);
        fileSize = fsize;
        Arrays.fill(token, (char) 0);
        System.arraycopy(tok, 0, token, 0, tok.length);
        scmd = eVMP_ReqServerVerifyMessage;
    }

    public boolean write(LittleEndianDataOutputStream dos) throws IOException {
        super.write(dos);
        // bytecount is the body size alone: 79 - 10 = 69, that is 8 + 4 + 4 + 16 + 4 + 33.
        int bytecount = this.getLength() - super.getLength();
        byte[] buffer = new byte[bytecount];
        byte[] tmp = GByteUtils.getBytes(userID);
        System.arraycopy(tmp, 0, buffer, 0, tmp.length);
        tmp = GByteUtils.getBytes(gameID);
        // Offsets follow the field widths: gameID at 8, zoneID at 12, extension at 16, fileSize at
        // 32, and token from 36 up to 69.
        System.arraycopy(tmp, 0, buffer, 8, tmp.length);
        tmp = GByteUtils.getBytes(zoneID);
        System.arraycopy(tmp, 0, buffer, 12, tmp.length);
        tmp = GByteUtils.charsToBytes(extensionName);
        System.arraycopy(tmp, 0, buffer, 16, tmp.length);
        tmp = GByteUtils.getBytes(fileSize);
        System.arraycopy(tmp, 0, buffer, 32, tmp.length);
        tmp = GByteUtils.charsToBytes(token);
        System.arraycopy(tmp, 0, buffer, 36, tmp.length);
        // Only the body goes through cryptBuff; the header written by super.write goes out as is.
        GCryptUtils.cryptBuff(buffer, buffer.length);
        dos.write(buffer);
        dos.flush();
        return true;
    }

    public int getLength() {
        return super.getLength() + 8 + 4 + 4 + 16 + 4 + 33;
    }

    @Override
    public String toString() {
        return super.toString() + " userID=" + userID + " gameID=" + gameID
                + " zoneID=" + zoneID + " extensionName="
                + new String(extensionName) + " fileSize=" + fileSize
                + " token=" + new String(token);
    }
}
