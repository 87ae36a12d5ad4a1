package com.galbevel.sdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * The voice protocol's cipher: RC4 under the protocol key, the key stream started afresh on each
 * call, so one call encrypts and the same call decrypts. The upload server uses this class too.
 */
public class GCryptUtils {
    private static final byte[] KEY = "GCloudVoiceMessage".getBytes(StandardCharsets.US_ASCII);
    private static int[] initialState;

    /** Runs the key schedule once. */
    public static synchronized void init() {
        if (initialState != null) {
            return;
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (KEY[i % KEY.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        initialState = s;
    }

    /** Encrypts or decrypts the first len bytes of buf in place. */
    public static void cryptBuff(byte[] buf, int len) {
        init();
        int[] s = initialState.clone();
        for (int k = 0, i = 0, j = 0; k < len; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            buf[k] ^= (byte) s[(s[i] + s[j]) & 0xFF];
        }
    }
}
