/*
 * Receives a WAV file's recognized text or an error, keyed by its path.
 */
package com.galbevel.sdk.gcloud.voice.listener;

public interface IConverterListener {
    void onSuccess(String filePath, String words);

    void onError(String filePath, String errormsg);
}
