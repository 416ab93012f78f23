// Stand-in for the LAN helper library's AP-mode sender: it builds the config packet and hands it to the simulated doorbell registered under the config's device id, which reads its Wi-Fi and password from it.
package com.landalia.device.apmode;

import android.content.Context;

import com.landalia.device.entity.APDeviceConfig;

import java.nio.charset.StandardCharsets;

import standin.device.DeviceRegistry;
import standin.device.SimulatedDoorbell;

public class APManager {
    private static final APManager instance = new APManager();
    private APDeviceConfig config;

    public static APManager getInstance() {
        return instance;
    }

    public APManager init(Context context) {
        return this;
    }

    public APManager config(APDeviceConfig config) {
        this.config = config;
        return this;
    }

    public void start(ResultCallback callback) {
        callback.onStart();
        byte[] packet = config.buildApPacket();
        SimulatedDoorbell device = DeviceRegistry.findDoorbell(config.getDeviceId());
        if (device == null || packet.length == 0) {
            callback.onFailure(config.getDeviceId(), 1);
            return;
        }
        // The packet: its type byte, then device id, SSID, Wi-Fi password and device password, each a length byte and its UTF-8 bytes.
        String[] fields = new String[4];
        for (int at = 1, field = 0; field < fields.length; at += 1 + (packet[at] & 0xff), field++) {
            fields[field] = new String(packet, at + 1, packet[at] & 0xff, StandardCharsets.UTF_8);
        }
        synchronized (device) {
            device.wifiSsid = fields[1];
            device.wifiPassword = fields[2];
            device.password = fields[3];
        }
        callback.onSuccess(config.getDeviceId(), 1);
    }
}
