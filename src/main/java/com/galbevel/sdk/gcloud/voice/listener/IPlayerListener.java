/*
 * Hears a player's state changes, its completion and its errors.
 */
package com.galbevel.sdk.gcloud.voice.listener;

public interface IPlayerListener {
    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onCompleted();

    void onError(String errorCode);
}
