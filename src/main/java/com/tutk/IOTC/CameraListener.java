package com.tutk.IOTC;

/**
 * Camera events that are not tied to the stream, such as a finished snapshot.
 */
public interface CameraListener {
    void OnSnapshotComplete(int avChannel);
}
