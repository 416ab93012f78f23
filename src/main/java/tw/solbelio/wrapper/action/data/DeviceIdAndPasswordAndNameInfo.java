/*
 * Extends id and password info with a display name; every field is public and can be reassigned
 * after construction.
 */
package tw.solbelio.wrapper.action.data;

public class DeviceIdAndPasswordAndNameInfo extends DeviceIdAndPasswordInfo {

    public String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public DeviceIdAndPasswordAndNameInfo(DeviceId deviceId, DevicePassword devicePassword, String deviceName) {
        super(deviceId, devicePassword);

        this.deviceName = deviceName;
    }
}
