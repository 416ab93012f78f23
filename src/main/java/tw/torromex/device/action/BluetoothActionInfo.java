/*
 * Remembers the Bluetooth device an action targets, so the handler info passed to finish callbacks
 * can report that device.
 */
package tw.torromex.device.action;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

abstract public class BluetoothActionInfo implements IActionInfo {
    @NonNull private BluetoothDevice mBluetoothDevice;

    public BluetoothActionInfo(BluetoothDevice bluetoothDevice){ mBluetoothDevice = bluetoothDevice; }

    @NonNull public BluetoothDevice getBluetoothDevice() { return mBluetoothDevice; }
}
