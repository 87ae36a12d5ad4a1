/*
 * Stand-in for the iFlytek speech SDK (MSC, an outside download that no registry serves): only the
 * members GIflytekConverter calls. Told when a recognizer is ready.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
