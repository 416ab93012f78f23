/*
 * Turns a scanned BluetoothDevice into the matching GattDevice subclass, either by a caller-forced
 * type or, for the auto type, by asking each device class whether the name fits.
 */
package tw.selvitro.model.bluetooth.device;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import tw.torromex.device.GattDevice;
import tw.lanmeto.log.Debug;

public final class BluetoothDeviceFactory {
    public static final int CREATE_TYPE_AUTO = 0;
    public static final int CREATE_TYPE_APHCAM = 1;
    public static final int CREATE_TYPE_WBT01 = 2;

    @NonNull
    @RequiresPermission
    public static GattDevice createGattDevice(@NonNull BluetoothDevice bluetoothDevice, int createType) {
        // APHCAM is tested before WBT01, so a device matching both becomes an APHCAM; if neither
        // matches, createType stays 0.
        if (createType == CREATE_TYPE_AUTO) { // Unassigned type
            if (APHCAM.canInstanceVia(bluetoothDevice)) {
                createType = CREATE_TYPE_APHCAM;
            } else if (WBT01.canInstanceVia(bluetoothDevice)) {
                createType = CREATE_TYPE_WBT01;
            }
        }

        Debug.recordError("BluetoothDeviceFactory_createGattDevice_info = " + bluetoothDevice.getName() + ", address = " + bluetoothDevice.getAddress() + ", createType = " + createType);

        switch (createType) {
            case CREATE_TYPE_APHCAM:
                return new APHCAM(bluetoothDevice);
            case CREATE_TYPE_WBT01:
                return new WBT01(bluetoothDevice);
            // Any type other than 1 or 2, including an auto request that matched nothing, yields
            // null rather than a device.
            default:
                Debug.logError("BluetoothDeviceFactory_final_createType = 0");
                return null;
        }
    }
}
