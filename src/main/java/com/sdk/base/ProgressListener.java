package com.sdk.base;

/**
 * Hears a transfer's progress: total and current bytes, and true at its start and end. Returning false cancels
 * the transfer.
 */
public interface ProgressListener {
	boolean onProgress(long total, long current, boolean flag);
}
