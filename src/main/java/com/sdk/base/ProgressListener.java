package com.sdk.base;

/**
 * Progress of a transfer; returning false cancels it.
 */
public interface ProgressListener {
    boolean onProgress(long total, long current, boolean flag);
}
