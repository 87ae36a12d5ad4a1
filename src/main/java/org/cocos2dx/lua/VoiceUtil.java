/*
 * Static bridge between the game's native code and the GVoice SDK for recording, uploading,
 * downloading, playback and speech-to-text. initialize must run first, since every other method
 * reads s_voice and s_activity; the engine itself is started lazily by initVoiceEngine, which many
 * actions call just before their SDK call. Requests are posted to the UI thread with
 * runOnUiThread, while the five listener objects registered at engine start forward SDK results to
 * matching native methods. The isPlaying, isPausing and isVoiceFileExist queries run directly on
 * the caller's thread.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.galbevel.sdk.gcloud.GCloudLog;
import com.galbevel.sdk.gcloud.listener.IDownloaderListener;
import com.galbevel.sdk.gcloud.listener.IUploaderListener;
import com.galbevel.sdk.gcloud.voice.GVoice;
import com.galbevel.sdk.gcloud.voice.listener.IConverterListener;
import com.galbevel.sdk.gcloud.voice.listener.IPlayerListener;
import com.galbevel.sdk.gcloud.voice.listener.IRecorderListener;

/**
 * GCloudVoice的中转类，用于调用GCloudVoice在UI线程操作
 *
 */
public class VoiceUtil {

    /**
     * Shared by every method; s_server has effect only if it is set before the engine has started.
     */
    private static GVoice s_voice;
    private static String s_server;
    private static AppActivity s_activity;
    /**
     * Set only when GVoice.initialize reports success, so a failed start is tried again on the
     * next initVoiceEngine call.
     */
    private static boolean s_initialized = false;

    /**
     * Creates the SDK object and keeps the activity used for UI-thread posts and for engine start;
     * the engine itself is not started here.
     */
    public static void initialize(AppActivity activity)
    {
        s_voice = new GVoice();
        s_voice.setLogDebug(true);
        s_activity = activity;
    }

    // 录音回调、录音返回音量回调
    private static IRecorderListener recordListener = new IRecorderListener()
    {
        /**
         * 开始录音
         */
        @Override
        public void onStart()
        {
            // Every recorder event is logged; start, stop and error are also passed to native
            // code, while the remaining-time, time-up and volume events are only logged.
            GCloudLog.d("开始录音");

            onRecorderStart();
        }

        /**
         * 录音结束
         *
         * @param duration 录音时常
         * @param path 录音保存路径
         */
        @Override
        public void onStop(float duration, String path)
        {
            GCloudLog.d("录音结束,录音总时间:" + duration);

            // The duration and path are passed to native code exactly as the SDK reports them.
            onRecorderStop(duration, path);
        }

        /**
         * 录音错误信息
         *
         * @param error
         */
        @Override
        public void onError(String error)
        {
            onRecorderError(error);
            GCloudLog.d(error);
        }

        /**
         * 录音剩余判断，告知用户距离最大录音时间的剩余时间
         */
        @Override
        public void onTimeRemain(float remain)
        {
            GCloudLog.d("距离最大录音时间剩余" + remain + "秒");
        }

        /**
         * 录音时间达到最大时间
         */
        @Override
        public void onTimeUp()
        {
            GCloudLog.d("录音超时");
        }

        /**
         * 录音音量回调
         *
         * @param volume
         */
        @Override
        public void onVolume(double volume)
        {
            GCloudLog.d("录音振幅声音大小：" + volume);
        }
    };

    // 上传成功 回调
    private static IUploaderListener uploadListener = new IUploaderListener()
    {
        @Override
        public void onSuccess(String path, String fileID)
        {
            onUploadSuccess(path, fileID);
        }

        /**
         * 上传失败回调
         */
        @Override
        public void onFailed(String path, String errorCode)
        {
            onUploadFailed(path, errorCode);
        }
    };

    // 播放监听器
    private static IPlayerListener playerListener = new IPlayerListener()
    {
        @Override
        public void onStart()
        {
            GCloudLog.d("play onStart");
            onPlayerStart();
        }

        @Override
        public void onPause()
        {
            onPlayerPause();
            GCloudLog.d("play onPause");
        }

        @Override
        public void onResume()
        {
            onPlayerResume();
            GCloudLog.d("play onResume");
        }

        @Override
        public void onStop()
        {
            onPlayerStop();
            GCloudLog.d("play onStop");
        }

        @Override
        public void onCompleted()
        {
            // A natural end of playback is reported to native code as onPlayerStop, the same as an
            // explicit stop, so the game sees a single kind of end event.
            onPlayerStop();
            GCloudLog.d("playCallBack onCompleted");
        }

        @Override
        public void onError(String errorCode)
        {
            onPlayerError(errorCode);
            GCloudLog.d(errorCode);
        }
    };

    // 下载监听器
    private static IDownloaderListener downloadListener = new IDownloaderListener()
    {
        @Override
        public void onFailed(String url, String msg)
        {
            onDownloadFailed(url, msg);
        }

        @Override
        public void onSuccess(String url, String file)
        {
            GCloudLog.d("下载成功url=" + url + " file=" + file);
            onDownloadSuccess(url, file);
        }
    };

    // 转文字Listener
    private static IConverterListener converterListener = new IConverterListener()
    {
        @Override
        public void onError(String path, String error)
        {
            Log.i("VoiceUtil", "onConvertError:" + path);
            onConverterError(path, error);
        }

        @Override
        public void onSuccess(String path, String words)
        {
            Log.i("VoiceUtil", "onConvertSuccess:" + path + " - " + words);
            onConverterSuccess(path, words);
        }
    };

