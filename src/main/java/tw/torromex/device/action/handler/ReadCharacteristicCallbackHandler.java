/*
 * Waits for a characteristic read. It accepts only read data for the same characteristic, so a
 * write result for that characteristic is ignored.
 */
package tw.torromex.device.action.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class ReadCharacteristicCallbackHandler extends CharacteristicCallbackHandler {

    public ReadCharacteristicCallbackHandler(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic characteristic) {
        super(bluetoothDevice, characteristic);
    }

    @Override
    public boolean acceptsReceivedData(IReceivedCallBackData receivedData) {
        // Both checks must pass: the parent's characteristic match and the read subtype.
        return super.acceptsReceivedData(receivedData) && (receivedData instanceof ReadCharacteristicCallbackHandler.ReceivedCallBackData);
    }


    public final static class ReceivedCallBackData extends CharacteristicCallbackHandler.ReceivedCallBackData {
        public ReceivedCallBackData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){ super(gatt, characteristic, status); }
    }
}
