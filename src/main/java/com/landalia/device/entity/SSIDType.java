package com.landalia.device.entity;

/** Security of the Wi-Fi network sent to a device in AP mode; its value goes into the packet. */
public enum SSIDType {
    PSK(1);

    private final int value;

    SSIDType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
