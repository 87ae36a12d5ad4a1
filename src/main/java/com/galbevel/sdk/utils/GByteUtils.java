package com.galbevel.sdk.utils;

/**
 * Numbers to bytes in the voice protocol's order (little-endian), and bytes to chars and back one
 * byte a char.
 */
public class GByteUtils {

    public static byte[] getBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    public static byte[] getBytes(int v) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    public static byte[] charsToBytes(char[] chars) {
        byte[] b = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) chars[i];
        }
        return b;
    }

    public static char[] bytesToChars(byte[] bytes) {
        char[] c = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            c[i] = (char) (bytes[i] & 0xFF);
        }
        return c;
    }
}
