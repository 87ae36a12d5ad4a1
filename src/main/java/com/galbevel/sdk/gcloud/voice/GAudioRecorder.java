/*
 * Records microphone audio through AudioRecord into a WAV file while encoding the same PCM into an
 * AMR file beside it, and reports progress to an IRecorderListener on the UI thread. The caller
 * sets the save path, then initialize() builds the AudioRecord and a Timer. start() runs prepare()
 * to write both file headers, then starts capture, a 10 ms timer task for elapsed time and volume,
 * and a recording thread that reads samples and passes them to writeFile(). stop() ends that loop
 * through the shared state field and mRecordingLock, patches the WAV sizes, checks the minimum
 * time and renames both files with a timestamp, falling back to a separate conversion thread when
 * the AMR output is too small. reset() rebuilds the AudioRecord for another round and destroy()
 * releases everything.
 */
package com.galbevel.sdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.media.AmrInputStream;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.galbevel.sdk.gcloud.GCloudLog;
import com.galbevel.sdk.gcloud.voice.listener.IRecorderListener;
import com.galbevel.sdk.utils.GFileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 该类封装了语音录制的相关方法
 */

public class GAudioRecorder implements IRecorder {

	/**
	 * Must be an Activity: every listener helper casts it to Activity to post onto the UI thread,
	 * so any other Context makes those casts throw ClassCastException.
	 */
	private Context context;

	/**
	 * INITIALIZING : recorder is initializing;
	 * READY : recorder has been initialized, recorder not yet started
	 * RECORDING : recording
	 * ERROR : reconstruction needed
	 * STOPPED: reset needed
	 */
	public enum State {INITIALIZING, READY, RECORDING, ERROR, STOPPED};

	public static final String REC_EXT = ".wav";
	public static final String REC_NAME = "RecordVoice" + REC_EXT;

	public static final String COM_EXT = ".amr";
	public static final String COM_NAME = "RecordVoice" + COM_EXT;

	/**
	 * Full paths of the fixed-name WAV and AMR working files, null until setSavePath() runs;
	 * prepare(), cancel(), stop() and the fallback converter all work on these names.
	 */
	public String REC_FILE, COM_FILE;

	/**
	 * Frame length in ms; frameSize covers this much audio, and the timer period is half of it, 10
	 * ms.
	 */
	private static final int FRAME_TIMER_INTERVAL = 20; //ms
	/**
	 * Frames per capture buffer: initialize() sets bufferSize = frameSize * 4 unless that is below
	 * the platform minimum.
	 */
	private static final int FRAME_COUNT = 4;

	/**
	 * Spacing of time-remaining and volume callbacks; the timer task compares it, converted to 0.1
	 * s, against its accumulated seconds.
	 */
	public static final int VOLUME_INTERVAL = 100; //ms

	// 录制所需的对象和变量
	private AudioRecord audioRecorder = null; //负责录音的实例对象
	private int bufferSize; //buffer存储空间大小
	private int minBufferSize; //buffer存储空间大小的最小值
	private short[] buffer; //录音数据的缓冲区
	private int recordSource; //音频源
	private int recordSampleRate; //采样频率，它确定了单位时间内采集数据的个数
	private int recordChannelConfig; //通道数
	private int recordFormat; //音频数据的格式
	/**
	 * Bytes of PCM appended after the 44-byte WAV header; stop() writes it into the header and
	 * derives the reported duration from it.
	 */
	private int wavDataSize; //wav文件原始数据大小
	/**
	 * Bytes of AMR output written by writeFile(); stop() compares it with wavDataSize to choose
	 * between renaming directly and the fallback converter.
	 */
	private int amrDataSize; //amr文件原始数据大小
	/**
	 * Largest positive sample seen since the last getAmplitude() call; written by the recording
	 * thread, read and zeroed by the timer task.
	 */
	private int currentAmplitude = 0;
	private short bitsPerSample; //每次采集数据采用的 bit 数 即位深度
	private short channelCount; //通道数

