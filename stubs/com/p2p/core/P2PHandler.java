// Stand-in for the P2P camera SDK's command handler (native in the real SDK): it sends each command to the simulated doorbell of its device id (standin.device.DeviceRegistry) and answers, on its own thread, through the listeners the app registered, from the doorbell's state; no media is streamed.
package com.p2p.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.device.DeviceRegistry;
import standin.device.SimulatedDoorbell;

public class P2PHandler {
    /** ACK codes of the SDK: done, wrong password, device offline. */
    private static final int ACK_SUCCESS = 9997;
    private static final int ACK_PWD_ERROR = 9999;
    private static final int ACK_DEVICE_OFFLINE = 9995;
    private static final P2PHandler instance = new P2PHandler();
    private final ExecutorService device = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "p2p-standin");
        thread.setDaemon(true);
        return thread;
    });
    private P2PInterface.IP2P p2pListener;
    private P2PInterface.ISetting settingListener;
    private boolean connected;
    /** What the open stream shows: 1 live, 2 a recording; 0 none. */
    private int playing;
    private int avBytesPerSec;

    public static P2PHandler getInstance() {
        return instance;
    }

    public void p2pInit(Context context, P2PInterface.IP2P p2pListener, P2PInterface.ISetting settingListener) {
        this.p2pListener = p2pListener;
        this.settingListener = settingListener;
    }

    /** Connects the account's P2P session; the service's authorisation notice follows. */
    public boolean p2pConnect(String userId, int sessionId, int sessionId2, int verifyCode1, int verifyCode2, int customerId) {
        connected = p2pListener != null;
        if (connected) {
            answer(() -> settingListener.vRetAuthManageMsgNotify(System.currentTimeMillis(), (byte) 0, userId.getBytes(), 0));
        }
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
        playing = mode;
    }

    /** Hangs up the stream; the SDK reports the hang-up. */
    public void finish() {
        playing = 0;
        avBytesPerSec = 0;
        answer(() -> p2pListener.vReject("", 0, 0, 0));
    }

    public void setVideoMode(int mode) {
    }

    /** The player shows the stream: a live view reports its first frame, a recording its playing state. */
    void onPlayerStarted() {
        avBytesPerSec = 1024;
        if (playing == 1) {
            answer(() -> p2pListener.vRetPostFromeNative(10, 0, 0, 0, ""));
        } else if (playing == 2) {
            answer(() -> p2pListener.vRetPlayBackStatus(2));
        }
    }

    /** Opens a live view: the doorbell accepts (its picture size follows) or rejects with a reason code + 8000. */
    public void call(String userId, String password, boolean isOutCall, int type, String callId, String ipFlag,
                     String pushMessage, int callMode, String deviceId, int channel) {
        openStream(deviceId, password);
    }

    public void playbackConnect(String deviceId, String callId, String password, String fileName, int channel,
                                int a, int b, int c, int d, int e, int f, int g) {
        openStream(deviceId, password);
    }

    private void openStream(String deviceId, String password) {
        answer(() -> {
            SimulatedDoorbell doorbell = DeviceRegistry.findDoorbell(deviceId);
            if (doorbell == null || !doorbell.online) {
                p2pListener.vReject(deviceId, 6, 0, 0);
            } else if (!doorbell.acceptsPassword(password)) {
                p2pListener.vReject(deviceId, 0, 0, 0);
            } else {
                doorbell.streamsOpened++;
                p2pListener.vRetPlaySize(1280, 720, false);
                p2pListener.vAccept(1, 0);
                p2pListener.vConnectReady();
            }
        });
    }

    public void checkPassword(String deviceId, String password, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            settingListener.ACK_vRetCheckDevicePassword(msgId, ACK_SUCCESS, deviceId);
            // The check also reads the doorbell's settings, as the SDK reports them after it.
            settingListener.vRetGetTimeZone(doorbell.timeZone);
            settingListener.vRetGetMotionResult(Integer.parseInt(deviceId), doorbell.motion);
        }, code -> settingListener.ACK_vRetCheckDevicePassword(msgId, code, deviceId));
    }

    /** Writes the doorbell's alarm picture to the given local path. */
    public void GetAllarmImage(String deviceId, String password, String fromTime, String toTime) {
        withDoorbell(deviceId, password, doorbell -> {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(toTime)) {
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
                settingListener.vRetGetAllarmImage(0, toTime, 0);
            } catch (java.io.IOException e) {
                settingListener.vRetGetAllarmImage(1, toTime, 1);
            }
        }, code -> settingListener.vRetGetAllarmImage(code, toTime, code));
    }

    public void getBindAlarmId(String deviceId, String password, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            settingListener.ACK_vRetGetAlarmBindId(msgId, ACK_SUCCESS);
            settingListener.vRetBindAlarmIdResult(Integer.parseInt(deviceId), 1, doorbell.maxAlarmReceivers,
                    doorbell.alarmReceivers.toArray(new String[0]));
        }, code -> settingListener.ACK_vRetGetAlarmBindId(msgId, code));
    }

    public void setBindAlarmId(String deviceId, String password, int count, String[] userIds, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            doorbell.alarmReceivers.clear();
            doorbell.alarmReceivers.addAll(Arrays.asList(userIds).subList(0, Math.min(count, userIds.length)));
            settingListener.ACK_vRetSetAlarmBindId(msgId, deviceId, ACK_SUCCESS);
            settingListener.vRetBindAlarmIdResult(Integer.parseInt(deviceId), 0, doorbell.maxAlarmReceivers,
                    doorbell.alarmReceivers.toArray(new String[0]));
        }, code -> settingListener.ACK_vRetSetAlarmBindId(msgId, deviceId, code));
    }

    public void getDeviceTime(String deviceId, String password, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            settingListener.ACK_vRetGetDeviceTime(msgId, ACK_SUCCESS);
            settingListener.vRetGetDeviceTimeResult(doorbell.time());
        }, code -> settingListener.ACK_vRetGetDeviceTime(msgId, code));
    }

    public void setDeviceTime(String deviceId, String password, String time, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            boolean set = doorbell.setTime(time);
            settingListener.ACK_vRetSetDeviceTime(msgId, ACK_SUCCESS);
            settingListener.vRetSetDeviceTimeResult(set ? 0 : 1);
        }, code -> settingListener.ACK_vRetSetDeviceTime(msgId, code));
    }

    public void setTimeZone(String deviceId, String password, int timeZone, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            doorbell.setTimeZone(timeZone);
            settingListener.ACK_vRetSetTimeZone(msgId, ACK_SUCCESS);
            settingListener.vRetSetTimeZone(0);
        }, code -> settingListener.ACK_vRetSetTimeZone(msgId, code));
    }

    public void getDeviceVersion(String deviceId, String password, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            String[] parts = doorbell.version.split("\\.");
            settingListener.vRetGetDeviceVersion(1, doorbell.version, Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(deviceId));
        }, code -> settingListener.ACK_vRetGetDeviceVersion(msgId, code, 0));
    }

    /** Online state of each device id: 1 when a registered doorbell is online, else 0. */
    public void getFriendStatus(String[] deviceIds, int msgId) {
        answer(() -> {
            int[] online = new int[deviceIds.length];
            for (int i = 0; i < deviceIds.length; i++) {
                SimulatedDoorbell doorbell = DeviceRegistry.findDoorbell(deviceIds[i]);
                online[i] = doorbell != null && doorbell.online ? 1 : 0;
            }
            int[] none = new int[deviceIds.length];
            settingListener.vRetGetIndexFriendStatus(deviceIds.length, deviceIds, online, online, none, none, none,
                    (byte) 1, new long[deviceIds.length], new int[deviceIds.length][], new int[deviceIds.length][],
                    none, new short[deviceIds.length]);
        });
    }

    public void getRecordFiles(String deviceId, String password, Date start, Date end, int msgId) {
        withDoorbell(deviceId, password,
                doorbell -> {
                    String[] names = doorbell.recordFiles(start, end);
                    settingListener.vRetGetRecordFiles(names, (byte) 1, (byte) 0);
                },
                code -> settingListener.ACK_vRetGetRecordFileList(msgId, code));
    }

    /** Result 1 with the access points it sees; the joined one's index is the current id. */
    public void getWifiList(String deviceId, String password, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            List<String> names = new ArrayList<>(doorbell.accessPoints.keySet());
            int[] strengths = new int[names.size()];
            int[] modes = new int[names.size()];
            int index = 0;
            for (Map.Entry<String, Integer> ap : doorbell.accessPoints.entrySet()) {
                strengths[index] = ap.getValue();
                modes[index++] = 2;
            }
            settingListener.vRetWifiResult(1, names.indexOf(doorbell.wifiSsid), names.size(), modes, strengths,
                    names.toArray(new String[0]));
        }, code -> settingListener.ACK_vRetGetWifiList(msgId, code));
    }

    /** The doorbell joins the network: result 0 with its list. */
    public void setWifi(String deviceId, String password, int encryptType, String ssid, String wifiPassword, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            doorbell.wifiSsid = ssid;
            doorbell.wifiPassword = wifiPassword;
            List<String> names = new ArrayList<>(doorbell.accessPoints.keySet());
            settingListener.vRetWifiResult(0, names.indexOf(ssid), names.size(), new int[names.size()], new int[names.size()],
                    names.toArray(new String[0]));
        }, code -> settingListener.ACK_vRetSetWifi(msgId, code));
    }

    /** A custom command gets its ACK. */
    public void sendCustomCmd(String deviceId, String password, String cmd, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            settingListener.ACK_vRetCustomCmd(msgId, ACK_SUCCESS);
        }, code -> settingListener.ACK_vRetCustomCmd(msgId, code));
    }

    /** GPIO 1 pulses the extension lock open. */
    public void setGPIO1_0(String deviceId, String password, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            doorbell.extensionUnlocks++;
            settingListener.ACK_OpenDoor(Integer.parseInt(deviceId), ACK_SUCCESS);
        }, code -> settingListener.ACK_OpenDoor(Integer.parseInt(deviceId), code));
    }

    /** Takes the new password when the old one is the doorbell's; result 0, else the wrong-password code. */
    public void setDevicePassword(String deviceId, String oldPassword, String newPassword, String userPassword,
                                  String visitorPassword, int msgId) {
        withDoorbell(deviceId, oldPassword, doorbell -> {
            doorbell.password = newPassword;
            settingListener.ACK_vRetSetDevicePassword(msgId, ACK_SUCCESS);
            settingListener.vRetSetDevicePasswordResult(0);
        }, code -> settingListener.vRetSetDevicePasswordResult(code));
    }

    /** A doorbell still on its initial password takes the first one it is given; result 0, or 0x2B when it is the one it already has. */
    public void setInitPassword(String deviceId, String password, String userPassword, String visitorPassword, int msgId) {
        answer(() -> {
            SimulatedDoorbell doorbell = DeviceRegistry.findDoorbell(deviceId);
            if (doorbell == null || !doorbell.online) {
                settingListener.vRetSetInitPasswordResult(ACK_DEVICE_OFFLINE);
            } else if (doorbell.acceptsPassword(SimulatedDoorbell.INITIAL_PASSWORD)) {
                doorbell.password = password;
                settingListener.vRetSetInitPasswordResult(0);
            } else {
                settingListener.vRetSetInitPasswordResult(doorbell.acceptsPassword(password) ? 0x2B : ACK_PWD_ERROR);
            }
        });
    }

    public void setMotion(String deviceId, String password, int value, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            doorbell.motion = value;
            settingListener.ACK_vRetSetNpcSettingsMotion(msgId, deviceId, ACK_SUCCESS);
            settingListener.vRetSetMotionResult(Integer.parseInt(deviceId), 0);
        }, code -> settingListener.ACK_vRetSetNpcSettingsMotion(msgId, deviceId, code));
    }

    public void setMotionSens(String deviceId, String password, int value, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            doorbell.motionSensitivity = value;
            settingListener.ACK_vRetSetNpcSettingsMotionSens(msgId, deviceId, ACK_SUCCESS);
            settingListener.vRetSetMotionSensResult(0);
        }, code -> settingListener.ACK_vRetSetNpcSettingsMotionSens(msgId, deviceId, code));
    }

    public void setImageReverse(String deviceId, String password, int value, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            doorbell.imageReverse = value;
            settingListener.ACK_vRetSetImageReverse(msgId, ACK_SUCCESS);
            settingListener.vRetSetImageReverse(0);
        }, code -> settingListener.ACK_vRetSetImageReverse(msgId, code));
    }

    public void setVideoVolume(String deviceId, String password, int value, int msgId) {
        withDoorbell(deviceId, password, doorbell -> {
            doorbell.videoVolume = value;
            settingListener.ACK_vRetSetNpcSettingsVideoVolume(msgId, ACK_SUCCESS);
            settingListener.vRetSetVolumeResult(0);
        }, code -> settingListener.ACK_vRetSetNpcSettingsVideoVolume(msgId, code));
    }

    private interface DoorbellAnswer {
        void answer(SimulatedDoorbell doorbell);
    }

    private interface Refusal {
        void refuse(int code);
    }

    /** Runs the doorbell's answer when it is registered, online and the password is its own; else the refusal with its ACK code. */
    private void withDoorbell(String deviceId, String password, DoorbellAnswer answer, Refusal refusal) {
        answer(() -> {
            SimulatedDoorbell doorbell = DeviceRegistry.findDoorbell(deviceId);
            if (doorbell == null || !doorbell.online) {
                refusal.refuse(ACK_DEVICE_OFFLINE);
            } else if (!doorbell.acceptsPassword(password)) {
                refusal.refuse(ACK_PWD_ERROR);
            } else {
                synchronized (doorbell) {
                    answer.answer(doorbell);
                }
            }
        });
    }

    /** Answers come on the SDK's own thread, after the command call has returned, and only with listeners registered. */
    private void answer(Runnable callback) {
        if (p2pListener == null || settingListener == null) {
            return;
        }
        device.execute(callback);
    }
}
