// Stand-in for the LAN helper library's AP-mode sender: it builds the config packet and hands it to the simulated device registered under the config's device id.
package com.landalia.device.apmode;

import android.content.Context;

import com.landalia.device.entity.APDeviceConfig;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;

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
        SimulatedGateController device = DeviceRegistry.find(config.getDeviceId());
        if (device == null || packet.length == 0) {
            callback.onFailure(config.getDeviceId(), 1);
            return;
        }
        device.wifiSsid = config.getWifiSsid();
        device.wifiPassword = config.getWifiPassword();
        callback.onSuccess(config.getDeviceId(), 1);
    }
}
