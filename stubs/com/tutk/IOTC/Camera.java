// Stand-in for the TUTK AV client camera: it connects to the simulated device of its UID in standin.device.DeviceRegistry and carries UART IO controls to its controller and the replies back; no video is received or rendered.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;

public class Camera {
    public static final int IOTYPE_USER_IPCAM_UARTDATATRANFER_REQ = 1824;
    public static final int IOTYPE_USER_IPCAM_UARTDATATRANFER_RESP = 1825;
    private static final int CONNECTION_STATE_CONNECTED = 2;
    private static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    private static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    public Map<Integer, Boolean> mListeningMap = new ConcurrentHashMap<>();
    public Map<Integer, Boolean> mRecordingMap = new ConcurrentHashMap<>();
    private final String uid;
    private volatile SimulatedGateController controller;
    private final Set<Integer> channels = ConcurrentHashMap.newKeySet();
    private final List<ClientIOTCListener> ioListeners = new CopyOnWriteArrayList<>();
    private final List<ReceiveFrameListener> frameListeners = new CopyOnWriteArrayList<>();
    private CameraListener cameraListener;

    public Camera(String uid) {
        this.uid = uid;
    }

    public Camera(Context context, String uid) {
        this(uid);
    }

    /** Reports the channel's state to the listeners: connected when the UID is registered and the password is its PIN as "tu<PIN>tk", wrong password for another, else failed. */
    public boolean connect(int avChannel, String account, String password) {
        SimulatedGateController found = DeviceRegistry.find(uid);
        boolean pinMatches = found != null && password.equals("tu" + found.getPin() + "tk");
        if (pinMatches) {
            controller = found;
            channels.add(avChannel);
        }
        for (ClientIOTCListener listener : ioListeners) {
            listener.receiveChannelInfo(this, avChannel, pinMatches ? CONNECTION_STATE_CONNECTED : found != null ? CONNECTION_STATE_WRONG_PASSWORD : CONNECTION_STATE_CONNECT_FAILED);
        }
        return true;
    }

    public void disconnect() {
        channels.clear();
        controller = null;
    }

    public void disconnect(int avChannel) {
        channels.remove(avChannel);
    }

    public boolean isConnected(int avChannel) {
        return channels.contains(avChannel);
    }

    public int getSessionMode() {
        return 2;
    }

    /** A UART transfer reaches the device's controller and its reply line comes back; other types get no reply. */
    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        SimulatedGateController device = controller;
        if (device == null || !isConnected(avChannel) || type != IOTYPE_USER_IPCAM_UARTDATATRANFER_REQ) {
            return;
        }
        byte[] reply = (device.uart(new String(data, StandardCharsets.UTF_8)) + "\r\n").getBytes(StandardCharsets.UTF_8);
        for (ClientIOTCListener listener : ioListeners) {
            listener.receiveIOCtrlData(this, avChannel, IOTYPE_USER_IPCAM_UARTDATATRANFER_RESP, reply);
        }
    }

    public void registerClientIOTCListener(ClientIOTCListener listener) {
        if (!ioListeners.contains(listener)) {
            ioListeners.add(listener);
        }
    }

    public void unregisterClientIOTCListener(ClientIOTCListener listener) {
        ioListeners.remove(listener);
    }

    public void registerFrameListener(ReceiveFrameListener listener) {
        if (!frameListeners.contains(listener)) {
            frameListeners.add(listener);
        }
    }

    public void unregisterFrameListener(ReceiveFrameListener listener) {
        frameListeners.remove(listener);
    }

    public void SetCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    /** No frames come: the frame listeners get one report of the flow with this client online. */
    public void startShow(int avChannel, boolean isIPCam, boolean softwareDecode) {
        if (!isConnected(avChannel)) {
            return;
        }
        for (ReceiveFrameListener listener : frameListeners) {
            listener.receiveFrameInfo(this, avChannel, 0, 0, 1, 0, 0, System.currentTimeMillis());
        }
    }

    public void stopShow(int avChannel) {
    }

    public void startListening(int avChannel, boolean listen) {
        mListeningMap.put(avChannel, listen);
    }

    public void stopListening(int avChannel) {
        mListeningMap.put(avChannel, false);
    }

    public boolean startRecording(Context context, int avChannel, String path, boolean withAudio) {
        return false;
    }

    public void stopRecording(int avChannel) {
        mRecordingMap.put(avChannel, false);
    }

    public Bitmap getLastFrame(int avChannel) {
        return null;
    }

    public int getVideoCodecId(int avChannel) {
        return 0;
    }

    /** No frame to save: the snapshot never completes. */
    public void Snapshot(Context context, int avChannel, String path) {
    }
}
