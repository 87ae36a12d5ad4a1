/*
 * initialize() runs first: it registers the app id with the iFlytek utility and creates the
 * recognizer that run() and destroy() share. setVoiceLanguage() and convert() only store values.
 * run() reads the whole file, takes the sample rate from its WAV header and writes the samples
 * after the 44-byte header to the recognizer. Results come later through the RecognizerListener,
 * which gathers the words until the last result.
 */
package com.galbevel.sdk.gcloud.voice;

import android.content.Context;

import com.galbevel.sdk.gcloud.GCloudLog;
import com.galbevel.sdk.gcloud.voice.listener.IConverterListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Voice to text with the iFlytek speech SDK: run() writes the PCM of the WAV file named by
 * convert() to the recognizer and tells the listener the words of its results, or its error.
 */
public class GIflytekConverter implements IConverter, Runnable {
    private final Context context;
    private final String appid;
    private SpeechRecognizer recognizer;
    /**
     * The language used when setVoiceLanguage() is never called.
     */
    private String language = "zh_cn";
    private String wavPath;
    private IConverterListener listener;

    public GIflytekConverter(Context context, String appid) {
        this.context = context;
        this.appid = appid;
    }

    @Override
    public boolean initialize() {
        // The app id is registered with the SDK before the recognizer is created.
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=" + appid);
        recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                GCloudLog.d("iFlytek recognizer init code=" + code);
            }
        });
        // Success means only that a recognizer object exists; the code passed to onInit is only
        // logged.
        return recognizer != null;
    }

    @Override
    public void setVoiceLanguage(String language) {
        this.language = language;
    }

    @Override
    public void convert(String wavPath) {
        this.wavPath = wavPath;
    }

    @Override
    public void setListener(IConverterListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void run() {
        // Copies are taken so that a later convert() or setListener() does not change the path or
        // listener this run and its callbacks report on.
        final String path = wavPath;
        final IConverterListener l = listener;
        byte[] wav;
        try {
            wav = readFile(path);
        } catch (IOException e) {
            GCloudLog.e("read " + path + " failed: " + e);
            if (l != null) {
                // Error text: the voice file could not be read.
                l.onError(path, "语音文件读取失败");
            }
            return;
        }
        // Fewer than 44 bytes is not even a full WAV header, so there is no sample rate and no
        // samples. The texts below say the converter is not initialized, or the voice file format
        // is wrong.
        if (recognizer == null || wav.length < 44) {
            if (l != null) {
                l.onError(path, recognizer == null ? "语音转文字没有初始化" : "语音文件格式错误");
            }
            return;
        }
        // Bytes 24 to 27 of the WAV header are the sample rate, little-endian: e.g. 80 3E 00 00
        // gives 0x3E80 = 16000.
        int sampleRate = (wav[24] & 0xFF) | (wav[25] & 0xFF) << 8 | (wav[26] & 0xFF) << 16 | (wav[27] & 0xFF) << 24;
        recognizer.setParameter(SpeechConstant.LANGUAGE, language);
        // With source "-1", the recognizer takes the bytes given to writeAudio() below instead of
        // the microphone.
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        recognizer.setParameter(SpeechConstant.SAMPLE_RATE, String.valueOf(sampleRate));
        // Shared by every onResult of this run, so the final text is all the results joined.
        final StringBuilder words = new StringBuilder();
        recognizer.startListening(new RecognizerListener() {
            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                try {
                    JSONArray ws = new JSONObject(result.getResultString()).getJSONArray("ws");
                    for (int i = 0; i < ws.length(); i++) {
                        // Each ws entry is one word slot; only its first candidate, cw[0], is
                        // kept.
                        words.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
                    }
                } catch (Exception e) {
                    GCloudLog.e("iFlytek result unreadable: " + result.getResultString());
                }
                // The listener hears once, with the whole text, when the last result comes, even
                // if that result itself was unreadable.
                if (isLast && l != null) {
                    l.onSuccess(path, words.toString());
                }
            }

            @Override
            public void onError(SpeechError error) {
                if (l != null) {
                    l.onError(path, error.getErrorCode() + ":" + error.getErrorDescription());
                }
            }
        });
        // Only the bytes after the header go in: for a 20,044-byte file, 20,000 bytes from offset
        // 44.
        recognizer.writeAudio(wav, 44, wav.length - 44);
        // Ends the audio input; run() returns without waiting for the results.
        recognizer.stopListening();
    }

    private static byte[] readFile(String path) throws IOException {
        // The array is sized from the file length; if the stream ends sooner, the loop below stops
        // and the rest stays zero.
        byte[] data = new byte[(int) new File(path).length()];
        InputStream in = new FileInputStream(path);
        try {
            int n = 0;
            int r;
            // read may return fewer bytes than asked, so it loops until the array is full or the
            // stream ends.
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) {
                n += r;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
