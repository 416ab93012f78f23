/*
 * Bluetooth-side details of a device: name, firmware version, Bluetooth MAC address, and Bluetooth
 * and Wi-Fi signal values. Each has a getter and a setter, so the object can be filled from JSON
 * or updated locally.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseDeviceBluetoothInfo {
    @SerializedName("device_name")
    protected String deviceName;

    @SerializedName("firmware_version")
    protected String firmwareVersion;

    @SerializedName("bt_mac_address")
    protected String btMACAddress;
    /**
     * The signal values are strings, not numbers, so any numeric comparison needs parsing by the
     * caller.
     */
    @SerializedName("bt_signal")
    protected String btSignal;
    @SerializedName("wifi_signal")
    protected String wifiSignal;

    public String getBtMACAddress() {
        return btMACAddress;
    }
    public String getBtSignal() {
        return btSignal;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public String getFirmwareVersion() {
        return firmwareVersion;
    }
    public String getWifiSignal() {
        return wifiSignal;
    }


    /**
     * The setters assign values as given, with no format or null check.
     */
    public void setBtMACAddress(String btMACAddress) {
        this.btMACAddress = btMACAddress;
    }

    public void setBtSignal(String btSignal) {
        this.btSignal = btSignal;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setWifiSignal(String wifiSignal) {
        this.wifiSignal = wifiSignal;
    }
}
