/*
 * Encrypts and decrypts text with a fixed built-in key: UTF-8 bytes become single-line Base64, and
 * decryption reverses both steps.
 */
package com.quadania.mobileappsdk.sdk.report;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the values the SDK keeps on the device (the player's phone number, preference
 * "giant_user_mobile"): AES/ECB/PKCS5Padding, Base64 text.
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "gasdkMobileKey16".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plain) throws Exception {
        // A 5-byte input pads to one 16-byte block, which gives 24 Base64 characters.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String data) throws Exception {
        // Bad Base64 or a failed padding check throws, so the caller must handle Exception.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        // Creating a Cipher on each call keeps concurrent calls from sharing one Cipher's state.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
