// Stand-in for the P2P camera SDK's helpers: the AP-mode Wi-Fi packet, version packing and the device's own ids, in plain Java.
package com.p2p.core.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

public class MyUtils {

    /** Fields of the AP-mode Wi-Fi packet: type, then each text as one length byte and its UTF-8 bytes. */
    public static byte[] getApSendWifi(String deviceId, String ssid, String password, int ssidType, String devicePassword) {
        String[] fields = {deviceId, ssid, password, devicePassword};
        int size = 1;
        for (String field : fields) {
            size += 1 + (field == null ? 0 : field.getBytes(StandardCharsets.UTF_8).length);
        }
        byte[] packet = new byte[size];
        int at = 0;
        packet[at++] = (byte) ssidType;
        for (String field : fields) {
            byte[] bytes = field == null ? new byte[0] : field.getBytes(StandardCharsets.UTF_8);
            packet[at++] = (byte) bytes.length;
            System.arraycopy(bytes, 0, packet, at, bytes.length);
            at += bytes.length;
        }
        return packet;
    }

    public static byte[] getApSendWifi(Context context, String deviceId, String ssid, String password, int ssidType, String devicePassword) {
        return getApSendWifi(deviceId, ssid, password, ssidType, devicePassword);
    }

    /** "a.b.c.d" packed one byte a part, a first. */
    public static int getBitProcessingVersion(String version) {
        int packed = 0;
        for (String part : version.split("\\.")) {
            packed = (packed << 8) | (Integer.parseInt(part.trim()) & 0xff);
        }
        return packed;
    }

    public static long getDeviceEntryInfo(int deviceId) {
        return deviceId & 0xffffffffL;
    }

    public static String getIMEI(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalMacAddress(Activity activity) {
        return "02:00:00:00:00:00";
    }
}
