/*
 * Stand-in for the iFlytek speech SDK (MSC, an outside download that no registry serves): only the
 * members GIflytekConverter calls. The parameter names of the recognizer.
 */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
    public static final String LANGUAGE = "language";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String SAMPLE_RATE = "sample_rate";
}
