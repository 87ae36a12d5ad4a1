/*
 * Carries a message code in mWhat, a response string and a public error code; the one-argument
 * constructor starts the response as an empty string rather than null.
 */
package com.quadania.mobileappsdk.activeplugin;

public class MZTMessage {
    public int mWhat;
    private String mResponseString;
    public int errcode;

    public MZTMessage(int what) {
        this.mWhat = what;
        this.mResponseString = "";
    }

    public MZTMessage(int what, String responseString) {
        this.mWhat = what;
        this.mResponseString = responseString;
    }

    public void setResponse(String responseString) {
        this.mResponseString = responseString;
    }

    public String getResponse() {
        return this.mResponseString;
    }
}
