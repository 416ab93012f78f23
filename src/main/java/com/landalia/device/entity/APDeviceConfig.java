/*
 * Holds the Wi-Fi credentials and device details that are packed into an AP-mode configuration
 * packet. The constructor fills the network name, network password, BSSID and device password. The
 * device id and SSID type are set separately, and buildApPacket reads all of them at the moment it
 * is called.
 */
package com.landalia.device.entity;

import com.p2p.core.utils.MyUtils;

public class APDeviceConfig {

    /**
     * Stays empty until setDeviceId is called, and the empty value goes into any packet built
     * before then.
     */
    public String deviceId = "";
    public String wifiSsid = "";
    public String wifiBssid = "";
    public String wifiPassword = "";
    public String devicePassword;
    /**
     * Defaults to PSK when setSsidType is never called.
     */
    public SSIDType ssidType = SSIDType.PSK;

    /**
     * @param wifiName       wifi名称
     * @param wifiPassword   wifi密码
     * @param bssid          wifi的MAC地址
     * @param devicePassword 设备密码
     */
    public APDeviceConfig(String wifiName, String wifiPassword, String bssid, String devicePassword) {
        this.wifiSsid = wifiName;
        this.wifiPassword = wifiPassword;
        this.wifiBssid = bssid;
        this.devicePassword = devicePassword;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public byte[] buildApPacket() {
        // The packet is built from the fields' current values, so call setDeviceId and setSsidType
        // first; the SSID type goes in as its getValue() number and not as the enum.
        return MyUtils.getApSendWifi(this.deviceId, this.wifiSsid, this.wifiPassword, this.ssidType.getValue(), this.devicePassword);
    }

    public SSIDType getSsidType() {
        return ssidType;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    /**
     * Set the deviceID.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Set the ssidType.
     */
    public void setSsidType(SSIDType ssidType) {
        this.ssidType = ssidType;
    }

    @Override
    public String toString() {
        return "APDeviceConfig{" +
                "deviceID='" + deviceId + '\'' +
                ", wifiSSID='" + wifiSsid + '\'' +
                ", wifiPwd='" + wifiPassword + '\'' +
                ", type='" + ssidType + '\'' +
                ", devicePwd='" + devicePassword + '\'' +
                '}';
    }
}
