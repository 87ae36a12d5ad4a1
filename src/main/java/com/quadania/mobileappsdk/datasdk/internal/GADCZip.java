/*
 * Compresses one file into a sibling archive named after it with .zip appended, streaming it in
 * 1024-byte chunks; on any failure the partial archive is deleted and null is returned.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把一个记录文件压缩成同目录下的 "<文件名>.zip"
 */
public class GADCZip {

    /**
     * The zip holds one entry named as the file. Returns null when zipping fails.
     */
    public static File zip(File src) {
        // For /logs/a.txt this is /logs/a.txt.zip, and an existing file of that name is
        // overwritten.
        File zipFile = new File(src.getParentFile(), src.getName() + ".zip");
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                out.putNextEntry(new ZipEntry(src.getName()));
                InputStream in = new FileInputStream(src);
                try {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            } finally {
                out.close();
            }
            return zipFile;
        } catch (Exception e) {
            GADCLog.e(e, "zip " + src.getAbsolutePath() + " error");
            // Removes the half-written archive so that no broken zip is left beside the source
            // file.
            zipFile.delete();
            return null;
        }
    }
}
