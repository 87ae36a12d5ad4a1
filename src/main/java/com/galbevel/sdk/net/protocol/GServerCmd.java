/*
 * Base for the voice-message protocol commands. read and write handle the shared 10-byte header: a
 * length int, two command bytes and a seconds timestamp. Subclasses append their own fields after
 * calling them.
 */
package com.galbevel.sdk.net.protocol;

import com.galbevel.sdk.io.LittleEndianDataInputStream;
import com.galbevel.sdk.io.LittleEndianDataOutputStream;

import java.io.IOException;

public class GServerCmd implements IServerCmd {
    protected static final int VOICE_MESSAGE_USERCMD = 0xFC; // 252 // 语音消息命令
    protected static final int eVMP_ReqServerTimeMessage = 1;
    protected static final int eVMP_RtnServerTimeMessage = 2;
    protected static final int eVMP_ReqServerVerifyMessage = 3;// 验证语音信息
    protected static final int eVMP_RtnServerVerifyMessage = 4;
    protected static final int eVMP_ReqServerUploadMessage = 5;// 获取语音上传地址
    protected static final int eVMP_RtnServerUploadMessage = 6;

    protected int header;
    /**
     * The cast stores 0xFC as -4 in Java's signed byte, but the bit pattern written is still 0xFC.
     */
    protected byte lcmd = (byte) VOICE_MESSAGE_USERCMD;
    protected byte scmd;
    protected int timeStamp;

    public boolean read(LittleEndianDataInputStream dis) throws IOException {
        header = dis.readInt();
        lcmd = dis.readByte();
        scmd = dis.readByte();
        timeStamp = dis.readInt();
        return true;
    }

    public boolean write(LittleEndianDataOutputStream dos) throws IOException {
        // getLength is overridden by subclasses, so header holds the whole message size minus this
        // 4-byte field; for GReqServerTimeCmd that is 14 - 4 = 10.
        header = getLength() - 4;
        timeStamp = (int) (System.currentTimeMillis() / 1000);
        dos.writeInt(header);
        dos.writeByte(lcmd);
        dos.writeByte(scmd);
        dos.writeInt(timeStamp);
        return true;
    }

    public int getLength() {
        return 4 + 1 + 1 + 4;
    }

    public byte[] toBytes() {
        return null;
    }

    @Override
    public String toString() {
        return super.toString() + " header=" + header + " scmd=" + scmd;
    }
}
