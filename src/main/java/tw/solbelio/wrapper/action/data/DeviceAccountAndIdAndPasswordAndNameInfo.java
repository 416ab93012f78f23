/*
 * Adds a login result to id, password and name info. The constructor copies the three field
 * references out of an existing info object, so later reassigning that object's fields isn't seen
 * here.
 */
package tw.solbelio.wrapper.action.data;

import com.cydara.entity.LoginResult;

public class DeviceAccountAndIdAndPasswordAndNameInfo extends DeviceIdAndPasswordAndNameInfo {
    public LoginResult loginResult;

    public DeviceAccountAndIdAndPasswordAndNameInfo(DeviceIdAndPasswordAndNameInfo deviceIdAndPasswordAndNameInfo, LoginResult loginResult) {
        super(deviceIdAndPasswordAndNameInfo.getDeviceId(), deviceIdAndPasswordAndNameInfo.getPassword(), deviceIdAndPasswordAndNameInfo.getDeviceName());
        this.loginResult = loginResult;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }
}
