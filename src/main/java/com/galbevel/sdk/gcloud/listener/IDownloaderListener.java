/*
 * Callbacks for a download: its URL and saved file, or an error.
 */
package com.galbevel.sdk.gcloud.listener;

public interface IDownloaderListener {
    void onSuccess(String url, String file);

    void onFailed(String url, String msg);
}
