/*
 * Holds a doorbell's id and name as public fields in a ViewModel; the name has a getter and
 * setter, the id only a setter.
 */
package tw.evvedor.ViewModel;

import androidx.lifecycle.ViewModel;

public class DoorbellViewModel extends ViewModel {

    public String deviceId;
    public String deviceName;

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
