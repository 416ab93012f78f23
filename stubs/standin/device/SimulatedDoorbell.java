// Stand-in for a P2P (GWell) doorbell: it keeps its password, clock and time zone, motion detection, Wi-Fi, alarm receivers, records and its extension lock; com.p2p.core.P2PHandler reaches it by device id. On the wired network it answers the LAN search's UDP broadcast.
package standin.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SimulatedDoorbell {
    /** The password a doorbell has before one is set. */
    public static final String INITIAL_PASSWORD = "cj/6ej0454s/6";

    public final String deviceId;
    /** The password as the app sends it: its PIN as "tu<PIN>tk", or the initial one. */
    public String password = INITIAL_PASSWORD;
    public boolean online = true;
    public String version = "13.1.0.2";
    /** The doorbell's clock runs this far from the true time until it is set. */
    public long clockOffsetMillis = 0;
    /** Hours from UTC plus 11, as the doorbell stores its zone. */
    public int timeZone = 11;
    public int motion = 1;
    public int motionSensitivity = 3;
    public int videoVolume = 5;
    public int imageReverse = 0;
    /** Access points it sees (SSID to signal strength) and the one it joined. */
    public final Map<String, Integer> accessPoints = new LinkedHashMap<>();
    public String wifiSsid = "";
    public String wifiPassword = "";
    /** Accounts that get its alarms. */
    public final List<String> alarmReceivers = new ArrayList<>();
    public int maxAlarmReceivers = 5;
    /** Start times of its recordings, in milliseconds. */
    public final List<Long> records = new ArrayList<>();
    /** How often it has let a live view or a recording be watched. */
    public int streamsOpened = 0;
    /** How often its extension lock has been opened. */
    public int extensionUnlocks = 0;

    public SimulatedDoorbell(String deviceId, String pin) {
        this.deviceId = deviceId;
        if (pin != null) {
            password = "tu" + pin + "tk";
        }
    }

    /**
     * Plugs it into the wired network: while it is registered it answers each LAN search packet (command 1) that reaches
     * the UDP port with its 96-byte record: command 2, its id at 16, at 24 a flag set once it has a password.
     */
    public void plugIntoLan(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        socket.setSoTimeout(200);
        Thread lan = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (DeviceRegistry.findDoorbell(deviceId) == this) {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(search);
                    if (search.getLength() < 4 || ByteBuffer.wrap(buffer).getInt(0) != 1) continue;
                    ByteBuffer answer = ByteBuffer.allocate(96).putInt(0, 2)
                            .putInt(16, Integer.parseInt(deviceId)).putInt(24, acceptsPassword(INITIAL_PASSWORD) ? 0 : 1);
                    socket.send(new DatagramPacket(answer.array(), 96, search.getSocketAddress()));
                } catch (IOException ignored) {
                }
            }
            socket.close();
        });
        lan.setDaemon(true);
        lan.start();
    }

    public synchronized boolean acceptsPassword(String sent) {
        return password.equals(sent);
    }

    /** Its clock as "yyyy-MM-dd HH:mm" in its own zone. */
    public synchronized String time() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(String.format("GMT%+03d:00", timeZone - 11)));
        return format.format(new Date(System.currentTimeMillis() + clockOffsetMillis));
    }

    /** Sets its clock from "yyyy-MM-dd HH:mm" in its own zone; false for a time it cannot read. */
    public synchronized boolean setTime(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(String.format("GMT%+03d:00", timeZone - 11)));
        try {
            clockOffsetMillis = format.parse(text).getTime() - System.currentTimeMillis();
            return true;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** A new zone keeps the clock's instant: only the local time it shows changes. */
    public synchronized void setTimeZone(int zone) {
        timeZone = zone;
    }

    /** Its record file names between two times: channel, local start time, event "_A", tag "(00)", id, kind. */
    public synchronized String[] recordFiles(Date start, Date end) {
        List<String> names = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
        int id = 0;
        for (long record : records) {
            id++;
            if (record >= start.getTime() && record <= end.getTime()) {
                names.add("disc1/" + format.format(new Date(record)) + "_A(00)_" + id + ".v");
            }
        }
        return names.toArray(new String[0]);
    }
}
