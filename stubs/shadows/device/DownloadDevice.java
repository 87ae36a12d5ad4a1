/*
 * Stand-in for the phone's download manager (the system's DownloadManager, part of the device) under Robolectric:
 * Robolectric's DownloadManager shadow, which keeps each request, here also really downloads it over HTTP(S) on a
 * thread of its own into the request's destination file, at most 1 MB/s as over a phone's network, keeping the bytes so far, the total size and the status,
 * which a query answers in each of its columns' types, then broadcasts ACTION_DOWNLOAD_COMPLETE with the
 * download's id. As the phone's cursors do, each query's cursor is counted as open until it is closed
 * (openCursors()). Listed in
 * src/test/resources/robolectric.properties.
 */
package device;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(DownloadManager.class)
public class DownloadDevice extends ShadowDownloadManager {
    private static final AtomicInteger open = new AtomicInteger();

    /** How many of the cursors that queries answered are not closed yet. */
    public static int openCursors() {
        return open.get();
    }

    @Override
    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        final long id = super.enqueue(request);
        final ShadowRequest download = Shadow.extract(request);
        download.setTotalSize(-1); // not known until the server answers
        final Context context = RuntimeEnvironment.getApplication();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download.setStatus(fetch(download) ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }, "download-" + id).start();
        return id;
    }

    @Override
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_TITLE}) {
            @Override
            public void close() {
                if (!isClosed()) {
                    open.decrementAndGet();
                }
                super.close();
            }
        };
        open.incrementAndGet();
        Cursor requests = super.query(query);
        while (requests.moveToNext()) {
            long id = requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_ID));
            ShadowRequest download = Shadow.extract(getRequest(id));
            cursor.addRow(new Object[]{id, download.getStatus(), download.getTotalSize(), download.getBytesSoFar(),
                    download.getUri(), download.getDestination(), download.getTitle()});
        }
        requests.close();
        return cursor;
    }

    private static boolean fetch(ShadowRequest download) {
        download.setStatus(DownloadManager.STATUS_RUNNING);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            download.setTotalSize(connection.getContentLengthLong());
            File file = new File(download.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    download.setBytesSoFar(done += n);
                    Thread.sleep(8);
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println("download " + download.getUri() + " failed: " + e);
            return false;
        }
    }
}
