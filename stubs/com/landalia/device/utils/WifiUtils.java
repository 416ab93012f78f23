// Stand-in for the LAN helper library's Wi-Fi utility: hands on to Android's WifiManager.
package com.landalia.device.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtils {
    private static final WifiUtils instance = new WifiUtils();
    private WifiManager wifiManager;

    public static WifiUtils getInstance() {
        return instance;
    }

    public WifiUtils init(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return this;
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /** True when the phone's current Wi-Fi network has this SSID. */
    public boolean isConnectedTo(String ssid) {
        String current = wifiManager.getConnectionInfo().getSSID();
        return current != null && current.replace("\"", "").equals(ssid);
    }
}
