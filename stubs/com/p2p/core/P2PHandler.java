// Stand-in for the P2P camera SDK's command handler (native in the real SDK): it keeps the listeners and the session, and sends nothing to a device.
package com.p2p.core;

import android.content.Context;

import java.util.Date;

public class P2PHandler {
    private static final P2PHandler instance = new P2PHandler();
    private P2PInterface.IP2P p2pListener;
    private P2PInterface.ISetting settingListener;
    private boolean connected;
    private int avBytesPerSec;

    public static P2PHandler getInstance() {
        return instance;
    }

    public void p2pInit(Context context, P2PInterface.IP2P p2pListener, P2PInterface.ISetting settingListener) {
        this.p2pListener = p2pListener;
        this.settingListener = settingListener;
    }

    public boolean p2pConnect(String userId, int sessionId, int sessionId2, int verifyCode1, int verifyCode2, int customerId) {
        connected = p2pListener != null;
        return connected;
    }

    public void p2pDisconnect() {
        connected = false;
    }

    public String EntryPassword(String password) {
        return password;
    }

    public String HTTPEncrypt(String userId, String deviceId, int length) {
        return userId + ":" + deviceId;
    }

    public Object getAvBytesPerSec() {
        return avBytesPerSec;
    }

    public void openAudioAndStartPlaying(int mode) {
    }

    public void finish() {
    }

    public void setVideoMode(int mode) {
    }

    public void call(String userId, String password, boolean isOutCall, int type, String callId, String ipFlag,
                     String pushMessage, int callMode, String deviceId, int channel) {
    }

    public void playbackConnect(String deviceId, String callId, String password, String fileName, int channel,
                                int a, int b, int c, int d, int e, int f, int g) {
    }

    public void checkPassword(String deviceId, String password, int msgId) {
    }

    public void GetAllarmImage(String deviceId, String password, String fromTime, String toTime) {
    }

    public void getBindAlarmId(String deviceId, String password, int msgId) {
    }

    public void setBindAlarmId(String deviceId, String password, int count, String[] userIds, int msgId) {
    }

    public void getDeviceTime(String deviceId, String password, int msgId) {
    }

    public void setDeviceTime(String deviceId, String password, String time, int msgId) {
    }

    public void setTimeZone(String deviceId, String password, int timeZone, int msgId) {
    }

    public void getDeviceVersion(String deviceId, String password, int msgId) {
    }

    public void getFriendStatus(String[] deviceIds, int msgId) {
    }

    public void getRecordFiles(String deviceId, String password, Date start, Date end, int msgId) {
    }

    public void getWifiList(String deviceId, String password, int msgId) {
    }

    public void setWifi(String deviceId, String password, int encryptType, String ssid, String wifiPassword, int msgId) {
    }

    public void sendCustomCmd(String deviceId, String password, String cmd, int msgId) {
    }

    public void setGPIO1_0(String deviceId, String password, int msgId) {
    }

    public void setDevicePassword(String deviceId, String oldPassword, String newPassword, String userPassword,
                                  String visitorPassword, int msgId) {
    }

    public void setInitPassword(String deviceId, String password, String userPassword, String visitorPassword, int msgId) {
    }

    public void setMotion(String deviceId, String password, int value, int msgId) {
    }

    public void setMotionSens(String deviceId, String password, int value, int msgId) {
    }

    public void setImageReverse(String deviceId, String password, int value, int msgId) {
    }

    public void setVideoVolume(String deviceId, String password, int value, int msgId) {
    }
}
