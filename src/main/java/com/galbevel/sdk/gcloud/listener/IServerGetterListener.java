/*
 * Receives the server address found, IP and port, or an error.
 */
package com.galbevel.sdk.gcloud.listener;

public interface IServerGetterListener {
    void onSuccess(String ip, int port);

    void onError(String msg);
}
