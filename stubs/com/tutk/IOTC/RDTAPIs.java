// Stand-in for the TUTK RDT native library: a channel carries the app's frames to the simulated gate controller of its session and its answers back.
package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.device.SimulatedGateController;

public class RDTAPIs {
    public static final int RDT_ER_TIMEOUT = -10007;
    public static final int RDT_ER_INVALID_RDT_ID = -10008;
    private static int nextChannelId = 0;
    private static final Map<Integer, SimulatedGateController> channels = new ConcurrentHashMap<>();

    public static int RDT_Initialize() {
        return 0;
    }

    /**
     * Channel and timeout are ignored and creation succeeds at once, unlike the library, which
     * waits for the device's side.
     */
    public static synchronized int RDT_Create(int sessionId, int timeoutMs, int channel) {
        SimulatedGateController controller = IOTCAPIs.sessions.get(sessionId);
        if (controller == null) {
            return IOTCAPIs.IOTC_ER_INVALID_SID;
        }
        channels.put(nextChannelId, controller);
        return nextChannelId++;
    }

    /**
     * Both queues always read empty here, unlike the library, which reports bytes still queued.
     */
    public static void RDT_Status_Check(int rdtId, St_RDT_Status status) {
        status.BufSizeInRecvQueue = 0;
        status.BufSizeInSendQueue = 0;
    }

    public static int RDT_Write(int rdtId, byte[] buf, int length) {
        SimulatedGateController controller = channels.get(rdtId);
        if (controller == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        controller.receive(java.util.Arrays.copyOf(buf, length));
        return length;
    }

    public static int RDT_Read(int rdtId, byte[] buf, int maxLength, int timeoutMs) {
        SimulatedGateController controller = channels.get(rdtId);
        if (controller == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        try {
            byte[] answer = controller.nextAnswer(timeoutMs);
            if (answer == null) {
                return RDT_ER_TIMEOUT;
            }
            int n = Math.min(answer.length, maxLength);
            System.arraycopy(answer, 0, buf, 0, n);
            return n;
        } catch (InterruptedException e) {
            return RDT_ER_TIMEOUT;
        }
    }

    public static int RDT_Abort(int rdtId) {
        channels.remove(rdtId);
        return 0;
    }
}
