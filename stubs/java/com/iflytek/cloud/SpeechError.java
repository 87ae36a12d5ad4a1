/*
 * Stand-in for the iFlytek speech SDK (MSC, an outside download that no registry serves): only the
 * members GIflytekConverter calls. An error code with its description.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
