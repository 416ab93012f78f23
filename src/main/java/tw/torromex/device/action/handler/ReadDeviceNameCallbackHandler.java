/*
 * Adds no behaviour to the read handler: it matches and judges read results exactly as its parent
 * does.
 */
package tw.torromex.device.action.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public class ReadDeviceNameCallbackHandler extends ReadCharacteristicCallbackHandler{

    public ReadDeviceNameCallbackHandler(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic characteristic){
        super(bluetoothDevice, characteristic);
    }

}
