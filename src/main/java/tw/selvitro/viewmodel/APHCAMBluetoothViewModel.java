/*
 * Exposes the base view model's device actions under method names ending in ForAphcam, each
 * forwarding its arguments unchanged and returning the base method's int status. It adds no state
 * of its own, so the setup chain, permission checks and EventBus result delivery are exactly those
 * of BluetoothViewModel.
 */
package tw.selvitro.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import tw.selvitro.model.wifiApInfo.IWifiAp;

public class APHCAMBluetoothViewModel extends BluetoothViewModel {

    public APHCAMBluetoothViewModel(@NonNull Application application) {
        super(application);
    }

    // --------------------------------------------------------------------------
    // Public funciton

    public int checkServiceForAphcam(Activity activity, String address) {
        // A return of 0 only means the check was started; the outcome arrives later as a
        // BluetoothActionFinishedEvent, and any other value is a setup, permission or start-action
        // code that describeStatus can turn into text.
        return checkService(activity, address);
    }

    public int openNotificationForAphcam(Activity activity, String address) {
        return openNotification(activity, address);
    }

    /**
     * 以預設密碼解鎖設備
     */
    public int unlockDefaultForAphcam(Activity activity, String address) {
        return unlockDeviceWithDefaultPassword(activity, address);
    }

    public int readWifiListForAphcam(Activity activity, String address) {
        return readWifiList(activity, address);
    }

    public int connectWifiApForAphcam(Activity activity, String address, IWifiAp wifiAp) {
        return connectWifiAp(activity, address, wifiAp);
    }

    public int readDeviceInfoForAphcam(Activity activity, String address) {
        return readDeviceInfo(activity, address);
    }

    public int writeDevicePinForAphcam(Activity activity, String address, String oldPin, String newPin) {
        return writeDevicePin(activity, address, oldPin, newPin);
    }

    /**
     * 關閉設備
     */
    public int shutdownDeviceForAphcam(Activity activity, String address) {
        return shutdownDevice(activity, address);
    }
}
