/*
 * Adds voice features on top of the base cloud service: initialize sets up an audio manager, a
 * voice file directory, a media player, a recorder chosen by Android version and an upload hook,
 * and destroy tears them down again. Recording, playback and speech-to-text calls forward to those
 * components, most of them doing nothing or returning a default when a component is null. Playback
 * and conversion look up a caller's file name or URL in the shared voice directory, so both rely
 * on initialize having set it. Conversion and pruning of old recordings both run on the inherited
 * thread pool.
 */
package com.galbevel.sdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.galbevel.sdk.gcloud.GCloud;
import com.galbevel.sdk.gcloud.GCloudLog;
import com.galbevel.sdk.gcloud.voice.audio.GNewAudioRecorder;
import com.galbevel.sdk.gcloud.voice.listener.IConverterListener;
import com.galbevel.sdk.gcloud.voice.listener.IPlayerListener;
import com.galbevel.sdk.gcloud.voice.listener.IRecorderListener;
import com.galbevel.sdk.utils.GFileUtils;
import com.galbevel.sdk.utils.GSortUtils;

import java.io.File;

public class GVoice extends GCloud{


    IRecorder recorder;
    IPlayer player;
    IConverter converter;
    File voiceDirFile;
    IConverterListener converterListener = null;
    /**
     * Default wrapper that forwards to converterListener with the converter's own path;
     * convertVoiceToWords replaces it for each conversion.
     */
    IConverterListener hookedConverterListener = new IConverterListener() {
        @Override
        public void onSuccess(String filePath, String words) {
            if(converterListener != null)
            {
                converterListener.onSuccess(filePath,words);
            }
        }

        @Override
        public void onError(String filePath, String errormsg) {
            if(converterListener != null)
            {
                converterListener.onError(filePath,errormsg);
            }
        }
    };
    /**
     * Set only by enableVoiceToWord and cleared by destroy; convertVoiceToWords refuses to run and
     * reports an error while this is false.
     */
    boolean isVoice2WordOpen = false;
    AudioManager audioManager;
    /**
     * Music stream volume saved before setRecordSolo mutes the stream, so the same level can be
     * restored afterwards.
     */
    int volume = 0;
    /**
     * Keeps repeated calls with the same flag from saving the muted level. Calling
     * setRecordSolo(true) twice saves, say, 7 and mutes once; the second call is skipped, so a
     * later false restores 7 rather than 0.
     */
    boolean isRecordSolo = false;


