package com.tutk.avioctrldefine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * IO control message types and the request layouts sent with them. All numbers are little-endian,
 * as the app reads the replies.
 */
public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 804;
    public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP = 805;
    public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 806;
    public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 807;
    public static final int IOTYPE_USER_IPCAM_GETTIMEZONE_REQ = 928;
    public static final int IOTYPE_USER_IPCAM_GETTIMEZONE_RESP = 929;
    public static final int IOTYPE_USER_IPCAM_SETTIMEZONE_REQ = 944;
    public static final int IOTYPE_USER_IPCAM_SETTIMEZONE_RESP = 945;

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Copies text into a NUL-padded field of the given size. */
    private static void putField(ByteBuffer buf, byte[] text, int size) {
        byte[] field = new byte[size];
        System.arraycopy(text, 0, field, 0, Math.min(text.length, size - 1));
        buf.put(field);
    }

    /** Channel and four reserved bytes. */
    private static byte[] channelOnly(int channel) {
        return buffer(8).putInt(channel).array();
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int channel) {
            return channelOnly(channel);
        }
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return channelOnly(channel);
        }
    }

    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] parseContent(int channel, int sensitivity) {
            return buffer(8).putInt(channel).putInt(sensitivity).array();
        }
    }

    public static class SMsgAVIoctrlSetRecordReq {
        public static byte[] parseContent(int channel, int recordType) {
            return buffer(12).putInt(channel).putInt(recordType).array();
        }
    }

    /** Channel, the mode byte at offset 4, three reserved bytes. */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            return buffer(8).putInt(channel).put(mode).array();
        }
    }

    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPassword, String newPassword) {
            ByteBuffer buf = buffer(64);
            putField(buf, oldPassword.getBytes(), 32);
            putField(buf, newPassword.getBytes(), 32);
            return buf.array();
        }
    }

    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            ByteBuffer buf = buffer(76);
            putField(buf, ssid, 32);
            putField(buf, password, 32);
            return buf.put(mode).put(enctype).array();
        }
    }

    /** Channel, start and end as STimeDay, event type, status, two reserved bytes. */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseConent(int channel, long startInMillis, long endInMillis, byte event, byte status) {
            return buffer(24).putInt(channel).put(STimeDay.parseContent(startInMillis))
                    .put(STimeDay.parseContent(endInMillis)).put(event).put(status).array();
        }
    }

    /** Channel, playback command, its parameter, the event's STimeDay, four reserved bytes. */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, byte[] stTimeDay) {
            ByteBuffer buf = buffer(24).putInt(channel).putInt(command).putInt(param);
            buf.put(stTimeDay, 0, Math.min(stTimeDay.length, 8));
            return buf.array();
        }
    }

    /** Size of the whole struct, whether the zone is supported, offset from UTC, the zone's name. */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            return parseContent(12, 0, 0, new byte[0]);
        }

        public static byte[] parseContent(int size, int isSupport, int offsetFromUtc, byte[] timezone) {
            return buffer(12 + timezone.length + 1).putInt(size).putInt(isSupport).putInt(offsetFromUtc).put(timezone).array();
        }
    }

    /** One access point of a Wi-Fi list: a 32-byte SSID, then mode, enctype, signal and status. */
    public static class SWifiAp {
        public static int getTotalSize() {
            return 36;
        }
    }

    /** Eight bytes of local time: year (two bytes), month, day, weekday, hour, minute, second. */
    public static class STimeDay {
        private final Calendar calendar = Calendar.getInstance();

        public STimeDay(byte[] data) {
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int year = buf.getShort() & 0xffff;
            int month = buf.get();
            int day = buf.get();
            buf.get();
            calendar.clear();
            calendar.set(year, month - 1, day, buf.get(), buf.get(), buf.get());
        }

        public long getTimeInMillis() {
            return calendar.getTimeInMillis();
        }

        static byte[] parseContent(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return buffer(8).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                    .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1))
                    .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE))
                    .put((byte) c.get(Calendar.SECOND)).array();
        }
    }
}
