package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Frames of a shown channel: decoded bitmaps, frames for a MediaCodec decoder, and flow statistics.
 */
public interface ReceiveFrameListener {
    void receiveFrameData(Camera camera, int avChannel, Bitmap frameData);

    int receiveFrameDataForMediaCodec(Camera camera, int avChannel, AVFrame avFrame);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount, long timeStamp);
}
