package com.sdk.download;

/**
 * The callback FileDownloader.download reports to; it reads the progress through ProgressListener.
 */
public interface TransferCallback {
}
