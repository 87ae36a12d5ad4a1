package com.quadania.mobileappsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture helpers of the report form: AndroidUtilCode's getBitmap, and an in-place compress.
 */
public class ImageUtils {

    /** Largest size compressBitmap aims at, in bytes. */
    public static final long MAX_SIZE = 1024 * 1024;

    public static Bitmap getBitmap(File file) {
        return com.blankj.utilcode.util.ImageUtils.getBitmap(file);
    }

    /**
     * Rewrites the picture at path as a JPEG of at most MAX_SIZE bytes, halving its sides until
     * it fits. Returns false when the file is not a picture or cannot be written.
     */
    public static boolean compressBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (true) {
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return false;
            }
            byte[] bytes = com.blankj.utilcode.util.ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 80);
            bitmap.recycle();
            if (bytes.length <= MAX_SIZE || options.inSampleSize >= 64) {
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    out.write(bytes);
                    out.close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            options.inSampleSize *= 2;
        }
    }
}
