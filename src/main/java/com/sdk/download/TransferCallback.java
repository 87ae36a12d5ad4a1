package com.sdk.download;

import com.sdk.base.ProgressListener;

/**
 * The callback a download is given; FileDownloader reports to it as a ProgressListener.
 */
public interface TransferCallback extends ProgressListener {
}
