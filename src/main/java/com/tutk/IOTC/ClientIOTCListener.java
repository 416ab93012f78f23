package com.tutk.IOTC;

/**
 * Connection and IO control callbacks of a Camera. Channel and session states: 2 connected,
 * 3 disconnected, 4 unknown device, 5 wrong password, 6 timeout, 8 connect failed.
 */
public interface ClientIOTCListener {
    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

    void receiveChannelInfo(Camera camera, int avChannel, int status);

    void receiveSessionInfo(Camera camera, int status);

    void onTwoWayHandShakingStatus(int status, int reason) throws InterruptedException;
}
