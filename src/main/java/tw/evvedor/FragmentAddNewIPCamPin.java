/*
 * Handles the IP camera PIN step without a PIN check: once a device is found, it keeps the session
 * alive and switches to the Wi-Fi setup fragment with the device UID and entered PIN.
 */
package tw.evvedor;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.connection.IConnection;
import tw.evvedor.events.CurrentFragmentSwitchEvent;

public class FragmentAddNewIPCamPin extends FragmentAddWarrantyCodeAndPin {
    public static FragmentAddNewIPCamPin createWithName(String uid, String deviceName) {
        final Bundle args = new Bundle();
        args.putString("Uid", uid);
        args.putString("Lan Search Device Name", deviceName);
        FragmentAddNewIPCamPin fragment = new FragmentAddNewIPCamPin();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDeviceFound(PKDevice device, final String inputPin) {
        keepSessionAlive();
        // The PIN typed by the user is passed on unchanged to the Wi-Fi setup fragment.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddNewIPCamWifi.newInstance(device.getConnection().getUID(), inputPin)));
    }

    @Override
    public boolean requiresPinCheck() {
        return false;
    }

    @Override
    public void restartSession(IConnection connection, final String uid) {
        connection.startSess();
    }
}