    @Override
    public boolean initialize(Context con,int GID, int ZID, long UID, String appName, String appVer) {
        GCloudLog.d("------------开始初始化语音SDK------------");
        // Stops at the first failure of the base initialize; context and threadPool used below are
        // inherited fields.
        boolean ret = super.initialize(con,GID,ZID,UID,appName,appVer);
        if(!ret)
        {
            return false;
        }
        audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager == null) {
            GCloudLog.d("获取系统服务失败: audioManager is null");
            return false;
        }
        GCloudLog.d("初始化语音文件目录...");
        // If createDir fails, a fallback path is used but voiceDirFile stays null, so
        // clearOldAudioFiles then returns without deleting anything.
        GCLOUD_DIR = createDir("Voice");
        if(GCLOUD_DIR != null)
        {
            voiceDirFile = new File(GCLOUD_DIR);
        }else
        {
            GCLOUD_DIR = Environment.getDataDirectory().getAbsolutePath() + "/GCloud/Voice/";
            GCloudLog.d("语音文件目录创建失败，使用默认目录:"+GCLOUD_DIR);
        }
        GCloudLog.d("初始化语音文件目录完成");
        //初始化音频播放器
        GCloudLog.d("初始化播放器...");
        // Player and recorder failures are only logged and initialize still returns true, so later
        // calls must cope with a component that did not initialize.
        player = new GMediaPlayer(context);
        if (player.initialize()) {
            GCloudLog.d("初始化播放器完成");
        } else {
            GCloudLog.e("播放器初始化失败!");
        }
        GCloudLog.d("初始化录音设备...");
        //Android 8.0 及以上使用新录音器
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            recorder = new GNewAudioRecorder(context);
        }else
        {
            recorder = new GAudioRecorder(context);
        }
        // Microphone input at 8000 Hz, mono, 16-bit PCM; the save path is set only when the
        // recorder accepts this setup.
        if(recorder.initialize(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)){
            recorder.setSavePath(GCLOUD_DIR);
            GCloudLog.d("初始化录音设备完成");
        }
        else
        {
            GCloudLog.e("录音设备初始化失败!");
        }

        // After an upload, the local .amr is renamed to the name in the returned URL and the
        // matching .wav is copied under that name. For amrFile abc.amr and a URL ending x9.amr,
        // abc.amr becomes x9.amr and abc.wav is copied to x9.wav. Both playVoice and
        // convertVoiceToWords then find the files by the URL's name.
        HookedUploadListener hookupload = new HookedUploadListener() {
            @Override
            public void onSuccess(String amrFile,String url) {
                String filename = GFileUtils.getFileNameWithoutExtension(amrFile);
                String recordFile = GCLOUD_DIR + filename + ".wav";
                String urlFileName = GFileUtils.getFileNameWithoutExtension(url);
                GFileUtils.renameFile(amrFile,GCLOUD_DIR + urlFileName + ".amr");
                GCloudLog.d("renameFile " + amrFile + " to " + GCLOUD_DIR + urlFileName + ".amr");
                GFileUtils.copyFile(recordFile,GCLOUD_DIR + urlFileName + ".wav");
                GCloudLog.d("copyFile " + recordFile + " to " + GCLOUD_DIR + urlFileName + ".wav");
            }
        };
        registerHookedUploadListener(hookupload);
        // First snapshot of the music volume, in case solo mode is turned off before it was ever
        // turned on.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        GCloudLog.d("Call Function destroy()");
        if (recorder != null) {
            recorder.destroy();
            recorder = null;
        }
        if (player != null) {
            player.destroy();
            player = null;
        }
        if(converter != null)
        {
            converter.destroy();
            converter = null;
        }
        // Restores the music volume if solo mode muted it; this must run before audioManager is
        // cleared, because setRecordSolo does nothing once audioManager is null.
        setRecordSolo(false);
        audioManager = null;
        voiceDirFile = null;
        converterListener = null;
        isVoice2WordOpen = false;
    }

    public void enableVoiceToWord(String strappid)
    {
        GCloudLog.d("Call Function enableVoiceToWord()");
        isVoice2WordOpen = true;
        GCloudLog.d("初始化语音转文字...");
        // Any previous converter is destroyed before a new one is built with the given app id. The
        // flag above is set even if the new converter fails to initialize.
        if (converter != null) {
            converter.destroy();
        }
        converter = new GIflytekConverter(context,strappid);
        if (converter.initialize()) {
            GCloudLog.d("初始化语音转文字完成");
        } else {
            GCloudLog.e("语音转文字初始化失败!");
        }
    }

    public void setRecordMaxTime(float maxtime)
    {
        // No null check here, so this requires initialize to have created the recorder;
        // setRecordMinTime has the same requirement.
        recorder.setMaxTime(maxtime);
    }
    public void setRecordMinTime(float mintime){ recorder.setMinTime(mintime);}
    public void setPlayVolume(float playVolume)
    {

        GCloudLog.d("Call Function setPlayVolume()");
        if (player != null) {
            player.setVolume(playVolume,playVolume);
        }
    }



    /**
     * True mutes the music stream after saving its level; false puts the saved level back. Both do
     * nothing when audioManager is null.
     */
    public void setRecordSolo(boolean flag)
    {
        if(audioManager != null)
        {
            if(flag)
            {
                if(!isRecordSolo) {
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    GCloudLog.d("setRecordSolo true volume is "+volume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    isRecordSolo = true;
                }
            }else{
                if(isRecordSolo) {
                    GCloudLog.d("setRecordSolo false volume is "+volume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    isRecordSolo = false;
                }
            }
        }
    }
    public void setRecorderListener(IRecorderListener listener) {
        if(recorder!= null)
        {
            recorder.setListener(listener);
        }
    }
    public void setPlayerListener(IPlayerListener listener) {
        if(player!= null)
        {
            player.setListener(listener);
        }
    }
    /**
     * Stored rather than passed to the converter; results reach it through the hooked wrapper, so
     * it can be set or changed at any time.
     */
    public void setConverterListener(IConverterListener listener) {
        converterListener = listener;
    }
    public void setVoiceLanguage(String language)
    {
        if(converter!= null)
        {
            converter.setVoiceLanguage(language);
        }
    }

    public int getCurrentPlayPosition()
    {
        if (player != null) {
            return player.getPlayPosition();
        }else
        {
            // -1 tells the caller there is no player, as distinct from a real position.
            return -1;
        }
    }
    public boolean isVoicePause()
    {
        if(player != null)
        {
            return player.isPause();
        }else
        {
            return false;
        }
    }

    public boolean isVoicePlaying()
    {
        if(player != null)
        {
            return player.isPlaying();
        }else
        {
            return false;
        }
    }

    public void resumeVoice()
    {
        GCloudLog.d("Call Function resumeVoice()");
        if(player != null)
        {
            player.resume();
        }
    }

    public void pauseVoice() {
        GCloudLog.d("Call Function pauseVoice()");
        if (player != null) {
            player.pause();
        }
    }
    public void stopVoice(){
        GCloudLog.d("Call Function stopVoice()");
        if(player != null)
        {
            player.stop();
        }
    }
    public boolean isRecording() {
        if(recorder != null)
        {
            return recorder.isRecording();
        }
        return false;

    }



    public boolean startRecord() {
        GCloudLog.d("Call Function startRecord()");
        if (recorder == null) {
            GCloudLog.e("录音设备未初始化.");
        } else {
            // An active recording is stopped first so start begins a fresh one; if start fails,
            // the recorder is reset and false is returned.
            if (recorder.isRecording()) {
                recorder.stop();
                GCloudLog.d("已停止上次录音");
            }
            if(!recorder.start())
            {
                GCloudLog.e("error occur, try to reset recorder");
                recorder.reset();
            }
            else
            {
                GCloudLog.d("录音开始");
                return true;
            }
        }
        return false;
    }

    public boolean stopRecord() {
        GCloudLog.d("Call Function stopRecord()");
        if (recorder == null) {
            GCloudLog.e("录音设备还没有初始化.");
            return false;
        } else {
            return recorder.stop();
        }

    }

    public void cancelRecord() {
        GCloudLog.d("Call Function cancelRecord()");
        if (recorder == null) {
            GCloudLog.e("录音设备还没有初始化.");
        } else {
            // Stop is called only while recording, but cancel is called in both cases.
            if (!recorder.isRecording()) {
                GCloudLog.w("当前没有设备正在录音.");
            } else {
                recorder.stop();
            }
            recorder.cancel();
        }
    }

    public int playVoice(String url) {
        GCloudLog.d("Call Function playVoice()");
        int duration = 0;
        // Only the file name is taken from the URL and looked up in the voice directory: a URL
        // ending a/b/x9.amr maps to GCLOUD_DIR + x9.amr. If that file is absent, 0 is returned and
        // nothing plays.
        String file = GCLOUD_DIR+GFileUtils.getFileName(url);
        if(GFileUtils.isFileExist(file))
        {
            GCloudLog.d("录音文件的位置为："+file);
            GCloudLog.d("录音文件的大小为："+GFileUtils.formatFileSize(GFileUtils.getFileSize(file)));
            duration = player.play(file);
        }
        return duration;
    }

    public boolean convertVoiceToWords(String file)
    {
        GCloudLog.d("Call Function convertVoiceToWords()");
        // Errors are posted to the UI thread by casting context to Activity, so this path requires
        // context to be an Activity.
        if(!isVoice2WordOpen)
        {
            GCloudLog.d("没有开启语音转文字");
            ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                public void run() {
                    if(converterListener != null) {
                        converterListener.onError(file,"没有开启语音转文字");
                    }
                }
            });
            return false;
        }
        // Whatever extension the caller passes, the converter works on the same-named .wav in the
        // voice directory: x9.amr becomes GCLOUD_DIR + x9.wav.
        String convertfile = GCLOUD_DIR+ GFileUtils.getFileNameWithoutExtension(file) + ".wav";
        if(GFileUtils.isFileExist(convertfile))
        {
            GCloudLog.d("convertVoiceToWords start convert file="+convertfile);
            // A new wrapper per conversion reports file, the name the caller passed, rather
            // than the .wav path the converter works on. The caller can then match results to its
            // own request.
            hookedConverterListener = new IConverterListener() {
                @Override
                public void onSuccess(String filePath, String words) {
                    if(converterListener != null) converterListener.onSuccess(file,words);
                }

                @Override
                public void onError(String filePath, String errormsg) {
                    if(converterListener != null) converterListener.onError(file,errormsg);
                }
            };
            // The converter gets the .wav path and the new wrapper before it is submitted to the
            // pool as a Runnable, so it runs off the calling thread and must implement Runnable.
            converter.convert(convertfile);
            converter.setListener(hookedConverterListener);
            threadPool.execute((Runnable) converter);
        }else
        {
            GCloudLog.d("语音文件不存在");
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(converterListener != null) {
                        converterListener.onError(file,"语音文件不存在");
                    }
                }
            });

            return false;
        }
        return true;
    }

    /**
     * Static, so it is shared by all instances and only one clearing job is queued at a time; each
     * exit path of the job resets it.
     */
    static boolean isClearingOld = false;

    /**
     * Prunes the voice directory once its total size exceeds 5 MB. The work runs on the thread
     * pool, so the call returns before any file is deleted.
     */
    public void clearOldAudioFiles()
    {
        if(threadPool!= null && !isClearingOld)
        {
            isClearingOld = true;
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if(voiceDirFile == null)
                    {
                        isClearingOld = false;
                        return;
                    }
                    try {
                        // 判断文件目录是否超过 5MB
                        long dirlength = 0;
                        // The sizes of all entries are summed; if listFiles returns null the total
                        // stays 0 and no file is deleted.
                        File[] flist = voiceDirFile.listFiles();
                        if (flist != null) {
                            for (int i = 0; i < flist.length; i++) {
                                dirlength += flist[i].length();
                            }
                            GCloudLog.d("clearOldAudioFiles"+"录音目录的位置为：" + voiceDirFile.getAbsolutePath());
                            GCloudLog.d("录音目录的大小为：" + GFileUtils.formatFileSize(dirlength)+",文件数量："+flist.length);
                        }
                        // 如果录音文件夹总大小超过 5MB 则按排序依次删除，直到低于 5MB
                        if (dirlength > 1024 * 1024 * 5) {
                            //排序
                            GSortUtils.bubbleSort(flist);
                            // Files are deleted in the order GSortUtils leaves them, each size
                            // subtracted, until the total drops below 5,242,880 bytes. From 6 MB,
                            // deleting a 1.5 MB first file leaves 4.5 MB and the loop stops.
                            for (int i = 0; i < flist.length; i++) {
                                dirlength -= flist[i].length();
                                flist[i].delete();
                                if (dirlength<1024 * 1024 * 5) {
                                    break;
                                }
                                Thread.sleep(1);
                            }
                            GCloudLog.d("clearOldAudioFiles"+"结束，剩余大小："+dirlength);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        GCloudLog.e("clearOldVoiceFiles Error");
                    }
                    // Reached after both a normal run and a caught exception, so a failed pass
                    // does not block later calls.
                    isClearingOld = false;
                }
            });
        }
    }

    public void clearAllAudioFile() {
        // Delegates to the inherited deleteAllGCloudFile, with no size check and without the
        // isClearingOld guard.
        deleteAllGCloudFile();
    }
}
