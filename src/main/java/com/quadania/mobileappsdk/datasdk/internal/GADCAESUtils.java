package com.quadania.mobileappsdk.datasdk.internal;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上报数据的 AES 加密（AES/ECB/PKCS5Padding，结果为 Base64 文本）。密钥是应用的设置：
 * manifest meta-data GADC_AES_KEY，由 GADCSDKApi 读入；收数服务端读同一设置解密。
 */
public class GADCAESUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static String sKey;

    public static void setKey(String key) {
        sKey = key;
    }

    public static String encrypt(String plain) {
        if (TextUtils.isEmpty(sKey)) {
            throw new IllegalStateException("no GADC_AES_KEY");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey.getBytes(UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt error", e);
        }
    }
}
