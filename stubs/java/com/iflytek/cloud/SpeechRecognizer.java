/*
 * Stand-in for the iFlytek speech SDK (MSC, an outside download that no registry serves): only the
 * members GIflytekConverter calls. A speech recognizer cannot be had here, so this one recognizes
 * no words: for the audio written to it it answers one final result that tells how many seconds of
 * sound it heard ("[1.2 s]"), or error 10118 (no speech) when none was written, on the main thread
 * as the SDK does. Without SpeechUtility.createUtility first it makes no recognizer.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ByteArrayOutputStream audio;
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.main.post(new Runnable() {
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public synchronized int startListening(RecognizerListener listener) {
        this.listener = listener;
        audio = new ByteArrayOutputStream();
        return 0;
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        audio.write(data, offset, length);
        return 0;
    }

    public synchronized void stopListening() {
        final RecognizerListener l = listener;
        final int bytes = audio.size();
        String rate = params.get(SpeechConstant.SAMPLE_RATE);
        final double seconds = bytes / 2.0 / (rate == null ? 16000 : Integer.parseInt(rate));
        main.post(new Runnable() {
            public void run() {
                if (bytes == 0) {
                    l.onError(new SpeechError(10118, "no speech"));
                } else {
                    String words = String.format(Locale.US, "[%.1f s]", seconds);
                    l.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"" + words + "\"}]}]}"), true);
                }
            }
        });
    }

    public boolean destroy() {
        return true;
    }
}
