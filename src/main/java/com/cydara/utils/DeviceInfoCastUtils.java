/*
 * Converts between DeviceSync objects and text in which records are separated by commas and fields
 * by '|'. parseDeviceSyncs splits the text with splitSyncFields and builds each record through
 * parseDeviceSync, dropping records that give null. toSyncString writes a list back, putting an
 * option code at the front of each record.
 */
package com.cydara.utils;

import com.cydara.entity.DeviceSync;
import com.cydara.entity.OptionType;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoCastUtils {
    public static DeviceSync parseDeviceSync(String[] fields) {
        // A record with fewer than eight fields gives null, which parseDeviceSyncs drops; fields
        // past index 7 are ignored.
        if (fields.length < 8) {
            return null;
        }

        DeviceSync deviceSync = new DeviceSync();
        for (int i = 0; i < fields.length; i++) {
            switch (i) {
                case 0:
                    deviceSync.setModifyTime(fields[i]);
                    break;
                case 1:
                    deviceSync.setDeviceInfoVersion(fields[i]);
                    break;
                case 2:
                    deviceSync.setGroupID(fields[i]);
                    break;
                case 3:
                    deviceSync.setDeviceID(fields[i]);
                    break;
                case 4:
                    deviceSync.setPermission(fields[i]);
                    break;
                case 5:
                    deviceSync.setSecretKey(fields[i]);
                    break;
                case 6:
                    String remark = fields[i];
                    try {
                        // The remark is URL-decoded as UTF-8, so '+' becomes a space and %XX
                        // escapes are decoded; if decoding throws, the raw text is kept.
                        deviceSync.setRemarkName(URLDecoder.decode(remark, "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceSync.setRemarkName(remark);
                    }
                    break;
                case 7:
                    deviceSync.setDropFlag(fields[i]);
                    break;
                default:
                    break;
            }
        }
        return deviceSync;
    }

    public static String toSyncString(OptionType optionType, List<DeviceSync> deviceSyncs) {
        String head = "";
        switch (optionType) {
            case Add:
                head = "1";
                break;
            case Update:
                head = "3";
                break;
            case Drop:
                head = "2";
                break;
            default:
                head = "0";
                break;
        }

        StringBuilder sb = new StringBuilder();
        for (DeviceSync deviceSync : deviceSyncs) {
            // Each record is the option code plus seven fields and no drop flag, so index 0 holds
            // the code where parseDeviceSync reads the modify time. Example: Add with one record
            // gives "1|t|v|g|d|p|k|r,", and null getters print as "null".
            sb.append(head + "" + "|" + deviceSync.getModifyTime() + "|" + deviceSync.getDeviceInfoVersion() + "|" + deviceSync.getGroupID() + "|" + deviceSync.getDeviceID()
                    + "|" + deviceSync.getPermission() + "|" + deviceSync.getSecretKey() + "|" + deviceSync.getRemarkName() + ",");
        }

        // Drops the trailing comma; an empty list gives an empty string.
        return sb.length() == 0 ? "" : sb.toString().substring(0, sb.length() - 1);
    }



    public static List<DeviceSync> parseDeviceSyncs(String s) {

        List<DeviceSync> deviceInfos = new ArrayList<DeviceSync>();
        String[][] param = splitSyncFields(s);
        if (param == null) {
            return deviceInfos;
        }
        for (int i = 0; i < param.length; i++) {
            DeviceSync deviceSync = parseDeviceSync(param[i]);
            if (deviceSync != null) {
                deviceInfos.add(deviceSync);
            }
        }

        return deviceInfos;
    }
    public static String[][]  splitSyncFields(String s) {
        if (s == null || "".equals(s))
            return null;
        // A null or empty input returns null, which parseDeviceSyncs turns into an empty list.
        // String.split drops trailing empty strings, so "a|b||" yields two fields and can fall
        // under the eight-field minimum. Example: "a|b,c" gives [["a","b"],["c"]].
        String[] s1 = s.split(",");
        String[][] s2 = new String[s1.length][];
        for (int i = 0; i < s1.length; i++) {
            String[] p = s1[i].split("\\|");
            s2[i] = new String[p.length];
            for (int j = 0; j < p.length; j++) {
                s2[i][j] = p[j];

            }
        }
        return s2;
    }
}
