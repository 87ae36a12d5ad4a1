/*
 * Builds one shared executor of daemon threads, numbered from 1, fed by an unbounded queue.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传用的后台线程池：线程数为 CPU 数加一，空闲 30 秒后退出
 */
public class GADCThreadPool {

    /**
     * With four cores this is five; core and maximum sizes are equal, so the pool size stays
     * fixed.
     */
    private static final int POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GADCThreadPool #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
        // Without this the core threads would never end; with it an idle pool shrinks to no
        // threads after 30 seconds.
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }
}
