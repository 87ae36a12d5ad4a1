/*
 * Each read takes the field big-endian through a DataInputStream over the same stream, then
 * reverses its bytes, so 01 00 reads as the short 1. DataInputStream keeps no buffer of its own,
 * so these reads and the inherited read() methods see the stream's bytes in order.
 */
package com.galbevel.sdk.io;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the voice protocol's little-endian fields; a stream that ends inside a field throws
 * EOFException.
 */
public class LittleEndianDataInputStream extends FilterInputStream {
    private final DataInputStream in;

    public LittleEndianDataInputStream(InputStream in) {
        super(in);
        this.in = new DataInputStream(in);
    }

    public byte readByte() throws IOException {
        return in.readByte();
    }

    public short readShort() throws IOException {
        return Short.reverseBytes(in.readShort());
    }

    public int readInt() throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    public long readLong() throws IOException {
        return Long.reverseBytes(in.readLong());
    }

    public void readFully(byte[] b) throws IOException {
        in.readFully(b);
    }
}
