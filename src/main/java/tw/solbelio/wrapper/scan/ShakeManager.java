/*
 * Runs LAN scans from one shared instance: startShake starts a worker thread that owns the UDP
 * socket, so every listener callback runs on that thread and never on the caller's. The volatile
 * shaking flag is what the caller's thread and the worker use to talk: isShaking reads it and
 * stopShaking clears it. The worker reads port when it sends, so setPort has to come before
 * startShake.
 */
package tw.solbelio.wrapper.scan;

import com.hdl.udpsenderlib.UDPResult;
import com.landalia.device.entity.LocalDevice;
import com.landalia.device.entity.ShakeData;
import com.landalia.device.shake.ShakeListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Scans the LAN for doorbells: broadcasts one ShakeData search packet to the port, then for three
 * seconds hands each answer that ShakeData parses to the listener, and ends with onCompleted.
 */
public class ShakeManager {
    private static final ShakeManager instance = new ShakeManager();
    private static final int SCAN_MS = 3000;
    private int port;
    /**
     * Set by startShake and cleared by stopShaking or by the worker when it ends; the receive loop
     * checks it before each wait.
     */
    private volatile boolean shaking;

    public static ShakeManager getInstance() {
        return instance;
    }

    public ShakeManager setPort(int port) {
        this.port = port;
        return this;
    }

    public boolean isShaking() {
        return shaking;
    }

    public void stopShaking() {
        shaking = false;
    }

    public void startShake(ShakeListener listener) {
        shaking = true;
        new Thread(() -> {
            // onStart runs on the worker thread, before the socket is opened.
            listener.onStart();
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                // With a 200 ms timeout, receive returns often enough for the loop to notice
                // stopShaking or the deadline, so a stop takes effect within about one timeout.
                socket.setSoTimeout(200);
                ShakeData search = new ShakeData();
                search.setCmd(1);
                byte[] packet = ShakeData.toBytes(search);
                socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("255.255.255.255"), port));
                // The three-second window counts from after the search packet is sent.
                long end = System.currentTimeMillis() + SCAN_MS;
                byte[] buffer = new byte[1024];
                while (shaking && System.currentTimeMillis() < end) {
                    // A new packet is built for each receive, because a receive shrinks the
                    // packet's length to the datagram it got.
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    // Copies only the received bytes, because the reused buffer may still hold the
                    // tail of a longer earlier answer.
                    LocalDevice device = ShakeData.parse(new UDPResult(answer.getAddress().getHostAddress(),
                            Arrays.copyOf(answer.getData(), answer.getLength())));
                    if (device != null) {
                        listener.onNext(device);
                    }
                }
                // The flag is cleared before onCompleted, so a listener that asks isShaking sees
                // false.
                shaking = false;
                listener.onCompleted();
            } catch (Exception e) {
                shaking = false;
                listener.onError(e);
            }
        }).start();
    }
}