	private Timer timer; //该定时器负责在录音过程中定时执行计时和音量通知任务
	private TimerTask timerTask; //该定时任务主要是在录音过程中判断时间是否已经超过最大录音时间
	/**
	 * Elapsed seconds counted by the timer task in 0.01 steps, independent of how much audio was
	 * read; clearTimerTask() sets it back to 0.
	 */
	private double time = 0; //当前录音时间

	/**
	 * stop() divides wavDataSize by this to get the duration passed to onStop.
	 */
	private int bytesPerMs; //1毫秒占用的字节数
	/**
	 * writeFile() performs one read from amrStream per frameSize bytes of new PCM.
	 */
	private int frameSize; //编码器每次处理所需要的字节数据大小
	// 音频存储地址
	private String wavFilePath = null;

	// 指示录音范围的相关变量
	private double minTime = 0.5; //最短录制时间
	/**
	 * Seconds; the timer task stops recording once time reaches it, while stop() treats anything
	 * under minTime as too short.
	 */
	private double maxTime = 60; //最长录制时间

	private RandomAccessFile wavWriter; //Writes samples to the rec file
	private RandomAccessFile amrWriter; //Writes samples to the com file
	/**
	 * Reads PCM back out of REC_FILE through wavInStream, which has skipped the header, so it only
	 * yields data that wavWriter has already appended.
	 */
	private AmrInputStream amrStream;
	private InputStream wavInStream;

	private IRecorderListener listener = null;

	//current state of the recorder
	private State state;

	/**
	 * Held by the recording thread around each read-and-write iteration and by stop() around
	 * shutdown, so header patching and file closing never interleave with a write.
	 */
	private final Object mRecordingLock = new Object();

	public GAudioRecorder(Context context) {
		this.context = context;
	}

	/**
	 * 写入文件
	 * @param buff 待写入的PCM数据
	 * wav的时间长度=文件大小除以(采样率*声道数*位数/8)
	 */
	private void writeFile(byte[] buff) {
		// Appends the PCM to the WAV file first, then pulls encoded AMR output; the order matters
		// because amrStream reads from the same file and would find no new samples otherwise.
		// Example: with frameSize 320, a 1280-byte block gives count 4, so four reads of up to 32
		// bytes go to amrWriter. An IOException reports an error and calls stop(), which takes
		// mRecordingLock; the recording thread already holds it, and Java monitors are reentrant.
		try {
			if (wavWriter != null) {
				long starttime1 = System.currentTimeMillis();
				wavWriter.write(buff);

				//Calculates the length of data in the data chunk
				// 计算 data chunk 中数据的长度
				wavDataSize += buff.length;
				GCloudLog.d("wavDataSize is" + wavDataSize);
				GCloudLog.d("buff.length is" + buff.length);

				//Writes out a compressed file
				// 将 PCM 数据编码为 AMR 写入文件
				if (amrWriter != null) {
					long starttime = System.currentTimeMillis();
					byte[] x = new byte[32];
					// Integer division: leftover bytes below one frame trigger no read in this
					// call.
					int count = buff.length / frameSize;
					GCloudLog.d("count is" + count);
					for (int i = 0; i < count; i++) {
						int len = amrStream.read(x);
						if (len > 0) {
							amrWriter.write(x, 0, len);
							amrDataSize = amrDataSize + len;
							GCloudLog.d("amr read data length:" + len + " thread id:" + Thread.currentThread().getId());
						}
					}
					GCloudLog.d("amrDataSize is" + amrDataSize);
					GCloudLog.d("语音转换耗时：" + (System.currentTimeMillis() - starttime));
				}
				GCloudLog.d("writeFile耗时：" + (System.currentTimeMillis() - starttime1));
			}
		} catch (IOException e) {
			GCloudLog.e("IOException occured when writeFile, recording is aborted");
			onError("IOException occured when writeFile, recording is aborted");
			e.printStackTrace();
			stop();
		}
	}

