package com.galbevel.sdk.gcloud.voice;

import com.galbevel.sdk.gcloud.voice.listener.IPlayerListener;

public interface IPlayer {
    boolean initialize();

    /** Plays a local file and returns its duration in milliseconds, or 0 when it cannot be played. */
    int play(String path);

    void stop();

    void pause();

    void resume();

    boolean isPlaying();

    boolean isPause();

    int getPlayPosition();

    void setVolume(float left, float right);

    void setListener(IPlayerListener listener);

    void destroy();
}
