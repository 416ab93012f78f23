/*
 * Adds a DevicePassword to the device id; AP pairing reads its encrypted form through getPassword.
 */
package tw.solbelio.wrapper.action.data;

public class DeviceIdAndPasswordInfo extends DeviceIdInfo {
    public DevicePassword password;

    public DevicePassword getPassword() {
        return password;
    }

    public DeviceIdAndPasswordInfo(DeviceId deviceId, DevicePassword password) {
        super(deviceId);

        this.password = password;
    }
}
