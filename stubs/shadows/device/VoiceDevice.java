/*
 * Stand-in for the phone's audio hardware under Robolectric, for the voice SDK (com.galbevel.sdk):
 * - the microphone: Robolectric's AudioRecord shadow reads a 440 Hz tone at half of full scale,
 *   paced to real time (20 ms a frame) while the AudioRecord records;
 * - the platform's AMR-NB encoder: MediaCodec "audio/3gpp" is Robolectric's MediaCodec shadow running
 *   the opencore-amrnb library (Debian's libopencore-amrnb0, the codec of Android's own software
 *   encoder) through JNA, one 20 ms frame in, one storage-format frame out, mode from the bit rate;
 * - MediaPlayer's decoder: Robolectric's MediaPlayer shadow plays an AMR file for as long as its
 *   frames last (20 ms each); other files it cannot play.
 * Robolectric resets the codec and player settings after each test, so each test calls install().
 */
package device;

import android.media.AudioRecord;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class VoiceDevice {

    private VoiceDevice() {
    }

    public static void install() {
        ShadowAudioRecord.setSourceProvider(Microphone::new);
        ShadowMediaCodec.addEncoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(320, 32, new AmrNbEncoder()));
        ShadowMediaPlayer.setMediaInfoProvider(VoiceDevice::mediaInfo);
    }

    /** The length of an AMR-NB file (storage format) from its frames, or null for any other file. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] magic = new byte[6];
            if (file.read(magic) != 6 || !"#!AMR\n".equals(new String(magic, "US-ASCII"))) {
                return null;
            }
            int frames = 0;
            int header;
            while ((header = file.read()) >= 0) {
                file.skipBytes(sizes[(header >> 3) & 0x0F]);
                frames++;
            }
            return new ShadowMediaPlayer.MediaInfo(frames * 20, 0);
        } catch (IOException e) {
            return null;
        }
    }

    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final AudioRecord record;
        private long sample;

        Microphone(AudioRecord record) {
            this.record = record;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            int rate = record.getSampleRate();
            int frame = rate / 50 * 2;
            int n = 0;
            do {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return n;
                }
                for (int end = Math.min(size, n + frame); n + 1 < end && recording(); n += 2) {
                    short v = (short) (16384 * Math.sin(2 * Math.PI * 440 * sample++ / rate));
                    data[offset + n] = (byte) v;
                    data[offset + n + 1] = (byte) (v >> 8);
                }
            } while (n + 1 < size && recording());
            return n;
        }

        private boolean recording() {
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        }
    }

    /** opencore-amrnb's encoder interface. */
    public interface OpencoreAmrNb extends Library {
        OpencoreAmrNb INSTANCE = Native.load("libopencore-amrnb.so.0", OpencoreAmrNb.class);

        Pointer Encoder_Interface_init(int dtx);

        int Encoder_Interface_Encode(Pointer state, int mode, short[] speech, byte[] out, int forceSpeech);

        void Encoder_Interface_exit(Pointer state);
    }

    static final class AmrNbEncoder implements ShadowMediaCodec.CodecConfig.Codec {
        private static final int[] MODE_BIT_RATES = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};
        private Pointer state;
        private int mode;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            if (state != null) {
                OpencoreAmrNb.INSTANCE.Encoder_Interface_exit(state);
            }
            state = OpencoreAmrNb.INSTANCE.Encoder_Interface_init(0);
            int bitRate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 12200;
            mode = MODE_BIT_RATES.length - 1;
            while (mode > 0 && MODE_BIT_RATES[mode - 1] >= bitRate) {
                mode--;
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (!in.hasRemaining()) {
                return;
            }
            short[] speech = new short[160];
            in.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(speech, 0, Math.min(160, in.remaining() / 2));
            byte[] frame = new byte[32];
            int n = OpencoreAmrNb.INSTANCE.Encoder_Interface_Encode(state, mode, speech, frame, 0);
            out.put(frame, 0, Math.max(n, 0));
        }
    }
}
