/*
 * Copies an asset into memory 1024 bytes at a time and decodes the whole as UTF-8, turning any
 * failure into an empty string.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取 assets 文件为字符串
 */
public class GADCAssetsF2Str {

    /**
     * The whole asset as UTF-8 text, or "" when it is missing or cannot be read.
     */
    public static String getAssetsFileString(String assetName, Context context) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Decoding only after the last read keeps a multi-byte UTF-8 character whole when
                // it falls across two chunks.
                return out.toString("UTF-8");
            } finally {
                // Runs even when a read throws, so the stream is closed before the catch logs and
                // returns "".
                in.close();
            }
        } catch (Exception e) {
            GADCLog.d(e, "cannot read asset " + assetName);
            return "";
        }
    }
}
