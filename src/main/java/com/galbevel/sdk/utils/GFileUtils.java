/*
 * Path and file helpers for the voice SDK. The name-splitting methods work only on the string,
 * while the existence, delete, rename and size methods go through java.io.File. copyFile opens the
 * source and hands it to writeFile, which owns and closes only the output stream. Failures in
 * copying, writing and WAV-to-AMR conversion are logged through GCloudLog rather than thrown; the
 * first two also return false.
 */
package com.galbevel.sdk.utils;

import android.media.AmrInputStream;

import com.galbevel.sdk.gcloud.GCloudLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers of the voice SDK. Names are taken from paths and URLs alike: the part after the
 * last '/', and its extension without the dot.
 */
public class GFileUtils {

    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no slash, so the +1 makes it 0 and the whole path is
        // returned; a trailing slash, as in "a/b/", gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "voice.tmp.amr" gives "voice.tmp", and ".amr" gives an empty
        // name.
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // A name ending in a dot, such as "a.b.", gives an empty extension, the same as a name
        // with no dot.
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFolderExist(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // mkdirs returns false when the directory already exists, so the isDirectory check makes
        // an existing directory count as success.
        return dir.mkdirs() || dir.isDirectory();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static boolean copyFile(String from, String to) {
        try {
            InputStream in = new FileInputStream(from);
            try {
                return writeFile(to, in);
            } finally {
                // The source is closed here rather than in writeFile, whether or not the copy
                // succeeded.
                in.close();
            }
        } catch (IOException e) {
            GCloudLog.e("copyFile " + from + " failed: " + e);
            return false;
        }
    }

    /** Copies the stream into the file, replacing what it held. */
    public static boolean writeFile(String path, InputStream in) {
        try {
            // FileOutputStream truncates an existing file, so the target is replaced, not appended
            // to.
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copying stops at the first read that returns no bytes, -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            GCloudLog.e("writeFile " + path + " failed: " + e);
            return false;
        }
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** A size for the log, such as "512B", "1.50KB" or "2.00MB". */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // 1536 bytes gives 1.5, formatted as "1.50KB"; the decimal separator follows the
            // default locale.
            return df.format(size / 1024.0) + "KB";
        }
        return df.format(size / (1024.0 * 1024)) + "MB";
    }

    /**
     * Encodes a 44-byte-header WAV (8 kHz mono 16-bit) into an AMR-NB file with the system's
     * encoder.
     */
    public static void systemWavToAmr(String wavPath, String amrPath) {
        try {
            InputStream wav = new FileInputStream(wavPath);
            OutputStream amr = new FileOutputStream(amrPath);
            AmrInputStream frames = null;
            try {
                // The fixed 44-byte RIFF header is skipped so that only PCM samples reach the
                // encoder.
                wav.skip(44);
                frames = new AmrInputStream(wav);
                // An AMR-NB file begins with the magic "#!AMR\n" ahead of its frames.
                amr.write("#!AMR\n".getBytes("US-ASCII"));
                // 32 bytes holds the largest AMR-NB frame, the 12.2 kbit/s mode with its header
                // byte.
                byte[] frame = new byte[32];
                int n;
                while ((n = frames.read(frame)) > 0) {
                    amr.write(frame, 0, n);
                }
            } finally {
                // frames is null when the AmrInputStream constructor threw; wav and amr are still
                // closed below.
                if (frames != null) {
                    frames.close();
                }
                wav.close();
                amr.close();
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller learns nothing, and a partly written AMR file
            // can remain.
            GCloudLog.e("systemWavToAmr failed", e);
        }
    }
}
