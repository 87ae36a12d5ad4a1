/*
 * encode() runs one synchronous loop over the codec: each turn feeds at most one frame of the PCM
 * file into a free input buffer, then drains at most one encoded buffer into the file. The last
 * input buffer, short or empty, carries the end-of-stream flag. The loop ends only when that flag
 * comes back on an output buffer. sampleRate, channelCount, bitRate and destFile come from the
 * AudioEncoder setters, which must run first. Any failure is logged and the codec is released.
 */
package com.galbevel.sdk.gcloud.voice.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.galbevel.sdk.gcloud.GCloudLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * PCM to AMR-NB with the platform's encoder (MediaCodec "audio/3gpp"): the "#!AMR\n" header, then
 * the encoder's frames, each with its own frame header byte, one 20 ms frame of PCM at a time.
 */
public class AmrEncoder extends AudioEncoder {
    private static final String MIME = "audio/3gpp";
    /**
     * Each dequeue waits up to 10 ms for a buffer; a negative index just means trying again on the
     * next turn.
     */
    private static final long TIMEOUT_US = 10000;

    @Override
    public void encode(String pcmFilePath) {
        MediaCodec codec = null;
        try {
            InputStream in = new FileInputStream(pcmFilePath);
            OutputStream out = new FileOutputStream(destFile);
            try {
                MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channelCount);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                codec = MediaCodec.createEncoderByType(MIME);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                out.write("#!AMR\n".getBytes("US-ASCII"));
                // One frame is 20 ms of 16-bit PCM: at 8000 Hz mono, 8000 / 50 = 160 samples × 2
                // bytes = 320 bytes.
                byte[] frame = new byte[sampleRate / 50 * 2 * channelCount];
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                long frames = 0;
                boolean inputDone = false;
                boolean outputDone = false;
                while (!outputDone) {
                    if (!inputDone) {
                        int index = codec.dequeueInputBuffer(TIMEOUT_US);
                        if (index >= 0) {
                            int n = readFully(in, frame);
                            // A short read means the file is done; when its length is an exact
                            // multiple of the frame, the last read is 0 bytes and an empty buffer
                            // carries the flag.
                            inputDone = n < frame.length;
                            ByteBuffer buffer = codec.getInputBuffer(index);
                            buffer.clear();
                            buffer.put(frame, 0, n);
                            // Timestamps in microseconds, 20,000 per frame: the fourth frame
                            // (frames = 3) is at 60,000.
                            codec.queueInputBuffer(index, 0, n, frames++ * 20000,
                                    inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        }
                    }
                    // Negative indexes, such as no buffer yet or a format change, write nothing
                    // and the loop goes on.
                    int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(index);
                        byte[] encoded = new byte[info.size];
                        // Only info.size bytes from info.offset belong to this output.
                        buffer.position(info.offset);
                        buffer.get(encoded);
                        out.write(encoded);
                        codec.releaseOutputBuffer(index, false);
                        outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            GCloudLog.e("AmrEncoder failed", e);
        } finally {
            if (codec != null) {
                // The codec is released even when encoding fails.
                codec.release();
            }
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws java.io.IOException {
        int n = 0;
        int r;
        while (n < buffer.length && (r = in.read(buffer, n, buffer.length - n)) > 0) {
            n += r;
        }
        return n;
    }
}
