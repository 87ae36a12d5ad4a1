/*
 * Stand-in for the iFlytek speech SDK (MSC, an outside download that no registry serves): only the
 * members GIflytekConverter calls. One result as JSON: {"sn":..,"ls":..,"ws":[{"cw":[{"w":"..."}]}]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
