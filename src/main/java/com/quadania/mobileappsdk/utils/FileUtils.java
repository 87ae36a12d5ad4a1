package com.quadania.mobileappsdk.utils;

import java.io.File;

/**
 * File helpers of the report form, in the forms it calls; the work is AndroidUtilCode's.
 */
public class FileUtils {

    public interface OnReplaceListener {
        /** True to overwrite an existing destination. */
        boolean onReplace();
    }

    /** Deletes the directory and all it holds. */
    public static boolean deleteDir(String dirPath) {
        return com.blankj.utilcode.util.FileUtils.delete(dirPath);
    }

    public static boolean copyFile(File src, File dest, final OnReplaceListener listener) {
        return com.blankj.utilcode.util.FileUtils.copy(src, dest, new com.blankj.utilcode.util.FileUtils.OnReplaceListener() {
            @Override
            public boolean onReplace(File srcFile, File destFile) {
                return listener == null || listener.onReplace();
            }
        });
    }
}
