/*
 * Plays a video with Android's MediaPlayer into an OpenGL ES texture that native code, identified
 * by a long handle, draws from. setURL loads and synchronously prepares the media, creates a GL
 * texture wrapped in a SurfaceTexture and gives its name to the native side. Each decoded frame
 * only raises a flag; update, which needs the GL context current, latches the frame and asks the
 * native side to render it. Completion and errors are posted through runOnGLThread as a native
 * onFinish. A static set of live players lets the app-level onPause and onRestart reach every
 * player, and dispose frees the player and GL objects and unregisters it.
 */
package org.cocos2dx.lua;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.util.HashSet;
import java.util.Iterator;

public class VideoPlayerImpl implements SurfaceTexture.OnFrameAvailableListener,
                                        MediaPlayer.OnCompletionListener,
                                        MediaPlayer.OnErrorListener,
                                        MediaPlayer.OnInfoListener,
                                        MediaPlayer.OnBufferingUpdateListener,
                                        MediaPlayer.OnPreparedListener,
                                        MediaPlayer.OnSeekCompleteListener,
                                        MediaPlayer.OnTimedTextListener,
                                        MediaPlayer.OnVideoSizeChangedListener
{
    /**
     * Holds every player from construction until dispose; all access synchronizes on the set
     * itself, so the static lifecycle loops never see it change while iterating.
     */
    private static HashSet<VideoPlayerImpl> s_players = new HashSet<VideoPlayerImpl>();

    /**
     * Raised by onFrameAvailable and cleared by update after latching; both methods are
     * synchronized on this player, so a frame signalled while update runs waits and then sets the
     * flag again rather than being cleared unseen.
     */
    private volatile boolean m_frameUpdated = false;
    /**
     * Passed to every native call; dispose sets it to zero so onFinish runnables still queued skip
     * the native call.
     */
    private long    m_nativeHandler = 0;
    private int m_width = 0;
    private int m_height = 0;
    private int     m_glTextureName = 0;
    private float   m_length = 0;

    private MediaPlayer  m_mediaPlayer = null;
    private SurfaceTexture m_texture = null;
    /**
     * True after pause() and false after play(), so _onRestart leaves alone a video the game
     * paused itself.
     */
    private boolean m_pauseManually = false;
    /**
     * True only while the player sits paused because the app-level onPause stopped it
     * mid-playback.
     */
    private boolean m_pausedOnPause = false;

    /**
     * Returns true once the new source is prepared and bound to a fresh texture, and false if any
     * step throws. prepare() blocks until the media is ready, so width, height and duration can be
     * read straight after it, which is also why onPrepared can stay empty. If a step before the
     * size reads throws, width, height and length stay zero and the earlier texture is already
     * gone.
     */
    public boolean setURL(final String path)
    {
        try {
            Log.d("VideoPlayerImpl", "setURL:" + path);
            m_mediaPlayer.reset();
            
            m_mediaPlayer.setOnCompletionListener(this);
            m_mediaPlayer.setOnErrorListener(this);
            m_mediaPlayer.setOnBufferingUpdateListener(this);
            m_mediaPlayer.setOnInfoListener(this);
            m_mediaPlayer.setOnPreparedListener(this);
            m_mediaPlayer.setOnSeekCompleteListener(this);
            m_mediaPlayer.setOnTimedTextListener(this);
            m_mediaPlayer.setOnVideoSizeChangedListener(this);
            // The texture and SurfaceTexture of any earlier source are freed before new ones are
            // made, so repeated calls do not pile up GL objects; the GL delete needs the GL
            // context current on this thread.
            if (m_texture != null) {
                m_texture.release();
                m_texture = null;
            }
            if (m_glTextureName != 0) {
                int[] textures = new int[1];
                textures[0] = m_glTextureName;
                GLES20.glDeleteTextures(1, textures, 0);
                m_glTextureName = 0;
            }
            m_width = 0;
            m_height = 0;
            m_length = 0;
            m_frameUpdated = false;
            
            // relative paths are loaded from the APK assets
            boolean is_in_assets = !path.startsWith("/");
            if (is_in_assets) {
                // An asset is opened as a descriptor with offset and length; for example
                // "video/intro.mp4" takes this branch, while "/sdcard/intro.mp4" is parsed as a
                // Uri.
                AssetFileDescriptor afd = AppActivity.currentActivity.getAssets().openFd( path );
                m_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                m_mediaPlayer.setDataSource(AppActivity.currentActivity, Uri.parse(path));
            }
            m_mediaPlayer.prepare();
            
            m_width = m_mediaPlayer.getVideoWidth();
            m_height = m_mediaPlayer.getVideoHeight();
            // getDuration is in milliseconds, so 12500 becomes 12.5 seconds.
            m_length = m_mediaPlayer.getDuration() * 0.001f;

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            
            m_texture = new SurfaceTexture(textures[0]);
            m_texture.setOnFrameAvailableListener(this);
            m_glTextureName = textures[0];
            // The native side gets the texture name before the player is given the surface that
            // feeds frames into it.
            initializeTexture(m_nativeHandler, m_glTextureName);

            Surface surface = new Surface(m_texture);
            m_mediaPlayer.setSurface(surface);
            surface.release();
            Log.d("VideoPlayerImpl", " setURL:" + path + "complete!   " + m_width + "x" + m_height + "   " + m_length + "s");
            return true;
        } catch (Exception inner) {
            Log.d("VideoPlayerImpl", "setURL:" + path + " failed    ", inner);
        }
        
        return false;
    }

    public void play()
    {
        m_mediaPlayer.start();
        m_pauseManually = false;
    }

    public void pause()
    {
        m_mediaPlayer.pause();
        m_pauseManually = true;
    }

    /**
     * Takes seconds and seeks in whole milliseconds, truncating: 2.5 becomes 2500 and 0.0019
     * becomes 1.
     */
    public void seekTo(float t)
    {
        m_mediaPlayer.seekTo((int)(t * 1000));
    }

    /**
     * Does nothing unless a frame was signalled; otherwise it latches the frame into the GL
     * texture with updateTexImage, which requires this thread to hold the GL context, and then has
     * native code render from it.
     */
    public synchronized void update()
    {
        if (m_frameUpdated && m_texture != null) {
            Log.d("VideoPlayerImpl", "doUpdate");
            m_texture.updateTexImage();
            m_frameUpdated = false;
            renderToTexture(m_nativeHandler, m_glTextureName);
        }
    }

    public int width()
    {
        return m_width;
    }

    public int height()
    {
        return m_height;
    }

    public float length()
    {
        return m_length;
    }

    public float currentTime()
    {
        return m_mediaPlayer.getCurrentPosition() * 0.001f;
    }

    /**
     * After this the MediaPlayer is released, so no playback method may be called again. The
     * zeroed handle turns pending onFinish posts into no-ops, and removal from the set stops
     * lifecycle calls from reaching the player.
     */
    public void dispose()
    {
        m_mediaPlayer.reset();
        m_mediaPlayer.release();
        if (m_texture != null) {
            m_texture.release();
            m_texture = null;
        }
        if (m_glTextureName != 0) {
            int[] textures = new int[1];
            textures[0] = m_glTextureName;
            GLES20.glDeleteTextures(1, textures, 0);
            m_glTextureName = 0;
        }
        m_nativeHandler = 0;

        synchronized (s_players) {
            if (s_players.contains(this)) {
                s_players.remove(this);
            }
        }
    }

    public VideoPlayerImpl(long handler)
    {
        Log.d("VideoPlayerImpl", "new VideoPlayerImpl: 0x" + Long.toHexString(handler));
        m_nativeHandler = handler;
        m_mediaPlayer = new MediaPlayer();

        synchronized (s_players) {
            if (!s_players.contains(this)) {
                s_players.add(this);
            }
        }
    }

    public static VideoPlayerImpl create(long handler)
    {
        return new VideoPlayerImpl(handler);
    }

    /**
     * Implemented in native code. initializeTexture runs once per successful setURL,
     * renderToTexture runs from update after each latched frame, and onFinish runs through
     * runOnGLThread after completion or an error.
     */
    private static native void initializeTexture(long handler, int textureName);
    private static native void renderToTexture(long handler, int textureName);
    private static native void onFinish(long handler);
    
    @Override
    public synchronized void onFrameAvailable(final SurfaceTexture surfaceTexture)
    {
        Log.d("VideoPlayerImpl", "onFrameAvailable");
        m_frameUpdated = true;
    }

    /**
     * The handle is read when the runnable runs, not when it is posted, so a player disposed in
     * between makes no native call.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, final int what, final int extra)
    {
        Log.w("VideoPlayerImpl", "onError " + what + "," + extra);
        
        AppActivity.currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (m_nativeHandler != 0) {
                    onFinish(m_nativeHandler);
                }
            }
        });

        // Returning true keeps MediaPlayer from calling onCompletion as well, so onFinish is posted
        // once for one error.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        AppActivity.currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (m_nativeHandler != 0) {
                    onFinish(m_nativeHandler);
                }
            }
        });
    }

    /**
     * The size read after prepare in setURL is kept even if the player reports a new size here.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
    {
        
    }

    @Override
    public void onTimedText(MediaPlayer mediaPlayer, TimedText text)
    {

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer)
    {
        
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {

    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
    {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
    {
        
    }

    /**
     * Pauses every playing player when the app goes to the background. Each player has its own
     * try, so one that throws does not stop the loop from reaching the rest.
     */
    static public void onPause()
    {
        synchronized (s_players) {
            Iterator iter = s_players.iterator();
            while (iter.hasNext()) {
                try {
                    VideoPlayerImpl obj = (VideoPlayerImpl) iter.next();
                    obj._onPause();
                } catch (Exception ex) {
                }
            }
        }
    }

    static public void onRestart()
    {
        synchronized (s_players) {
            Iterator iter = s_players.iterator();
            while (iter.hasNext()) {
                try {
                    VideoPlayerImpl obj = (VideoPlayerImpl) iter.next();
                    obj._onRestart();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Only a player that is actually playing is paused and marked, so _onRestart never starts one
     * that was idle, paused or finished.
     */
    private void _onPause()
    {
        if (m_mediaPlayer.isPlaying()) {
            m_mediaPlayer.pause();
            m_pausedOnPause = true;
        }
    }

    /**
     * Restarts a player that _onPause paused, unless pause() was its last play/pause call since.
     * A player never started, or one that had ended, stays as it was.
     */
    private void _onRestart()
    {
        if (!m_pauseManually && m_pausedOnPause) {
            m_mediaPlayer.start();
        }
        // Cleared in every case, so a second restart without a new background pause does nothing.
        m_pausedOnPause = false;
    }
}