    /**
     * Starts the engine at most once. After a success, later calls return true at once. Otherwise
     * the server is set if it is non-null and non-empty, the SDK is initialized with fixed
     * arguments, and the record limits and all five listeners are registered. It is synchronized,
     * so two threads cannot run the start at the same time.
     */
    public static synchronized boolean initVoiceEngine()
    {
        if (s_initialized) { return true; }

        if (s_server != null && !s_server.isEmpty()) {
            s_voice.setServer(s_server);
        }
        final boolean ok = s_voice.initialize(s_activity, 10041, 100, 0L, "ztmobile2", "first");
        // This setup runs even when initialize returned false. If a setter throws, the error is
        // logged and the setters after it are skipped, but the result still depends on initialize
        // alone.
        try {
            s_voice.setRecordMaxTime(300);
            s_voice.setRecordMinTime(0.5f);
            s_voice.setPlayerListener(playerListener);
            s_voice.setRecorderListener(recordListener);
            s_voice.setUploaderListener(uploadListener);
            s_voice.setDownloaderListener(downloadListener);
            s_voice.setConverterListener(converterListener);
        } catch (Exception ex) {
            Log.e("VoiceUtil", "initVoiceEngine failed", ex);
        }
        s_initialized = ok;
        return ok;
    }

    /**
     * The caller always gets true whatever initVoiceEngine returned; if the engine was already
     * started, the new server is stored but not applied.
     */
    public static boolean initVoiceEngine(String srv)
    {
        s_server = srv;
        initVoiceEngine();
        return true;
    }

    //(UI线程)清除所有录音
    public static void clearAllAudioFile()
    {
        // The engine is started inside the runnable, so it happens on the UI thread just before
        // the SDK call.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initVoiceEngine();
                s_voice.clearAllAudioFile();
            }
        });
    }

    //（UI线程）清除旧的录音文件
    public static void clearOldAudioFiles()
    {
        // Unlike clearAllAudioFile, this does not start the engine first.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_voice.clearOldAudioFiles();
            }
        });
    }


    //(UI线程)开始录音, 结果经 onRecorderStart/onRecorderStop/onRecorderError 回到游戏
    public static void startRecord()
    {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initVoiceEngine();
                s_voice.startRecord();
            }
        });
    }

    //(UI线程)停止录音
    public static void stopRecord()
    {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_voice.stopRecord();
            }
        });
    }

    //(UI线程)开启语音转文字
    public static void enableVoiceToWord(final String appid)
    {
        // appid is final so the runnable can read it when it runs later on the UI thread.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initVoiceEngine();
                s_voice.enableVoiceToWord(appid);
            }
        });
    }

    //(UI线程)录音转文字, 结果经 onConverterSuccess/onConverterError 回到游戏
    public static void convertVoiceToWords(final String voiceUrl)
    {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_voice.convertVoiceToWords(voiceUrl);
            }
        });
    }

    //(UI线程)上传录音
    public static void sendAudio(final String voiceFilePath)
    {
        // The outcome comes back through uploadListener as onUploadSuccess or onUploadFailed.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initVoiceEngine();
                s_voice.uploadFile(voiceFilePath);
            }
        });
    }

    //判断录音文件是否存在
    public static boolean isVoiceFileExist(String voiceUrl)
    {
        // Runs on the caller's thread, not the UI thread. The URL names the local copy in the voice dir.
        return s_voice.isGCloudFileExist(voiceUrl);
    }

    // （UI线程）下载指定录音文件
    public static void downloadVoiceFile(final String voiceUrl)
    {
        // A null URL posts nothing; otherwise any exception in the runnable is printed and
        // swallowed so it does not escape on the UI thread.
        if (voiceUrl != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        initVoiceEngine();
                        s_voice.downloadFile(voiceUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //(UI线程)播放录音
    public static void playAudio(final String voiceUrl)
    {
        // Playback events come back through playerListener; no engine start is attempted here.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_voice.playVoice(voiceUrl);
            }
        });
    }

    //(UI线程)停止播放录音
    public static void stopPlayAudio()
    {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_voice.stopVoice();
            }
        });
    }


    //是否正在播放录音
    public static boolean isPlaying(){return s_voice.isVoicePlaying();}

    //是否暂停播放录音
    public static boolean isPausing(){return  s_voice.isVoicePause();}

    //设置播放录音的声音大小 (UI线程)
    public static void setVolume(final float v)
    {
        // The value is passed to setPlayVolume as given.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_voice.setPlayVolume(v);
            }
        });
    }

    /**
     * Implemented in native code and called from the listener objects above, on whatever thread
     * the SDK uses for its callbacks.
     */
    public static native void onUploadSuccess(String path, String fileID);
    public static native void onUploadFailed(String path, String errorCode);
    public static native void onRecorderStart();
    public static native void onRecorderStop(float duration, String path);
    public static native void onRecorderError(String error);
    public static native void onPlayerStart();
    public static native void onPlayerStop();
    public static native void onPlayerPause();
    public static native void onPlayerResume();
    public static native void onPlayerError(String errorCode);
    public static native void onDownloadSuccess(String url, String file);
    public static native void onDownloadFailed(String url, String msg);
    public static native void onConverterSuccess(String path, String words);
    public static native void onConverterError(String path, String error);
}
