/*
 * Runs Runnables either on the main thread, by posting to a Handler on the main Looper, or on a
 * newly started HandlerThread that quits after its task. getMain and getSub hand out cached
 * instances, and execute asks the subclass for a fresh Executor on every call.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;

public class GADCThreadHandler {

	private static MainZTHandler mainZTHandler;
	private static SubThreadZTHandler subThreadZTHandler;
	
	public static synchronized GADCThreadHandler getMain(){
		if(mainZTHandler == null){
			mainZTHandler = new MainZTHandler();
		}
		return mainZTHandler;
	}

	/**
	 * Caches only the most recent name: a different name replaces the cached handler, the same
	 * name reuses it.
	 */
	public static synchronized GADCThreadHandler getSub(String threadName){
		if(subThreadZTHandler == null || !subThreadZTHandler.subThreadName.equals(threadName)){
			subThreadZTHandler = new SubThreadZTHandler(threadName);
		}
		return subThreadZTHandler;
	}
	
	/**
	 * On the base class buildExecutor returns null, so execute works only through the subclass
	 * instances.
	 */
	public void execute(Runnable runnable){
		Executor executor = buildExecutor();
		executor.execute(runnable);
	}
	
	public Executor buildExecutor(){
		return null;
	}
	
	static class MainZTHandler extends GADCThreadHandler{

		@Override
		public Executor buildExecutor() {
			return new MainThreadExecutor();
		}
		
		static class MainThreadExecutor implements Executor{
			
			private final Handler mHandler = new Handler(Looper.getMainLooper());

			@Override
			public void execute(Runnable command) {
				mHandler.post(command);
			}
			
		}
		
	}
	
	static class SubThreadZTHandler extends GADCThreadHandler{
		
		private String subThreadName;
		
		public SubThreadZTHandler(String threadName){
			subThreadName = threadName;
		}
		
		@Override
		public Executor buildExecutor() {
			// Each call starts a new thread; it must run before getLooper in the executor, which
			// waits for the started thread's Looper.
			HandlerThread subThread = new HandlerThread(subThreadName);
			subThread.start();
			
			return new SubThreadExecutor(subThread);
		}
		
		class SubThreadExecutor implements Executor{
			
			private HandlerThread mSubThread;
			private Handler mHandler;
			
			public SubThreadExecutor(HandlerThread subThread){
				mSubThread = subThread;
				mHandler = new Handler(mSubThread.getLooper());
			}

			@Override
			public void execute(Runnable command) {
				AutoExitRunnable autoExitRunnable = new AutoExitRunnable(mSubThread, command);
				mHandler.post(autoExitRunnable);
			}
			
		}
		
	}
	
	private class AutoExitRunnable implements Runnable{
		
		private Runnable runnable;
		private HandlerThread subThread;
		
		public AutoExitRunnable(HandlerThread subthread, Runnable runnable){
			this.runnable = runnable;
			this.subThread = subthread;
		}
		
		@Override
		public void run() {
			// The thread quits once the command returns normally.
			runnable.run();
			subThread.quit();
		}
		
	}
	
}
