// Stand-in for the TUTK AV client camera: it connects to the simulated device of its UID in standin.device.DeviceRegistry and carries UART IO controls to its controller and the replies back, and lists and sets the device's Wi-Fi; a simulated camera answers the other IO controls it knows, and a shown stream gets one blank frame of its size from the camera's own receiving thread, after startShow has returned and until stopShow; no video is decoded.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.device.DeviceRegistry;
import standin.device.SimulatedCamera;
import standin.device.SimulatedGateController;

public class Camera {
    public static final int IOTYPE_USER_IPCAM_UARTDATATRANFER_REQ = 1824;
    public static final int IOTYPE_USER_IPCAM_UARTDATATRANFER_RESP = 1825;
    private static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 832;
    private static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 833;
    private static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 834;
    private static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 835;
    private static final int CONNECTION_STATE_CONNECTED = 2;
    private static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    private static final int CONNECTION_STATE_CONNECT_FAILED = 8;
    /** How much longer than the servers a device takes to answer a login. */
    private static final int DEVICE_ANSWER_MS = 300;

    public Map<Integer, Boolean> mListeningMap = new ConcurrentHashMap<>();
    public Map<Integer, Boolean> mRecordingMap = new ConcurrentHashMap<>();
    private final String uid;
    private volatile SimulatedGateController controller;
    private final Set<Integer> channels = ConcurrentHashMap.newKeySet();
    /** Channels whose stream is shown, from startShow until stopShow. */
    private final Set<Integer> shown = ConcurrentHashMap.newKeySet();
    private final List<ClientIOTCListener> ioListeners = new CopyOnWriteArrayList<>();
    private final List<ReceiveFrameListener> frameListeners = new CopyOnWriteArrayList<>();
    /** Hands the frames of a shown stream on to the frame listeners, as the SDK's receiving thread does. */
    private final ExecutorService receiving = Executors.newSingleThreadExecutor();
    private CameraListener cameraListener;

    public Camera(String uid) {
        this.uid = uid;
    }

    public Camera(Context context, String uid) {
        this(uid);
    }

    /**
     * Reports the channel's state to the listeners: connected when the UID is registered and the password is its PIN as "tu<PIN>tk", wrong password for another, else failed.
     * The device itself answers the login, reached after the servers have told where it is, so its answer comes later than theirs to an online check.
     */
    public boolean connect(int avChannel, String account, String password) {
        try {
            Thread.sleep(DEVICE_ANSWER_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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

    /**
     * A UART transfer reaches the device's controller and its reply line comes back; a Wi-Fi list
     * request gets the controller's access points (count, then 32-byte SSID, mode, enctype, signal,
     * status 1 for the joined one); a Wi-Fi set (32-byte SSID, 32-byte password) is stored on the
     * controller. A simulated camera answers the other types it knows; the rest get no reply.
     */
    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        SimulatedGateController device = controller;
        if (device == null || !isConnected(avChannel)) {
            return;
        }
        int replyType;
        byte[] reply;
        SimulatedCamera.Reply answer;
        if (type == IOTYPE_USER_IPCAM_UARTDATATRANFER_REQ) {
            replyType = IOTYPE_USER_IPCAM_UARTDATATRANFER_RESP;
            reply = (device.uart(new String(data, StandardCharsets.UTF_8)) + "\r\n").getBytes(StandardCharsets.UTF_8);
        } else if (type == IOTYPE_USER_IPCAM_LISTWIFIAP_REQ) {
            replyType = IOTYPE_USER_IPCAM_LISTWIFIAP_RESP;
            Map<String, String> aps = new LinkedHashMap<>(device.accessPoints);
            ByteBuffer list = ByteBuffer.allocate(4 + 36 * aps.size()).order(ByteOrder.LITTLE_ENDIAN);
            list.putInt(aps.size());
            for (Map.Entry<String, String> ap : aps.entrySet()) {
                list.put(Arrays.copyOf(ap.getKey().getBytes(StandardCharsets.US_ASCII), 32));
                boolean open = ap.getValue().equalsIgnoreCase("OPEN");
                list.put((byte) 1).put((byte) (open ? 1 : 6)).put((byte) 90).put((byte) (ap.getKey().equals(device.wifiSsid) ? 1 : 0));
            }
            reply = list.array();
        } else if (type == IOTYPE_USER_IPCAM_SETWIFI_REQ && data.length >= 64) {
            replyType = IOTYPE_USER_IPCAM_SETWIFI_RESP;
            device.wifiSsid = field(data, 0);
            device.wifiPassword = field(data, 32);
            reply = new byte[4];
        } else if (device instanceof SimulatedCamera && (answer = ((SimulatedCamera) device).ioCtrl(type, data)) != null) {
            replyType = answer.type;
            reply = answer.data;
        } else {
            return;
        }
        for (ClientIOTCListener listener : ioListeners) {
            listener.receiveIOCtrlData(this, avChannel, replyType, reply);
        }
    }

    private static String field(byte[] data, int offset) {
        int end = offset;
        while (end < offset + 32 && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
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

    /** The receiving thread hands the shown stream's frames on, after this call has returned. */
    public void startShow(int avChannel, boolean isIPCam, boolean softwareDecode) {
        shown.add(avChannel);
        receiving.execute(() -> sendFrames(avChannel));
    }

    /** The frame listeners get one report of the flow with this client online and, from a simulated camera, one blank frame of its size. */
    private synchronized void sendFrames(int avChannel) {
        if (!isConnected(avChannel) || !shown.contains(avChannel)) {
            return;
        }
        SimulatedGateController device = controller;
        for (ReceiveFrameListener listener : frameListeners) {
            listener.receiveFrameInfo(this, avChannel, 0, 0, 1, 0, 0, System.currentTimeMillis());
            if (device instanceof SimulatedCamera) {
                SimulatedCamera camera = (SimulatedCamera) device;
                listener.receiveFrameData(this, avChannel, Bitmap.createBitmap(camera.frameWidth, camera.frameHeight, Bitmap.Config.ARGB_8888));
                camera.framesSent++;
            }
        }
    }

    /** No frame of the channel is handed on once this has returned: a hand-off under way ends first. */
    public synchronized void stopShow(int avChannel) {
        shown.remove(avChannel);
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
