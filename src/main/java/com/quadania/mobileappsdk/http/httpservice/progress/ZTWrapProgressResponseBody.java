/*
 * Wraps a ResponseBody so that reading it reports download progress: source() builds, once, a
 * buffered WrappedCountingSource over the delegate's source, and each read adds the bytes read and
 * calls onProgress(read, total, done), with done set when the delegate is exhausted.
 */
package com.quadania.mobileappsdk.http.httpservice.progress;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ZTWrapProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private ZTAsynCallback ztAsynCallback;
    /**
     * Cached so repeat source() calls return one stream and the count carries on rather than
     * restarting.
     */
    private BufferedSource bufferedSource;

    public ZTWrapProgressResponseBody(ResponseBody responseBody, ZTAsynCallback ztAsynCallback) {
        this.responseBody = responseBody;
        this.ztAsynCallback = ztAsynCallback;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // 包装完成的BufferedSource
        if (bufferedSource == null) {
            // For a 5000-byte body read as 4096, then 904, then end, the callbacks get (4096,
            // 5000, false), (5000, 5000, false) and (5000, 5000, true).
            WrappedCountingSource countingSource = new WrappedCountingSource(responseBody.source(), contentLength());
            bufferedSource = Okio.buffer(countingSource);
        }

        return bufferedSource;
    }

    public class WrappedCountingSource extends ForwardingSource {
        long readLength = 0L;
        long totalContentLength = 0L;

        public WrappedCountingSource(Source delegate, long totalContentLength) {
            super(delegate);
            this.totalContentLength = totalContentLength;
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            // -1 means the source is exhausted. The count is set to the total so the final
            // callback reports completion; when the length is unknown it keeps the bytes read.
            if (bytesRead == -1) {
                readLength = totalContentLength != -1 ? totalContentLength : readLength;
            } else {
                // Only non-negative reads are added, so the -1 end marker never lowers the count.
                readLength += bytesRead;
            }
            if (ztAsynCallback != null) {
                ztAsynCallback.onProgress(readLength, totalContentLength, bytesRead == -1);
            }
            return bytesRead;
        }
    }
}
