/*
 * Subclasses read these fields in encode(), so setDestinationFile() and init() are called first.
 * The bit rate is used only by subclasses that need it.
 */
package com.galbevel.sdk.gcloud.voice.audio;

/**
 * Encodes a raw PCM file (16-bit little-endian samples) into the destination file.
 */
public abstract class AudioEncoder {
    protected String destFile;
    protected int sampleRate;
    protected int bitRate;
    protected int channelCount;

    public void setDestinationFile(String path) {
        destFile = path;
    }

    public String getDestFile() {
        return destFile;
    }

    public void init(int sampleRate, int bitRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.channelCount = channelCount;
    }

    public abstract void encode(String pcmFilePath);
}
