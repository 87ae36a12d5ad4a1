package com.galbevel.sdk.gcloud.voice;

import com.galbevel.sdk.gcloud.voice.listener.IRecorderListener;

/**
 * A microphone recorder that leaves each take as an AMR file and a WAV file in its save path.
 */
public interface IRecorder {
    boolean initialize(int audioSource, int sampleRate, int channelConfig, int audioFormat);

    void setSavePath(String path);

    void setMaxTime(float seconds);

    void setMinTime(float seconds);

    void setListener(IRecorderListener listener);

    boolean isRecording();

    boolean start();

    boolean stop();

    boolean reset();

    void cancel();

    void destroy();

    double getAmplitude();
}
