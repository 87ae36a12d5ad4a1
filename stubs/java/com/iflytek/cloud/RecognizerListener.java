/*
 * Stand-in for the iFlytek speech SDK (MSC, an outside download that no registry serves): only the
 * members GIflytekConverter calls. Hears a recognizer's results and errors on the main thread.
 */
package com.iflytek.cloud;

public interface RecognizerListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
