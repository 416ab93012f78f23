/*
 * Waits for a characteristic write. It accepts only write data for the same characteristic, so a
 * read result for that characteristic is ignored.
 */
package tw.torromex.device.action.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public final class WriteCharacteristicCallbackHandler extends CharacteristicCallbackHandler {

    public WriteCharacteristicCallbackHandler(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic characteristic) {
        super(bluetoothDevice, characteristic);
    }

    @Override
    public boolean acceptsReceivedData(IReceivedCallBackData receivedData) {
        // Both checks must pass: the parent's characteristic match and the write subtype.
        return super.acceptsReceivedData(receivedData) && (receivedData instanceof WriteCharacteristicCallbackHandler.ReceivedCallBackData);
    }


    public final static class ReceivedCallBackData extends CharacteristicCallbackHandler.ReceivedCallBackData {
        public ReceivedCallBackData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){ super(gatt, characteristic, status); }
    }
}
