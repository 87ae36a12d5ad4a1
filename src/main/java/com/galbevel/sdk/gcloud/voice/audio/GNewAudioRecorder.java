/*
 * Records microphone audio to a raw PCM file and, when a take ends, encodes it to AMR and WAV and
 * reports the result to a listener on the UI thread. initialize() builds the AudioRecord and sets
 * READY. start() launches a reader thread that appends buffers to the PCM file while status is
 * START, plus a 10 ms timer that counts time, reports remaining time and volume, and stops the
 * take at maxTime. stop() discards takes under minTime and otherwise encodes and renames the
 * outputs. Status, elapsed time and peak amplitude are shared between the caller, the reader
 * thread and the timer thread.
 */
package com.galbevel.sdk.gcloud.voice.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioRecord;
import android.util.Log;

import com.galbevel.sdk.gcloud.GCloudLog;
import com.galbevel.sdk.gcloud.voice.IRecorder;
import com.galbevel.sdk.gcloud.voice.listener.IRecorderListener;
import com.galbevel.sdk.utils.GFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class GNewAudioRecorder implements IRecorder {
    private static final String TAG = "AudioRecorder";

    private AudioRecord audioRecord;
    private int aSource, sRate, aChannelConfig, aFormat;
    /**
     * Minimum buffer size that AudioRecord reports for the initialize() settings. It sizes both
     * the AudioRecord and each read in recordToFile.
     */
    private int bufferSizeInBytes = 0;
    /**
     * The reader loop runs only while this is STATUS_START, so setting any other value ends that
     * loop after the current read.
     */
    private Status status = Status.STATUS_NO_READY;
    protected String pcmFileName;
    private int currentPosition = 0;
    private int lastVolume = 0;
    private AudioEncoder amrEncoder = new AmrEncoder();
    private AudioEncoder wavEncoder = new WavEncoder();
    private IRecorderListener listener = null;
    /**
     * Seconds elapsed in the current take. Each timer tick adds 0.01, startTimer resets it to 0,
     * and stop() compares it against minTime.
     */
    private double time;
    /**
     * Limits in seconds: stop() discards takes shorter than minTime, and the timer stops a take
     * once time reaches maxTime.
     */
    private double minTime = 0.5;
    private double maxTime = 60;
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    /**
     * Highest sample value seen since the last getAmplitude() call. The reader thread writes it
     * and the timer thread resets it.
     */
    private int currentAmplitude = 0;

    public enum Status {  //定义录音的各种状态  
        // 未开始  
        STATUS_NO_READY,
        // 预备  
        STATUS_READY,
        // 录音  
        STATUS_START,
        // 暂停，预留服务  
        STATUS_PAUSE,
        // 停止  
        STATUS_STOP,
        // 错误  
        STATUS_ERROR
    }

    /**
     * Sets the save directory to the app's private files directory, which also fixes the PCM, AMR
     * and WAV paths. The listener callbacks cast this context to Activity, so it must be an
     * Activity whenever a listener is set.
     */
    public GNewAudioRecorder(Context con) {
        context = con;
        setSavePath(con.getFilesDir().getPath());
    }

    @Override
    public boolean initialize(int audioSource, int sampleRate,
            int channelConfig, int audioFormat) {
        aSource = audioSource;
        sRate = sampleRate;
        aChannelConfig = channelConfig;
        aFormat = audioFormat;

        // 获得缓冲区字节大小  
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sRate,
                aChannelConfig, aFormat);
        // The settings are kept in fields so that reset() can build an identical recorder later.
        audioRecord = new AudioRecord(aSource, sRate, aChannelConfig, aFormat,
                bufferSizeInBytes);
        if (AudioRecord.STATE_INITIALIZED != audioRecord.getState()) {
            status = Status.STATUS_ERROR;
            GCloudLog.e("AudioRecord construct Error");
            return false;
        }
        status = Status.STATUS_READY;
        return true;
    }

    @Override
    public void destroy() {
        // Stopping first lets a take in progress finish through stop(), which may encode it,
        // before the files are deleted. The timestamped copies made by makeDestFile have other
        // names, so clearFiles leaves them alone.
        if (status == Status.STATUS_START) {
            stop();
        }
        clearFiles();
        releaseRecorder();
        stopTimer();
    }

    @Override
    public boolean start() {
        if (status == Status.STATUS_START) {
            GCloudLog.w("recorder is recording");
            return false;
        }
        // recordToFile opens the PCM file in append mode, so this deletion is what makes each take
        // start from an empty file rather than after the previous one.
        clearFiles();
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            GCloudLog.e("startRecording exception:" + e.toString());
            onError("startRecording exception, 请检查是否打开录音权限或者录音设备是否正常");
            return false;
        }
        // startRecording can return without throwing and still leave the recorder idle, so the
        // recording state is checked separately.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            GCloudLog.e("开始录音失败, 请检查是否打开录音权限或者录音设备是否正常");
            onError("开始录音失败, 请检查是否打开录音权限或者录音设备是否正常");
            return false;
        }
            
        // Status must be START before the reader thread begins, because its loop exits as soon as
        // it sees any other status.
        status = Status.STATUS_START;
        onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordToFile();
            }
        }).start();
        startTimer();
        GCloudLog.d("start record success");
        return true;
    }

    @Override
    public boolean stop() {
        // Calling this while not recording still resets status to READY, which also clears
        // STATUS_ERROR.
        if (Status.STATUS_START != status) {
            GCloudLog.w("error,not recording");
            status = Status.STATUS_READY;
            return false;
        } else {
            stopRecorder();
            GCloudLog.d("stop() time = " + time);
            // Example: with the default minTime of 0.5, a take stopped after 0.3 s deletes its
            // files and reports an error instead of calling onStop.
            if (time < minTime) {
                GCloudLog.d("录音时间过短");
                clearFiles();
                onError("录音时间过短");
            } else {
                makeDestFile();
            }
            // Leaving STATUS_START lets the reader thread exit its loop and close the PCM file.
            status = Status.STATUS_READY;
            return true;
        }
    }

    @Override
    public boolean reset() {
        // Needs initialize() to have run first. Returns whether the new AudioRecord is initialized.
        releaseRecorder();
        audioRecord = new AudioRecord(aSource, sRate, aChannelConfig, aFormat,
                bufferSizeInBytes);
        status = Status.STATUS_READY;
        clearFiles();
        return AudioRecord.STATE_INITIALIZED == audioRecord.getState();
    }

    @Override
    public void cancel() {
        // Only deletes the PCM, AMR and WAV files. It neither stops the recorder nor changes
        // status.
        clearFiles();
    }

    @Override
    public double getAmplitude() {
        // Returns the peak since the last call and resets it, so each 0.1 s poll covers only its
        // own interval, as a fraction of full scale (32768). Values under 0.001 read as 0.
        if (status == Status.STATUS_START) {
            double result = currentAmplitude;
            currentAmplitude = 0;
            result /= 32768;
            return result < 0.001 ? 0 : result;
        }
        return 0;
    }

    @Override
    public boolean isRecording() {
        return status == Status.STATUS_START;
    }

    @Override
    public void setSavePath(String path) {
        AudioFileUtils.setRootPath(path);
        pcmFileName = AudioFileUtils.getPcmFileAbsolutePath();
        amrEncoder.setDestinationFile(AudioFileUtils.getAmrFileAbsolutePath());
        wavEncoder.setDestinationFile(AudioFileUtils.getWavFileAbsolutePath());
    }

    @Override
    public void setMaxTime(float t) {
        this.maxTime = t;
    }

    @Override
    public void setMinTime(float t) {
        this.minTime = t;
    }

    @Override
    public void setListener(IRecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Ticks every 10 ms, and each tick adds 0.01 s to time while recording. Every tenth tick, when
     * accTime reaches 0.1, it reports remaining time and volume. Subtracting 0.1 instead of
     * zeroing keeps the remainder. With maxTime 60 the take stops after about 6000 ticks, and
     * isTimeUp keeps later ticks from acting.
     */
    private void startTimer() {
        time = 0;
        // stopTimer cancels the Timer and sets it to null, so a fresh one is created after any
        // stop.
        if (timer == null)
            timer = new Timer();
        if (timerTask != null)
            timerTask.cancel();
        timerTask = new TimerTask() {
            boolean isTimeUp = false;
            double accTime = 0;

            @Override
            public void run() {
                if (!isTimeUp && isRecording()) {
                    time += 0.01;
                    accTime += 0.01;
                    if (time >= maxTime) {
                        isTimeUp = true;
                        onTimeRemain((float) (maxTime - time));
                        onTimeUp();
                        // stop() runs here on the timer thread and cancels this timer through
                        // stopRecorder.
                        stop();
                    } else if (accTime >= 0.1) {
                        onTimeRemain((float) (maxTime - time));
                        double recordVolume = getAmplitude();
                        onVolume(recordVolume);
                        accTime -= 0.1;
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 10);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Encodes the PCM file to AMR, then to WAV. The bit-rate argument is sample rate times 16
     * times channel count, so 8000 Hz mono gives 128000. The outputs are then renamed to the
     * current time in milliseconds, which frees the fixed names for the next take and keeps the
     * results out of reach of clearFiles. Because run() is called directly, all of this finishes
     * on the calling thread before stop() returns.
     */
    private void makeDestFile() {
        new Thread() {
            @Override
            public void run() {
                amrEncoder.init(sRate, sRate * 16
                        * audioRecord.getChannelCount(),
                        audioRecord.getChannelCount());
                amrEncoder.encode(pcmFileName);
                wavEncoder.init(sRate, sRate * 16 * audioRecord.getChannelCount(),
                        audioRecord.getChannelCount());
                wavEncoder.encode(pcmFileName);
                long timestamp = System.currentTimeMillis();
                String timestamppath = AudioFileUtils.rootPath + timestamp;
                String tsrecordfile = timestamppath + ".wav";
                String tscompressedfile = timestamppath + ".amr";
                GFileUtils.renameFile(AudioFileUtils.getAmrFileAbsolutePath(), tscompressedfile);
                GFileUtils.renameFile(AudioFileUtils.getWavFileAbsolutePath(), tsrecordfile);
                float wavtime = 0;
                try {
                    // The reported duration is read from the renamed AMR file. If reading fails,
                    // it stays 0.
                    wavtime = getAmrDuration(new File(tscompressedfile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The listener receives the timestamped AMR path, not the fixed file name.
                onStop(wavtime, tscompressedfile);
            }
        }.run();
    }

    /**
     * 释放资源
     */
    public void release() {
        // audioRecord is null afterwards, so initialize() or reset() must run before the next
        // start().
        Log.d(TAG, "===release===");
        stopRecorder();
        releaseRecorder();
        status = Status.STATUS_READY;
        clearFiles();
    }

    private void releaseRecorder() {
        if (null != audioRecord) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * The timer is stopped first, so no later tick can call stop() while the recorder is being
     * halted. The AudioRecord object is kept so it can be reused.
     */
    private void stopRecorder() {
        stopTimer();
        if (null != audioRecord) {
            try {
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();
                }
            } catch (Exception e) {
                GCloudLog.e("Exception occur when stop recorder, 请检查是否开启录音权限或者录音设备是否正常");
                onError("Exception occur when stop recorder, 请检查是否开启录音权限或者录音设备是否正常");
                status = Status.STATUS_ERROR;
            }
        }
    }

    private void clearFiles() {
        // Reads the PCM path again from AudioFileUtils, so a changed root path applies here.
        // Missing files are skipped, and the results of delete are not checked.
        pcmFileName = AudioFileUtils.getPcmFileAbsolutePath();
        File file = new File(pcmFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(amrEncoder.getDestFile());
        if (file.exists()) {
            file.delete();
        }
        file = new File(wavEncoder.getDestFile());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 将录音写入文件
     */
    private void recordToFile() {
        // Runs on its own thread until status leaves STATUS_START or the recorder is released.
        byte[] audiodata = new byte[bufferSizeInBytes];
        FileOutputStream fos = null;
        int readsize = 0;
        try {
            // If the file cannot be opened, the take ends with an error and no onStop.
            fos = new FileOutputStream(pcmFileName, true);
        } catch (FileNotFoundException e1) {
            Log.e(TAG, e1.getMessage());
            onError("FileNotFoundException occured when open pcm file, recording is aborted");
            stopRecorder();
            status = Status.STATUS_READY;
            return;
        }
        while (status == Status.STATUS_START && audioRecord != null) {
            readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
            if (AudioRecord.ERROR_INVALID_OPERATION != readsize && null != fos) {
                try {
                    // The average absolute byte value, minus 32 and floored at 0, becomes
                    // lastVolume. Example: bytes averaging 40 give 8, and bytes averaging 20 give
                    // 0.
                    int volume = 0;
                    for (int i = 0; i < readsize; i++) {
                        volume += Math.abs(audiodata[i]);
                    }
                    if (readsize > 0) {
                        volume = volume / readsize;
                        lastVolume = volume > 32 ? volume - 32 : 0;
                        Log.i(TAG, "writeDataTOFile: volumn -- " + volume
                                + " / lastvolumn -- " + lastVolume);
                    }
                    // The peak of the 16-bit little-endian samples just read.
                    for (int i = 0; i + 1 < readsize; i += 2) {
                        // The low byte is masked to stop sign extension, while the high byte's
                        // sign carries into the short. Bytes 0x10 and 0x80 give -32752, which
                        // never raises the peak, so the peak tracks positive samples only.
                        short curSample = (short) ((audiodata[i] & 0xFF) | (audiodata[i + 1] << 8));
                        if (curSample > currentAmplitude) {
                            currentAmplitude = curSample;
                        }
                    }
                    
                    // AudioRecord error codes are negative, so any error other than
                    // ERROR_INVALID_OPERATION also skips the write.
                    if (readsize > 0 && readsize <= audiodata.length) {
                        fos.write(audiodata, 0, readsize);
                    }
                } catch (IOException e) {
                    GCloudLog.e("IOException occured when writeFile, recording is aborted");
                    onError("IOException occured when writeFile, recording is aborted");
                    e.printStackTrace();
                    // stop() is called from this thread and either discards or encodes what was
                    // written so far.
                    stop();
                }
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                GCloudLog.e("pcmFileName fos关闭异常！" + e.getMessage());
                onError("I/O exception when close pcmFileName fos");
            }
        }
    }

    /**
     * 获取当前时间
     *
     * @return currentPosition
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public Status getStatus() {
        return status;
    }

    public String getAmrVoiceFilePath() {
        return null == amrEncoder ? pcmFileName : amrEncoder.getDestFile();
    }

    public String getWavVoiceFilePath() {
        return null == wavEncoder ? pcmFileName : wavEncoder.getDestFile();
    }

    private void onStart() {
        // Copying the listener into a final local means the posted Runnable uses the listener set
        // when the event fired, even if setListener replaces it afterwards. Each callback below
        // follows the same pattern.
        final IRecorderListener flistener = listener;
        if (null != flistener) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flistener.onStart();
                }
            });
        }
    }

    private void onStop(final float recordTime, final String file) {
        final IRecorderListener flistener = listener;
        if (null != flistener) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flistener.onStop(recordTime, file);
                }
            });
        }
    }

    private void onError(final String error) {
        final IRecorderListener flistener = listener;
        if (null != flistener) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flistener.onError(error);
                }
            });
        }
    }

    /**
     * The value is seconds remaining. It is zero or negative on the final call, when time has
     * reached maxTime.
     */
    private void onTimeRemain(final float time) {
        final IRecorderListener flistener = listener;
        if (null != flistener) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flistener.onTimeRemain(time);
                }
            });
        }
    }

    private void onTimeUp() {
        final IRecorderListener flistener = listener;
        if (null != flistener) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flistener.onTimeUp();
                }
            });
        }
    }

    /**
     * The timer calls this every 0.1 s with the value from getAmplitude().
     */
    private void onVolume(final double amplitude) {
        final IRecorderListener flistener = listener;
        if (null != flistener) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flistener.onVolume(amplitude);
                }
            });
        }
    }

    /**
     * 得到Amr格式音频文件的时间长度
     */
    public static int getAmrDuration(File file) throws IOException {

        // duration starts at -1 so the final division rounds up: 150 frames give -1 + 3000 = 2999
        // ms, and 2999 / 1000 + 1 = 3 seconds.
        long duration = -1;
        int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();// 文件的长度
            // Reading starts after the first 6 bytes. Bits 3 to 6 of each frame's first byte give
            // an index into packedSize, which holds the number of bytes that follow that byte.
            int pos = 6;// 设置初始位置
            int frameCount = 0; // 初始帧数
            int packedPos = -1;

            byte[] datas = new byte[1]; // 初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // When a read finds no byte, which happens once pos equals the file length,
                    // duration becomes (length - 6) / 650 and the frame time is then added to it.
                    // Example: a length of 6506 gives 10.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;

                }
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;

            }
            duration += frameCount * 20; // 帧数*20
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        return (int)(duration/1000 + 1);
    }
}
