package com.galbevel.sdk.gcloud.voice;

import com.galbevel.sdk.gcloud.voice.listener.IConverterListener;

/**
 * Voice to text. convert() only names the WAV file; the conversion runs when the converter, a
 * Runnable too, is run on a worker thread.
 */
public interface IConverter {
    boolean initialize();

    void setVoiceLanguage(String language);

    void convert(String wavPath);

    void setListener(IConverterListener listener);

    void destroy();
}
