package com.galbevel.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The voice SDK's worker threads: a fixed pool that destroy() shuts down. */
public class GThreadPool {
    private final ExecutorService executor;

    public GThreadPool(int nThreads) {
        executor = Executors.newFixedThreadPool(nThreads);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void destroy() {
        executor.shutdownNow();
    }
}