	private void onStart() {
		// Copies the listener into a final local so the posted Runnable uses the listener present
		// when the event fired, even if setListener() changes it before the UI thread runs it;
		// every helper below follows the same pattern.
		final IRecorderListener flistener = listener;
		if (flistener != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					flistener.onStart();
				}
			});
		}
	}

	/**
	 * 停止录音
	 */
	private void onStop(final float recordTime, final String file) {
		// Receives the duration derived from the WAV data size and the path of the renamed AMR
		// file.
		final IRecorderListener flistener = listener;
		if (flistener != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					flistener.onStop(recordTime, file);
				}
			});
		}
	}

	/**
	 * 录音发生错误
	 */
	private void onError(final String error) {
		// Callers run on the recording thread, the timer thread, the fallback thread and the
		// caller's thread, so delivery is posted to the UI thread each time.
		final IRecorderListener flistener = listener;
		if (flistener != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					flistener.onError(error);
				}
			});
		}
	}

	/**
	 * 录音开始时，每100毫秒调用该方法返回剩余时间
	 */
	private void onTimeRemain(final float time) {
		// Seconds left as maxTime - time; on the final call from the timer task it is zero or
		// negative.
		final IRecorderListener flistener = listener;
		if (flistener != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					flistener.onTimeRemain(time);
				}
			});
		}
	}

	/**
	 * 录音时间到
	 */
	private void onTimeUp() {
		final IRecorderListener flistener = listener;
		if (flistener != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					flistener.onTimeUp();
				}
			});
		}
	}

	/**
	 * 录音时，每100毫秒通知调用者一次音量
	 *
	 * @param amplitude 音量峰值
	 */
	private void onVolume(final double amplitude) {
		// Receives getAmplitude()'s peak in the 0..1 range.
		final IRecorderListener flistener = listener;
		if (flistener != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					flistener.onVolume(amplitude);
				}
			});
		}
	}

	@Override
	public void setMaxTime(float seconds) {
		maxTime = seconds;
	}

	@Override
	public void setMinTime(float seconds) {
		minTime = seconds;
	}

	@Override
	public void setSavePath(String path) {
		// The path is concatenated directly, so it needs a trailing separator: "/data/rec/" yields
		// "/data/rec/RecordVoice.wav"; stop() also builds the timestamped names from this prefix.
		wavFilePath = path;
		REC_FILE = wavFilePath + REC_NAME;
		COM_FILE = wavFilePath + COM_NAME;
	}

	@Override
	public boolean initialize(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
		// Stores the format, derives sizes and creates the AudioRecord, returning false with state
		// ERROR if that fails. Example for 8000 Hz, 16-bit mono: bytesPerMs = 16, frameSize = 16 *
		// 20 = 320 bytes, bufferSize = 1280.
		recordSampleRate = sampleRate;
		recordSource = audioSource;
		recordFormat = audioFormat;
		recordChannelConfig = channelConfig;

		// 根据录音格式，设置每个采样需要保存的位数
		if (recordFormat == AudioFormat.ENCODING_PCM_16BIT) {
			bitsPerSample = 16;
		} else {
			bitsPerSample = 8;
		}
		// 根据录音通道设置，设置通道值
		if (recordChannelConfig == AudioFormat.CHANNEL_IN_MONO) {
			channelCount = 1;
		} else {
			channelCount = 2;
		}

		// 1毫秒占用的字节数
		bytesPerMs = recordSampleRate * bitsPerSample / 8 / 1000;
		GCloudLog.d("AudioRecord bytesPerMs is " + bytesPerMs);
		// 编码器每次处理所需的字节数据大小
		frameSize = recordSampleRate * bitsPerSample * channelCount / 8 / 1000 * FRAME_TIMER_INTERVAL;
		bufferSize = frameSize * FRAME_COUNT; //采集音频数据的缓冲区大小

		// 确保buffer不能为空，该计算可以根据编码格式、采样频率、和声道来进行设置，返回当前最佳的缓冲长度
		minBufferSize = AudioRecord.getMinBufferSize(recordSampleRate, recordChannelConfig, recordFormat);
		GCloudLog.d("AudioRecord minbuffersize/bufferSize:" + minBufferSize + "/" + bufferSize);
		if (bufferSize < minBufferSize) { //如果计算得到的缓冲空间比最小的缓冲大小还要小时，则将缓冲空间设置为最小缓冲空间的4倍
			bufferSize = minBufferSize * 4;
			GCloudLog.w("Increasing buffer size to " + bufferSize);
		}

		//create an instance of the AudioRecord class
		try {
			// If construction throws, the retry uses twice the minimum instead of the computed
			// size.
			audioRecorder = new AudioRecord(recordSource, recordSampleRate, recordChannelConfig, recordFormat, bufferSize);
		} catch (Exception e) {
			e.printStackTrace();
			bufferSize = minBufferSize * 2;
			try {
				audioRecorder = new AudioRecord(recordSource, recordSampleRate, recordChannelConfig, recordFormat, bufferSize);
			} catch (Exception ee) {
				state = State.ERROR;
				GCloudLog.e("AudioRecord construct Error");
				ee.printStackTrace();
				return false;
			}
		}

		// Construction can return without throwing yet leave the object uninitialized, so the
		// state is checked separately.
		if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
			state = State.ERROR;
			GCloudLog.e("AudioRecord initializing Error");
			return false;
		} else {

			currentAmplitude = 0;
			// INITIALIZING rather than READY: prepare() accepts only INITIALIZING or STOPPED, and
			// it is prepare() that moves to READY.
			state = State.INITIALIZING;

			//定义一个按指定大小来创建的short数组buffer，对于16位录音需要buffer来直接存储short类型数据
			buffer = new short[minBufferSize / 2];// initialize the buffer

			// One Timer per initialization; destroy() cancels it and reset() replaces it.
			timer = new Timer();

			return true;
		}
	}

	@Override
	public double getAmplitude() {
		// Returns the held peak scaled to 0..1 and clears it, so each call covers only samples
		// since the previous call. Example: a peak of 16384 gives 0.5; a peak of 32 or less gives
		// under 0.001 and is reported as 0.
		if (state == State.RECORDING) {
			//获取前后两个100ms内录音时的峰值的最大值，同时赋予 currentAmplitude 一个新值，准备开始记录新的100ms开始到结束前出现的峰值
			int result = currentAmplitude;
			currentAmplitude = 0;
			double amplitude = result / 32768.0;
			if (amplitude < 0.001) {
				amplitude = 0.0;
			}
			//result属于[0,1]之间，1为最大峰值
			return amplitude;
		} else {
			return 0;
		}
	}

	//prepare for recording
	private void prepare() {
		try {
			// Any other state, or an uninitialized AudioRecord, leaves state ERROR, which start()
			// then reports as an illegal state.
			if (state == State.INITIALIZING || state == State.STOPPED) { //只有在初始化或停止状态下才能进行准备
				//audioRecorder.getState()获取当前音频采集实例的状态
				if ((audioRecorder.getState() == AudioRecord.STATE_INITIALIZED)) {
					if (amrWriter != null) {
						amrWriter.close();
					}

					// 输出文件--> amr
					amrWriter = new RandomAccessFile(COM_FILE, "rw");
					GCloudLog.d("record create amrWriter file success");
					// 重设文件长度
					amrWriter.setLength(0); //Set file length to 0, to prevent unexpected behavior in case the file already existed

					// 写AMR文件头部，固定的文件头信息
					amrWriter.write('#');
					amrWriter.write('!');
					amrWriter.write('A');
					amrWriter.write('M');
					amrWriter.write('R');
					amrWriter.write('\n');

					// 关闭上次使用的wavWriter
					if (wavWriter != null) {
						wavWriter.close();
					}
					// 输出文件--> wav
					wavWriter = new RandomAccessFile(REC_FILE, "rw");
					GCloudLog.d("record create file success");
					// 重设文件长度
					wavWriter.setLength(0); // Set file length to 0, to prevent unexpected behavior in case the file already existed
					// 写WAV文件头部，固定的文件头信息
					wavWriter.writeBytes("RIFF"); // riffchunkdescriptor.chunkid
					wavWriter.writeInt(0); // riffchunkdescriptor.chunksize 先写0，停止录音时回填实际大小
					wavWriter.writeBytes("WAVE"); // riffchunkdescriptor.format
					wavWriter.writeBytes("fmt "); // fmtchunk.subchunkid
					wavWriter.writeInt(Integer.reverseBytes(16)); // fmtchunk.subchunksize
					wavWriter.writeShort(Short.reverseBytes((short) 1)); // fmtchunk.audioformat Indicates PCM format.
					wavWriter.writeShort(Short.reverseBytes(channelCount)); // fmtchunk.channels
					wavWriter.writeInt(Integer.reverseBytes(recordSampleRate)); // fmtchunk.samplerate
					// Example: 8000 Hz, 16-bit mono gives 16000 bytes per second and a block align
					// of 2.
					wavWriter.writeInt(Integer.reverseBytes(recordSampleRate * bitsPerSample * channelCount / 8)); // fmtchunk.byterate
					wavWriter.writeShort(Short.reverseBytes((short) (channelCount * bitsPerSample / 8))); // fmtchunk.blockalign
					wavWriter.writeShort(Short.reverseBytes(bitsPerSample)); // fmtchunk.bitspersample
					wavWriter.writeBytes("data"); // datachunk.subchunkid
					wavWriter.writeInt(0); // datachunk.subchunksize 先写0，停止录音时回填实际数据大小

					// READY is set before the input streams open; if opening them throws, the
					// catch below sets ERROR instead.
					state = State.READY;
					wavInStream = new FileInputStream(REC_FILE);
					// Leaves the reader just past the header so the encoder sees only PCM samples.
					wavInStream.skip(44); //Streams, including AmrInputStream, do not provide seek functionality
					// 设置输入字节数组
					amrStream = new AmrInputStream(wavInStream);// 将wavFile中的数据转存到AmrInputStream中
				} else {
					GCloudLog.e("prepare() method called on uninitialized recorder,state is " + state);
					state = State.ERROR;
				}
			} else {
				GCloudLog.e("prepare() method called on illegal state, state is " + state);
				state = State.ERROR;
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				GCloudLog.e(e.getMessage());
			} else {
				GCloudLog.e("Unknown error occured in prepare(),state is " + state);
			}
			// 准备资源失败，将原来打开的wavWriter关闭并重置为null
			try {
				// Only wavWriter is closed here; amrWriter and the input streams are left to the
				// next prepare() or closeVoiceFile().
				if (wavWriter != null) {
					wavWriter.close();
					wavWriter = null;
				}
			} catch (Exception ex) {
				GCloudLog.e("prepare wavWriter close exception");
			}
			state = State.ERROR;
		}
	}

	@Override
	public void destroy() {
		//如果还在录音，最好先停止录音
		if (state == State.RECORDING) {
			stop();
		}
		//不释放 RandomAccessFile 会有 出现打开文件过多的异常
		closeVoiceFile();
		// 释放资源
		if (audioRecorder != null) {
			audioRecorder.release();
			audioRecorder = null;
		}

		clearTimerTask();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void cancel() {
		// Deletes the fixed-name working files; timestamped copies made by stop() are not touched.
		GFileUtils.deleteFile(REC_FILE);
		GFileUtils.deleteFile(COM_FILE);
	}

	@Override
	public boolean start() {
		// Returns true only when capture actually started; a call while already recording is
		// ignored and returns false.
		boolean result = false;
		if (state == State.RECORDING) {
			GCloudLog.w("recorder is recording");
		} else {
			// 删除上次的录音文件
			GFileUtils.deleteFile(REC_FILE);
			GFileUtils.deleteFile(COM_FILE);
			// 进行资源准备和创建文件
			prepare();
			if (state == State.READY) {
				// Counters are reset here, after prepare() succeeded, so stop() measures only this
				// session.
				wavDataSize = 0;
				amrDataSize = 0;

				//开始录音，准备就绪
				try {
					audioRecorder.startRecording();
				} catch (Exception e) {
					e.printStackTrace();
					GCloudLog.e("startRecording exception:" + e.toString());
					onError("startRecording exception, 请检查是否打开录音权限或者录音设备是否正常");
					// Closing the files and using STOPPED lets a later start() prepare again
					// without reset().
					closeVoiceFile();
					state = State.STOPPED;
					return false;
				}

				// 检查是否在录音（防止某些手机在被禁用录音权限时没有抛出异常）
				if (audioRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					GCloudLog.e("开始录音失败, 请检查是否打开录音权限或者录音设备是否正常");
					onError("开始录音失败, 请检查是否打开录音权限或者录音设备是否正常");
					closeVoiceFile();
					state = State.STOPPED;
					return false;
				}

				state = State.RECORDING;
				//通知调用者录音开始
				onStart();

				// Runs every 10 ms on the Timer thread. isTimeUp makes the limit fire once even if
				// a tick is already running while stop() proceeds; accTime collects seconds toward
				// the next 0.1 s callback and keeps the remainder by subtracting instead of
				// zeroing.
				timerTask = new TimerTask() {
					boolean isTimeUp = false;
					double accTime = 0;
					@Override
					public void run() {
						//每次执行累加一个定时周期（10ms）的时间
						if (!isTimeUp && isRecording()) {
							time += 0.01;
							accTime += 0.01;
							//录音时间到，停止录音并通知调用者
							if (time >= maxTime) {
								isTimeUp = true;
								onTimeRemain((float) (maxTime - time));
								onTimeUp();
								stop();
							} else if (accTime >= VOLUME_INTERVAL * 1.0 / 1000) {
								//每100ms通知一次调用者剩余时间和录音的音量峰值
								onTimeRemain((float) (maxTime - time));
								double recordVolume = getAmplitude();
								onVolume(recordVolume);
								accTime -= VOLUME_INTERVAL * 1.0 / 1000;
							}
						}
					}
				};

				// FRAME_TIMER_INTERVAL * 1 / 2 is 10 ms, matching the 0.01 s added per tick; the
				// first run happens immediately.
				timer.scheduleAtFixedRate(timerTask, 0, FRAME_TIMER_INTERVAL * 1 / 2); //将定时任务交给Timer处理, 每隔10ms执行一次

				//开启录音线程
				Thread recordThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Loops while state is RECORDING; stop() sets STOPPED before taking
						// mRecordingLock, so the loop exits after the current iteration.
						currentAmplitude = 0;
						while (state == State.RECORDING) {
							synchronized (mRecordingLock) {
								try {
									long starttime1 = System.currentTimeMillis();
									int ret = audioRecorder.read(buffer, 0, buffer.length);
									GCloudLog.d("audioRecorder.read耗时：" + (System.currentTimeMillis() - starttime1));
									if (ret == AudioRecord.ERROR_INVALID_OPERATION
											|| ret == AudioRecord.ERROR_BAD_VALUE || ret <= 0) {
										//读取失败或没有读到数据
										GCloudLog.d("AudioRecord.ERROR_INVALID_OPERATION or AudioRecord.ERROR_BAD_VALUE Get is " + ret);
									} else {
										GCloudLog.d("audioRecorder.read short length：" + ret);
										if (ret < minBufferSize / 2) { //读取的数据不足一个缓冲区时结束录音线程
											return;
										}

										// 若是16位录音就直接采用short型数据计算最大峰值
										if (bitsPerSample == 16) {
											// currentAmplitude starts at 0 and is compared
											// directly, so only positive sample values can raise
											// it.
											for (int i = 0; i < buffer.length; i++) {
												short curSample = buffer[i];
												if (curSample > currentAmplitude) {
													currentAmplitude = curSample;
												}
											}
										}

										//将short数据按小端序拆分为byte数组
										byte[] byteBuff = new byte[ret * 2];
										for (int i = 0; i < ret; i++) {
											short data = buffer[i];
											byteBuff[i * 2 + 0] = (byte) (data & 0xff); //取data的低位有效字节
											byteBuff[i * 2 + 1] = (byte) ((data & 0xff00) >> 8); //将data右移8位，高8位置0，取低位有效字节
										}

										//将byte数组数据写入文件
										writeFile(byteBuff);
									}
								} catch (Exception e) {
									GCloudLog.e("Read write failed");
									e.printStackTrace();
								}
							}
						}
					}
				});
				recordThread.setPriority(Thread.MAX_PRIORITY);
				recordThread.start();
				GCloudLog.d("start record success");
				result = true;
			} else {
				GCloudLog.e("start() called on illegal state, state is " + state);
				state = State.ERROR;
			}

		}

		return result;
	}

	//清空定时任务
	private void clearTimerTask() {
		// Cancels the current task but keeps the Timer for the next start(); purge() drops
		// cancelled tasks from its queue. It also zeroes time, so callers must read time
		// beforehand, as stop() does.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		// timer is null before initialize() has created it and after destroy().
		if (timer != null) {
			timer.purge();
		}
		time = 0;
	}

	//关闭已打开的RandomAccessFile
	private void closeVoiceFile() {
		// Closes both writers and both streams and nulls each, so repeated calls do nothing more.
		// Errors from the input streams are caught one by one; an IOException from either writer
		// skips the remaining closes and reports an error.
		try {
			if (wavWriter != null) {
				wavWriter.close();
				wavWriter = null;
				GCloudLog.d("record close file success");
			}
			if (amrWriter != null) {
				amrWriter.close();
				amrWriter = null;
			}
			if (amrStream != null) {
				try {
					amrStream.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				amrStream = null;
			}
			if (wavInStream != null) {
				try {
					wavInStream.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				wavInStream = null;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			GCloudLog.e("closeVoiceFile wavWriter关闭异常！");
			wavWriter = null;
			onError("I/O exception when close wavWriter");
		}
	}

	@Override
	public boolean stop() {
		boolean result = false;
		// When the AudioRecord is not recording, only the files are closed and false is returned;
		// nothing is renamed or reported.
		if (audioRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			GCloudLog.d("recorder not recording");
			closeVoiceFile();
		} else {
			// Set before anything else so both the recording loop and the timer task's
			// isRecording() check fail from now on.
			state = State.STOPPED;
			GCloudLog.d("set record state to stop thread id:" + Thread.currentThread().getId());
			// Captured before clearTimerTask() zeroes time.
			float recordtime = (float) time;//保存当前时间

			clearTimerTask();

			//防止进入stop()函数后录音线程写入文件但此时wavWriter刚好被写入，这里我们通过锁对象进行了加锁
			synchronized (mRecordingLock) {
				// Duration from the data actually written. Example: 160000 bytes at 16 bytes per
				// ms is 10000 ms, so 10.0 s; this value, not the timer's, goes to onStop.
				float wavtime = (float) wavDataSize / bytesPerMs / 1000;
				GCloudLog.d("record time/wav time:" + recordtime + "/" + wavtime);
				try {
					audioRecorder.stop();
					GCloudLog.d("stop record success");
				} catch (Exception e) {
					GCloudLog.e("Exception occur when stop recorder, 请检查是否开启录音权限或者录音设备是否正常");
					onError("Exception occur when stop recorder, 请检查是否开启录音权限或者录音设备是否正常");
					state = State.ERROR;
					closeVoiceFile();
					return result;
				}

				try {
					if (wavWriter != null) {
						// The RIFF size counts the file minus its first 8 bytes, 44 - 8 + data, so
						// 160000 bytes of data give 160036.
						wavWriter.seek(4); //Write size to RIFF header 修改起始偏移指针至相应值
						wavWriter.writeInt(Integer.reverseBytes(36 + wavDataSize));

						wavWriter.seek(40); //Write size to Subchunk2Size field
						wavWriter.writeInt(Integer.reverseBytes(wavDataSize));
					}
				} catch (IOException e) {
					GCloudLog.e("I/O exception occured while closing output file");
					state = State.ERROR;
					onError("I/O exception when stop record");
					return result;
				} finally {
					// Runs on both the success path and the I/O-error return above.
					closeVoiceFile();
				}

				// The timer value decides whether the recording is too short; this branch deletes
				// the WAV file, reports an error and returns false.
				if (recordtime < minTime) { //如果录音时间少于最小录音时间，删除生成的录音文件并提示错误
					GCloudLog.d("录音时间过短");
					if (!GFileUtils.deleteFile(REC_FILE)) {
						GCloudLog.e("删除wav录音文件失败");
					}
					onError("录音时间过短");
				} else {
					GCloudLog.d("Record WAV PCM data length:" + wavDataSize);
					GCloudLog.d("Record AMR data length:" + amrDataSize);

					//amr数据长度的15倍不足wav数据长度时，开启线程直接读取wav文件重新进行amr编码
					if (amrDataSize * 15 < wavDataSize) {
						GCloudLog.d("wavDataSize is not equal amrDataSize * 10");
						handleAmrReadFailed(wavtime);
					} else {
						long timestamp = System.currentTimeMillis();
						// Both files share one currentTimeMillis() value as their base name, so
						// the next start(), which deletes only the fixed names, leaves them in
						// place.
						String timestamppath = wavFilePath + timestamp;
						String tsrecordfile = timestamppath + REC_EXT;
						String tscompressedfile = timestamppath + COM_EXT;

						GFileUtils.renameFile(COM_FILE, tscompressedfile);
						GFileUtils.renameFile(REC_FILE, tsrecordfile);

						onStop(wavtime, tscompressedfile);
					}
					// True also when the fallback thread will report later through onStop or
					// onError.
					result = true;
				}
			}
		}
		return result;
	}

	private void handleAmrReadFailed(final float wavtime) {
		// Runs on its own thread so stop() returns without waiting. File sizes are read before
		// renaming, both files are renamed whatever the outcome, and the same 15-times check, now
		// on whole file sizes including headers, picks onStop or onError.
		new Thread() {
			@Override
			public void run() {
				super.run();
				GFileUtils.systemWavToAmr(REC_FILE, COM_FILE);

				long recFileSize = GFileUtils.getFileSize(REC_FILE);
				long comFileSize = GFileUtils.getFileSize(COM_FILE);
				GCloudLog.d("Record WAV PCM data length: file --" + recFileSize);
				GCloudLog.d("Record AMR data length:file --" + comFileSize);

				long timestamp = System.currentTimeMillis();
				String timestamppath = wavFilePath + timestamp;
				String tsrecordfile = timestamppath + REC_EXT;
				String tscompressedfile = timestamppath + COM_EXT;

				GFileUtils.renameFile(COM_FILE, tscompressedfile);
				GFileUtils.renameFile(REC_FILE, tsrecordfile);

				//amr文件长度的15倍不小于wav文件长度时视为转换成功，提供给聊天界面播放语音
				if (comFileSize * 15 >= recFileSize) {
					onStop(wavtime, tscompressedfile);
				} else { //失败！
					onError("Wav To Amr changed error,please try again");
				}
			}
		}.start();
	}

	@Override
	public boolean reset() {
		try {
			// Rebuilds the AudioRecord with the parameters and bufferSize stored by initialize(),
			// so initialize() must have run once; success leaves INITIALIZING so the next start()
			// can prepare. Returns false with state ERROR when construction throws.
			currentAmplitude = 0; //重置当前录音的峰值
			// 再次生成 AudioRecorder 对象，进行相关的设置
			if (audioRecorder != null) {
				audioRecorder.release(); //android音频资源是公共资源，必须结束当前操作将上一次音频资源释放掉，不然的话，由于资源被占用，无法录音或者播放录音
			}
			closeVoiceFile();

			audioRecorder = new AudioRecord(recordSource, recordSampleRate, recordChannelConfig, recordFormat, bufferSize);
			//定义一个存储buffer，是按照buffer的大小来创建short数组
			buffer = new short[minBufferSize / 2]; //仅16位录音时可采用
			if (timer != null) {
				// Cancelling ends the old timer thread along with any task still scheduled on it.
				timer.cancel();
			}
			timer = new Timer();
			state = State.INITIALIZING;
			GCloudLog.d("AudioRecord reset success!");
		} catch (Exception e) { //初始化出现异常在这里进行捕获处理
			e.printStackTrace();
			GCloudLog.e("reset failed: can't create AudioRecord, state is " + state);
			state = State.ERROR;
		}
		return state == State.INITIALIZING;
	}

	@Override
	public boolean isRecording() {
		return state == State.RECORDING;
	}

	@Override
	public void setListener(IRecorderListener listener) {
		// Each helper reads this field when its event fires, so a new listener only receives
		// events raised after this call.
		this.listener = listener;
	}
}
