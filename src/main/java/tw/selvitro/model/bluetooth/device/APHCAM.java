/*
 * Identifies devices of this kind by their advertised name and supplies the fixed default password
 * that the inherited lock and unlock actions send when the caller gives none.
 */
package tw.selvitro.model.bluetooth.device;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

public class APHCAM extends PKBluetoothDevice {

    public static final String DEVICE_NAME_PREFIX = "APHCAM-";
    public static final String APHCAM_DEFAULT_PASSWORD = "123456";

    public APHCAM(@NonNull BluetoothDevice bluetoothDevice) {
        super(bluetoothDevice);
    }

    @RequiresPermission
    public static boolean canInstanceVia(@NonNull BluetoothDevice bluetoothDevice) {
        String deviceName = bluetoothDevice.getName();
        String address = bluetoothDevice.getAddress();
        if (address == null || deviceName == null || address.equals("")) {
            return false;
        }

        String[] parts = address.split(":");
        if (parts.length != 6) {
            return false;
        }

        // The name must equal the prefix plus the last two address octets joined without a colon,
        // compared case-sensitively: for AA:BB:CC:DD:EE:FF only APHCAM-EEFF matches.
        return deviceName.equals(DEVICE_NAME_PREFIX + parts[4] + parts[5]);
    }

    @Override
    @NonNull
    public String getDefaultPassword() {
        return APHCAM_DEFAULT_PASSWORD;
    }
}
