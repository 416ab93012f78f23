// Stand-in for the TUTK IOTC native library: sessions reach the simulated gate controllers registered in standin.device.DeviceRegistry, and a LAN search lists those on the phone's Wi-Fi.
package com.tutk.IOTC;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;

public class IOTCAPIs {
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;
    /** How long the servers take to answer that no device of a UID is listening: an attempt to a UID no simulated device has waits this long before it fails. */
    static final int OFFLINE_ANSWER_MS = 1000;
    private static int nextSessionId = 0;
    static final Map<Integer, SimulatedGateController> sessions = new ConcurrentHashMap<>();

    public interface OnLineResultCBListener {
        void onLineResultCB(int result, byte[] userData);
    }

    private OnLineResultCBListener onLineResultCBListener;

    public void setOnLineResultCBListener(OnLineResultCBListener listener) {
        this.onLineResultCBListener = listener;
    }

    public static int IOTC_Initialize2(int udpPort) {
        return 0;
    }

    public static synchronized int IOTC_Get_SessionID() {
        return nextSessionId++;
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sessionId) {
        SimulatedGateController controller = DeviceRegistry.find(uid);
        if (controller == null) {
            awaitOfflineAnswer();
            return IOTC_ER_DEVICE_OFFLINE;
        }
        sessions.put(sessionId, controller);
        return sessionId;
    }

    public static int IOTC_Session_Check(int sessionId, St_SInfo info) {
        SimulatedGateController controller = sessions.get(sessionId);
        if (controller == null) {
            return IOTC_ER_INVALID_SID;
        }
        info.Mode = 2;
        info.RemoteIP = controller.ip;
        info.UID = controller.uid;
        return 0;
    }

    public static int IOTC_Connect_Stop_BySID(int sessionId) {
        return 0;
    }

    public static void IOTC_Session_Close(int sessionId) {
        sessions.remove(sessionId);
    }

    /** Returns at once; the given object's listener hears from a thread of its own: 0 when the UID is registered, else IOTC_ER_DEVICE_OFFLINE once the servers have answered. */
    public static void IOTC_Check_Device_On_Line(String uid, int timeoutMs, byte[] userData, IOTCAPIs callbackObject) {
        Thread check = new Thread(() -> {
            int result = 0;
            if (DeviceRegistry.find(uid) == null) {
                awaitOfflineAnswer();
                result = IOTC_ER_DEVICE_OFFLINE;
            }
            if (callbackObject.onLineResultCBListener != null) {
                callbackObject.onLineResultCBListener.onLineResultCB(result, userData);
            }
        }, "IOTC online check " + uid);
        check.setDaemon(true);
        check.start();
    }

    private static void awaitOfflineAnswer() {
        try {
            Thread.sleep(OFFLINE_ANSWER_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The devices on the phone's network answer: on the network that a device offers of its own, that device alone; it listens for the whole timeout, as the library does. */
    public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] count, int timeoutMs) {
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<SimulatedGateController> found = DeviceRegistry.all();
        WifiInfo wifi = ((WifiManager) ActivityThread.currentApplication().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String phoneSsid = wifi == null || wifi.getSSID() == null ? "" : wifi.getSSID().replace("\"", "");
        if (found.stream().anyMatch(device -> phoneSsid.equals(device.ownAccessPoint))) {
            found.removeIf(device -> !phoneSsid.equals(device.ownAccessPoint));
        }
        int size = Math.min(found.size(), count.length);
        st_LanSearchInfo2[] infos = new st_LanSearchInfo2[size];
        for (int i = 0; i < size; i++) {
            SimulatedGateController controller = found.get(i);
            infos[i] = new st_LanSearchInfo2();
            infos[i].UID = controller.uid.getBytes(StandardCharsets.UTF_8);
            infos[i].IP = controller.ip.getBytes(StandardCharsets.UTF_8);
            infos[i].DeviceName = controller.model.getBytes(StandardCharsets.UTF_8);
        }
        return infos;
    }
}
