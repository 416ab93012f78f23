package com.tutk.VALI;

/**
 * The device's details, filled by VALIAPIs.GetDeviceInfo.
 */
public class DeviceInfo {
}
