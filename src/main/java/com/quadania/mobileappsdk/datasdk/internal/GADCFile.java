/*
 * Buffers records on internal storage and hands them off for upload. write() appends each record,
 * encrypted and URL-encoded, as one "data=...&ver=3" line to the current file under
 * files/gadc-data; the file's name is kept in GADCPreferences. Once that file reaches 1 MB it is
 * zipped, the plain file is deleted and the zip is uploaded. traverseToZipAndUpload zips every
 * leftover plain file on a background thread and then uploads one zip. Every method is static
 * synchronized on the class, so writes, reads and zipping never interleave.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GADCFile implements GADCNoProguard {

    /**
     * Checked after each append, so a file can pass this size by up to one record line before
     * rollover.
     */
    public static final int MAX_PER_FILE_SIZE = 1024 * 1024; //1024kb

    /**
     * Every file this class creates starts with this prefix; the filters below use it to tell
     * plain files from .zip files.
     */
    public static final String FILE_PREFIX = "file_forbackground_";

    /**
     * Creates files/gadc-data on first use.
     */
    private static synchronized File baseFile(Context context) {
        File fileRoot = context.getFilesDir();
        File file = new File(fileRoot, "gadc-data");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static synchronized void writingFileName(Context context) {
        // The name is the prefix followed by the current time in milliseconds.
        GADCPreferences.saveCurWriteName(context, FILE_PREFIX + System.currentTimeMillis());
    }

    public static synchronized void write(Context context, String content) throws IOException {

        // 当前写入文件名为空时生成新的文件名
        if (TextUtils.isEmpty(GADCPreferences.getCurWriteName(context))) {
            writingFileName(context);
        }

        File file = new File(baseFile(context), GADCPreferences.getCurWriteName(context));
        if (!file.exists()) {
            file.createNewFile();
        }
        // true 代表在文件末尾追加写入
        FileWriter fw = new FileWriter(file, true);

        // Each record becomes exactly one line: the encrypted text is URL-encoded in UTF-8, which
        // turns any newline into %0A, so a record can't split across lines.
        String text = "data=" + URLEncoder.encode(GADCAESUtils.encrypt(content), "UTF-8") + "&ver=3";

        try {
            fw.write(text + "\n");
            fw.close();
            GADCLog.i("success write content into file");
        } catch (Exception e) {
            GADCLog.e(e, "write into file error【" + file.getAbsolutePath() + "】");
        } finally {
            try {
                fw.close();
            } catch (Exception e) {
            }
        }

        /*
         * 清理超过10个的被压缩的文件
         */
        try {
            File fileRoot = baseFile(context);
            // Zip cleanup runs on every write, whether or not this write triggers a rollover.
            File[] listzips = fileRoot.listFiles(new FileFilter() {
                @Override
                public boolean accept(File arg0) {
                    return (arg0.getName().startsWith(FILE_PREFIX) && arg0.getName().endsWith(".zip"));
                }
            });

            // Sorted newest first: the comparator returns -1 when o1 is newer. Comparing the sign
            // of the long difference avoids overflow from casting it to int. Indices 10 and above
            // are deleted, so with 12 zips the two oldest are removed.
            if (listzips.length > 10) {
                Arrays.sort(listzips, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        long r = o1.lastModified() - o2.lastModified();
                        return r > 0 ? -1 : r == 0 ? 0 : 1;
                    }

                    @Override
                    public boolean equals(Object o) {
                        return true;
                    }
                });
                for (int i = 0; i < listzips.length; i++) {
                    GADCLog.d("【files>10】files【" + listzips[i].getAbsolutePath() + "】");
                    if (i > 9) {
                        GADCLog.d("【files>10】delete【" + listzips[i].getAbsolutePath() + "】");
                        listzips[i].delete();
                    }
                }
            }
        } catch (Throwable e) {
        }

        // Measured after the append, so the record just written counts toward the threshold.
        long currentFileSize = file.length();

        if (currentFileSize >= MAX_PER_FILE_SIZE) {
            // The saved name is cleared before zipping, so the next write starts a new file even
            // if zipping fails. A file that fails to zip stays on disk and is picked up by
            // doTraverseToZipAndUpload as a leftover plain file.
            GADCPreferences.removeCurWriteName(context);

            GADCLog.i("【" + file.getAbsolutePath() + "】size is " + currentFileSize + "， going to compress into zip...");
            File zipFile = GADCZip.zip(file);
            // A null result from GADCZip.zip is treated as failure, and the plain file is kept.
            if (zipFile != null) {
                GADCLog.i("【" + file.getAbsolutePath() + "】compressed success");
                file.delete();
                GADCUploader.uploadFile(context, zipFile);
            } else {
                GADCLog.i("【" + file.getAbsolutePath() + "】compressed fail");
            }
        }
    }

    /**
     * Runs on a new single-thread executor; shutdown() lets that one task finish and then ends the
     * thread. Errors inside the task are swallowed. The worker blocks on the class lock until any
     * write in progress completes.
     */
    public static synchronized void traverseToZipAndUpload(final Context context) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doTraverseToZipAndUpload(context);
                } catch (Throwable e) {
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Zips every plain prefixed file, including the one currently being written. Each success
     * clears the saved name, so the next write() starts a new file instead of appending to a
     * deleted one.
     */
    private static synchronized void doTraverseToZipAndUpload(final Context context) {
        // 遍历
        File fileRoot = baseFile(context);
        File[] files = fileRoot.listFiles(new FileFilter() {
            @Override
            public boolean accept(File arg0) {
                return (arg0.getName().startsWith(FILE_PREFIX) && !arg0.getName().endsWith(".zip"));
            }
        });
        for (File file : files) {
            File zipFile = GADCZip.zip(file);
            if (zipFile != null) {
                GADCPreferences.removeCurWriteName(context);
                file.delete();
                GADCLog.i("【" + file.getAbsolutePath() + "】compressed success");
            }
        }

        File[] files2 = fileRoot.listFiles(new FileFilter() {
            @Override
            public boolean accept(File arg0) {
                return (arg0.getName().startsWith(FILE_PREFIX) && arg0.getName().endsWith(".zip"));
            }
        });
        // Uploads only the first zip that listFiles returns, if there is one; any other zips stay
        // on disk for later calls or for the ten-zip cleanup.
        int i = 0;
        if (i < files2.length) {
            File zipFile = files2[i];
            GADCUploader.uploadFile(context, zipFile);
        }
    }

    /**
     * Reads the whole file into memory and decodes it with the platform default charset. A missing
     * file returns "", the same result as an empty file.
     */
    public static synchronized String read(Context context, String fileName) throws IOException {

        File file = new File(baseFile(context), fileName);
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);

            // 创建可以侦测到读取多少数据的OutputStream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 准备一个缓冲区
            byte[] buffer = new byte[1024];
            // 准备一个变量存储缓冲区的长度
            int len = 0;
            // 从输入流InputStream中读取数据，最多buffer.length个字节保存在buffer中
            while ((len = fis.read(buffer)) != -1) {
                // 向输出流OutputStream写入len个字节数据
                baos.write(buffer, 0, len);
            }
            baos.close();
            fis.close();
            return baos.toString();
        }
        return "";
    }

    public static synchronized void delete(File file) {
        file.delete();
    }

    public static synchronized boolean isExist(Context context, String fileName) {
        File file = new File(baseFile(context), fileName);
        return file.exists();
    }

    /**
     * After each successful readLine, getLineNumber equals the number of lines read so far, so a
     * three-line file gives 3, and a last line without a trailing newline still counts. A missing
     * or unreadable file gives 0 after the stack trace is printed.
     */
    public static synchronized int countLines(Context context, String fileName) {
        int count = 0;
        LineNumberReader lnr = null;
        try {
            File file = new File(baseFile(context), fileName);
            lnr = new LineNumberReader(new FileReader(file));
            while (lnr.readLine() != null)
                count = lnr.getLineNumber();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lnr != null) {
                try {
                    lnr.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return count;
    }

}
