/*
 * Follows a recording: start, stop with duration and file, errors, time limits, volume.
 */
package com.galbevel.sdk.gcloud.voice.listener;

public interface IRecorderListener {
    void onStart();

    void onStop(float duration, String path);

    void onError(String error);

    void onTimeRemain(float remain);

    void onTimeUp();

    void onVolume(double volume);
}
