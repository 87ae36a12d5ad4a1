/*
 * Reports an upload: the local file and its URL, or an error.
 */
package com.galbevel.sdk.gcloud.listener;

public interface IUploaderListener {
    void onSuccess(String file, String url);

    void onFailed(String file, String msg);
}
