/*
 * One MediaPlayer, made in initialize(), is reused for every file. play() resets it and prepares
 * the new file, so starting a second file ends the first. The paused flag tracks what isPlaying()
 * cannot tell, a started file on hold, and stop(), resume() and getPlayPosition() check it. The
 * volume is stored so each new file starts at the last level set.
 */
package com.galbevel.sdk.gcloud.voice;

import android.content.Context;
import android.media.MediaPlayer;

import com.galbevel.sdk.gcloud.GCloudLog;
import com.galbevel.sdk.gcloud.voice.listener.IPlayerListener;

/**
 * Plays local voice files with the platform's MediaPlayer, one at a time. The listener hears of
 * each change on the thread that asked for it; completion and errors come on the thread the
 * player was made on.
 */
public class GMediaPlayer implements IPlayer, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer player;
    private IPlayerListener listener;
    private boolean paused = false;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    /** Local files are played by path, so the context is not kept. */
    public GMediaPlayer(Context context) {
    }

    @Override
    public boolean initialize() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        return true;
    }

    @Override
    public int play(String path) {
        try {
            // reset() puts the player back in its idle state whatever it was doing, which
            // setDataSource needs.
            player.reset();
            paused = false;
            player.setDataSource(path);
            player.setVolume(leftVolume, rightVolume);
            // prepare() is synchronous, so the duration below is known by the time play returns.
            player.prepare();
            player.start();
        } catch (Exception e) {
            GCloudLog.e("play " + path + " failed: " + e);
            // Back to idle so the next play() starts from a known state.
            player.reset();
            if (listener != null) {
                listener.onError("play failed: " + e.getMessage());
            }
            return 0;
        }
        if (listener != null) {
            listener.onStart();
        }
        // Duration in milliseconds, e.g. 3500 for a 3.5 s clip.
        return player.getDuration();
    }

    @Override
    public void stop() {
        // A paused player is not playing but can still be stopped, so the flag is checked too.
        if (player.isPlaying() || paused) {
            player.stop();
            paused = false;
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    @Override
    public void pause() {
        if (player.isPlaying()) {
            player.pause();
            paused = true;
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    @Override
    public void resume() {
        if (paused) {
            player.start();
            paused = false;
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isPause() {
        return paused;
    }

    @Override
    public int getPlayPosition() {
        // Position in milliseconds while a file is started or paused; 0 when idle, stopped or
        // completed.
        return isPlaying() || paused ? player.getCurrentPosition() : 0;
    }

    @Override
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        player.setVolume(left, right);
    }

    @Override
    public void setListener(IPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        player.release();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        paused = false;
        if (listener != null) {
            listener.onError(what + "," + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // after it.
        return true;
    }
}
