package com.tutk.IOTC;

/**
 * One received video frame with the picture size it decodes to.
 */
public class AVFrame {
    private final int videoWidth;
    private final int videoHeight;

    public AVFrame(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
