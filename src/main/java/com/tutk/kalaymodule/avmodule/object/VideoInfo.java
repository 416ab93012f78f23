/*
 * Is an immutable value: every field is public and final and is set only once, by the constructor.
 */
package com.tutk.kalaymodule.avmodule.object;

/**
 * Stream details DisplayMonitor reports for a shown channel.
 */
public class VideoInfo {
    public final int videoWidth;
    public final int videoHeight;
    public final int frameRate;
    public final int bitRate;
    public final int onlineNum;
    public final long periodTime;

    /**
     * Takes its arguments in field order and checks none of them, so zero or negative values are
     * stored exactly as given.
     */
    public VideoInfo(int videoWidth, int videoHeight, int frameRate, int bitRate, int onlineNum, long periodTime) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.onlineNum = onlineNum;
        this.periodTime = periodTime;
    }
}
