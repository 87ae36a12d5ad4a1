/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters. If
 * MD5 is unavailable, the error is logged and the input is returned unchanged; if only the
 * encoding fails, nothing is fed to the digest, so the hash of empty data comes back. A null input
 * throws an uncaught NullPointerException.
 */
package com.quadania.mobileappsdk.activeplugin;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util
{
    public static final String ENDCOD = "UTF-8";

    public static String getMD5Str(String str) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(str.getBytes(ENDCOD));
        }
        catch (NoSuchAlgorithmException e) {

            GiantSDKLog.getInstance().d("GiantActive", "MD5Util:getMD5Str--Exception:" + e.getMessage());
        }
        catch (IllegalArgumentException e) {
            GiantSDKLog.getInstance().d("GiantActive", "MD5Util:getMD5Str--Exception:" + e.getMessage());
        }
        catch (UnsupportedEncodingException e) {
            GiantSDKLog.getInstance().d("GiantActive", "MD5Util:getMD5Str--Exception:" + e.getMessage());
        }

        if (digest != null)
        {
            byte[] md5Bytes = digest.digest();

            if (md5Bytes != null) {
                StringBuilder md5StrBuff = new StringBuilder();

                for (int i = 0; i < md5Bytes.length; i++) {
                    // Masking with 0xFF maps the signed byte to 0–255 and %02x pads to two digits,
                    // e.g. byte -1 becomes ff and 5 becomes 05.
                    md5StrBuff.append(String.format("%02x", md5Bytes[i] & 0xFF));
                }
                str = md5StrBuff.toString();
            }
        }
        return str;
    }

}
