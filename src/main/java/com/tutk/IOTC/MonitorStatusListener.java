package com.tutk.IOTC;

/**
 * Reports from a monitor view's hardware decoder.
 */
public interface MonitorStatusListener {
    void getFrameSizeFromHWCodec(Camera camera, int avChannel, int videoWidth, int videoHeight);

    void getHWUnavailable(Camera camera, int avChannel);
}
