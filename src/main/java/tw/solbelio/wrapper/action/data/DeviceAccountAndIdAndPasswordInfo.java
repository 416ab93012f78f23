/*
 * Adds a login result to id and password info. It can be built from separate values or copied from
 * an existing DeviceIdAndPasswordInfo, whose field references are taken at construction.
 */
package tw.solbelio.wrapper.action.data;

import com.cydara.entity.LoginResult;

public class DeviceAccountAndIdAndPasswordInfo extends DeviceIdAndPasswordInfo {

    public LoginResult loginResult;

    public DeviceAccountAndIdAndPasswordInfo(DeviceId deviceId, DevicePassword devicePassword, LoginResult loginResult) {
        super(deviceId, devicePassword);

        this.loginResult = loginResult;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public DeviceAccountAndIdAndPasswordInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, LoginResult loginResult) {
        super(deviceIdAndPasswordInfo.getDeviceId(), deviceIdAndPasswordInfo.getPassword());
        this.loginResult = loginResult;
    }

}
