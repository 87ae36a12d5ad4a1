/*
 * DataOutputStream writes big-endian, so encode() reverses each header value's bytes to write them
 * little-endian. The data size is the file length taken before reading, and the copy stops at that
 * many bytes.
 */
package com.galbevel.sdk.gcloud.voice.audio;

import com.galbevel.sdk.gcloud.GCloudLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** PCM to WAV: the 44-byte RIFF header of 16-bit PCM, then the samples as they are. */
public class WavEncoder extends AudioEncoder {

    @Override
    public void encode(String pcmFilePath) {
        int dataSize = (int) new File(pcmFilePath).length();
        // Bytes per second: 16000 Hz mono gives 16000 × 1 × 2 = 32000.
        int byteRate = sampleRate * channelCount * 2;
        try {
            InputStream in = new FileInputStream(pcmFilePath);
            DataOutputStream out = new DataOutputStream(new FileOutputStream(destFile));
            try {
                out.writeBytes("RIFF");
                // The RIFF size counts everything after these 8 bytes: 36 more header bytes plus
                // the data, e.g. 32,036 for 32,000 data bytes.
                out.writeInt(Integer.reverseBytes(36 + dataSize));
                out.writeBytes("WAVEfmt ");
                out.writeInt(Integer.reverseBytes(16));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeShort(Short.reverseBytes((short) channelCount));
                out.writeInt(Integer.reverseBytes(sampleRate));
                out.writeInt(Integer.reverseBytes(byteRate));
                // Block align is the bytes of one sample frame: 2 for mono, 4 for stereo.
                out.writeShort(Short.reverseBytes((short) (channelCount * 2)));
                out.writeShort(Short.reverseBytes((short) 16));
                out.writeBytes("data");
                out.writeInt(Integer.reverseBytes(dataSize));
                byte[] buffer = new byte[8192];
                int n;
                // Reads at most the bytes still owed, so the data chunk matches the size in its
                // header even if the file grows meanwhile.
                while (dataSize > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, dataSize))) > 0) {
                    out.write(buffer, 0, n);
                    dataSize -= n;
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            GCloudLog.e("WavEncoder failed", e);
        }
    }
}
