// Stand-in for a TUTK IP camera: besides the UART of its controller it keeps a clock with its time zone and NTP setting, motion detection, firmware and a list of recorded events, and answers the AV IO controls that read or set them or play an event back.
package standin.device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SimulatedCamera extends SimulatedGateController {
    /** Width and height of the frames the camera sends while its stream is shown. */
    public int frameWidth = 640;
    public int frameHeight = 360;
    /** Frames it has sent to a shown stream, from the receiving thread. */
    public volatile int framesSent = 0;
    /** The camera clock runs this far from the true time until it is set or synced over NTP. */
    public long clockOffsetMillis = 0;
    /** Hours from UTC plus 13, as the camera stores its zone. */
    public int timeZone = 13;
    public String timeZoneName = "UTC";
    public String ntpServer = "";
    public int ntpMode = 0;
    public int motionSensitivity = 0;
    public String vendor = "SIM";
    /** Start times of the recorded events, in milliseconds. */
    public final List<Long> events = new ArrayList<>();
    /** The start time of the event it plays back, on its playback channel, or null. */
    public Long playing;
    public int playbackChannel = 1;

    /** An IO control answer: its type and payload. */
    public static class Reply {
        public final int type;
        public final byte[] data;

        Reply(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public SimulatedCamera(String uid, String model, String pin) {
        super(uid, model, pin);
    }

    /** The answer to one IO control from the app, or null for a type the camera does not answer. */
    public synchronized Reply ioCtrl(int type, byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        switch (type) {
            case 806: // get motion detection: channel, sensitivity
                return new Reply(807, le(8).putInt(in.getInt(0)).putInt(motionSensitivity).array());
            case 804: // set motion detection: channel, sensitivity; result 0
                motionSensitivity = in.getInt(4);
                return new Reply(805, le(8).putInt(0).array());
            case 816: // device info: model, vendor, firmware a.b.c.d from byte 35 down, free, total
                ByteBuffer info = le(48);
                info.put(Arrays.copyOf(model.getBytes(StandardCharsets.US_ASCII), 16));
                info.put(Arrays.copyOf(vendor.getBytes(StandardCharsets.US_ASCII), 16));
                String[] parts = (firmware + ".0.0.0").split("\\.");
                for (int i = 3; i >= 0; i--) info.put((byte) Integer.parseInt(parts[i]));
                return new Reply(817, info.array());
            case 20480: // get the time settings
                return new Reply(20482, timeSettings());
            case 20481: // set the time settings: with NTP on the clock takes the server's time
                ntpMode = in.getInt(0);
                ntpServer = new String(data, 4, 32, StandardCharsets.US_ASCII).trim();
                timeZone = in.getInt(60);
                timeZoneName = new String(data, 72, 60, StandardCharsets.US_ASCII).trim();
                if (ntpMode == 1 && !ntpServer.isEmpty()) {
                    clockOffsetMillis = 0;
                } else {
                    Calendar set = Calendar.getInstance(zone());
                    set.clear();
                    set.set(in.getInt(36), in.getInt(40) - 1, in.getInt(44), in.getInt(48), in.getInt(52), in.getInt(56));
                    clockOffsetMillis = set.getTimeInMillis() - System.currentTimeMillis();
                }
                return new Reply(20483, le(4).array());
            case 792: // list the events between two times
                return new Reply(793, eventList(time(data, 4), time(data, 12)));
            case 794: // record play control: channel, control, param, the event's STimeDay; the control comes back with the playback channel
                int control = in.getInt(4);
                if (control == 16) {
                    playing = time(data, 12);
                } else if (control == 1) {
                    playing = null;
                }
                return new Reply(795, le(8).putInt(control).putInt(control == 16 ? playbackChannel : 0).array());
            default:
                return null;
        }
    }

    private TimeZone zone() {
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", timeZone - 13));
    }

    /** mode, server (32), time as six ints, zone, daylight, half zone, zone name (60), format. */
    private byte[] timeSettings() {
        Calendar now = Calendar.getInstance(zone());
        now.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis);
        ByteBuffer out = le(136).putInt(ntpMode).put(Arrays.copyOf(ntpServer.getBytes(StandardCharsets.US_ASCII), 32));
        out.putInt(now.get(Calendar.YEAR)).putInt(now.get(Calendar.MONTH) + 1).putInt(now.get(Calendar.DAY_OF_MONTH))
                .putInt(now.get(Calendar.HOUR_OF_DAY)).putInt(now.get(Calendar.MINUTE)).putInt(now.get(Calendar.SECOND));
        out.putInt(timeZone).putInt(0).putInt(0).put(Arrays.copyOf(timeZoneName.getBytes(StandardCharsets.US_ASCII), 60)).putInt(0);
        return out.array();
    }

    /** A local STimeDay: year (2), month, day, weekday, hour, minute, second. */
    private static long time(byte[] data, int offset) {
        ByteBuffer in = ByteBuffer.wrap(data, offset, 8).order(ByteOrder.LITTLE_ENDIAN);
        Calendar c = Calendar.getInstance();
        c.clear();
        int year = in.getShort() & 0xffff;
        int month = in.get();
        int day = in.get();
        in.get();
        c.set(year, month - 1, day, in.get(), in.get(), in.get());
        return c.getTimeInMillis();
    }

    /** Header: channel, total, index, end flag, count, reserved; then per event its STimeDay, type, status and two reserved bytes. */
    private byte[] eventList(long start, long end) {
        List<Long> found = new ArrayList<>();
        for (long event : events) {
            if (event >= start && event <= end) found.add(event);
        }
        // The answer fills the camera's fixed-size list buffer, one slot more than the events.
        ByteBuffer out = le(12 + 12 * (found.size() + 1)).putInt(0).putInt(found.size());
        out.put((byte) 0).put((byte) 1).put((byte) found.size()).put((byte) 0);
        for (long event : found) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(event);
            out.putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1)).put((byte) c.get(Calendar.DAY_OF_MONTH))
                    .put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1)).put((byte) c.get(Calendar.HOUR_OF_DAY))
                    .put((byte) c.get(Calendar.MINUTE)).put((byte) c.get(Calendar.SECOND));
            out.put((byte) 1).put((byte) 0).putShort((short) 0);
        }
        return out.array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
