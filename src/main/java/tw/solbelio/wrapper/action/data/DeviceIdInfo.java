/*
 * Root of the device info hierarchy, holding the DeviceId. toString renders the object as JSON
 * through Debug.toJson4, and every subclass inherits it.
 */
package tw.solbelio.wrapper.action.data;

import tw.lanmeto.log.Debug;

public class DeviceIdInfo {
    public DeviceId deviceId;

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public DeviceIdInfo(DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return Debug.toJson4(this);
    }
}
