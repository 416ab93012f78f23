/*
 * Mirror of the connect handler: a disconnected value succeeds and a connected value fails. Any
 * other value leaves the action waiting.
 */
package tw.torromex.device.action.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

public final class DisconnectGattCallbackHandler extends GattConnectionCallbackHandler {

    public DisconnectGattCallbackHandler(BluetoothDevice bluetoothDevice){
        super(bluetoothDevice);
    }

    @Override
    public int processReceivedData(IReceivedCallBackData receivedData){
        ReceivedCallBackData callbackData = (ReceivedCallBackData)receivedData;
        switch (callbackData.getStatus()){
            case BluetoothProfile.STATE_DISCONNECTED:
                return RET_HANDLED_OK;

            case BluetoothProfile.STATE_CONNECTED:
                return RET_HANDLED_ERROR;
        }
        return RET_RECEIVED_DATA_NOT_MATCHED;
    }
}
