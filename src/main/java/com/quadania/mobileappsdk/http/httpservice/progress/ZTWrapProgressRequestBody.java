/*
 * Wraps a RequestBody so that writing it reports upload progress: writeTo routes the delegate's
 * output through WrappedCountingSink, which tallies bytes and calls onProgress(written, total,
 * done) after each write. Content type and length come from the wrapped body.
 */
package com.quadania.mobileappsdk.http.httpservice.progress;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

public class ZTWrapProgressRequestBody extends RequestBody {
    private RequestBody requestBody;
    private ZTAsynCallback ztAsynCallback;

    public ZTWrapProgressRequestBody(RequestBody requestBody, ZTAsynCallback callback) {
        this.requestBody = requestBody;
        this.ztAsynCallback = callback;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    //写入时更新进度
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // contentLength() comes from the wrapped body and is -1 when the length is unknown. In
        // that case done is reported once the whole body is written.
        WrappedCountingSink countingSink = new WrappedCountingSink(sink, contentLength());
        // The buffer sits between the delegate and the counting sink, so counts arrive in buffered
        // chunks; a 10,000-byte body may report 8192, then 10,000 with done true.
        BufferedSink realSink = Okio.buffer(countingSink);
        requestBody.writeTo(realSink);
        // Flushing pushes the last buffered bytes through the counting sink before writeTo
        // returns; without it the final progress call would not happen.
        realSink.flush();
        if (countingSink.totalContentLength == -1 && ztAsynCallback != null)
            ztAsynCallback.onProgress(countingSink.writtenLength, -1, true);
    }

    public class WrappedCountingSink extends ForwardingSink {
        long writtenLength = 0L;
        long totalContentLength = 0L;

        public WrappedCountingSink(Sink delegate, long totalContentLength) {
            super(delegate);
            this.totalContentLength = totalContentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            writtenLength += byteCount;
            // done is true only when the count equals the total exactly, so with an unknown total
            // of -1 it stays false here.
            if (ztAsynCallback != null)
                ztAsynCallback.onProgress(writtenLength, totalContentLength, writtenLength == totalContentLength);
        }
    }
}
