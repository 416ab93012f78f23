/*
 * Waits for a GATT connection and retries after drops. A connected value succeeds. A disconnected
 * value triggers gatt.connect() while retries remain, and the action keeps waiting.
 */
package tw.torromex.device.action.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import tw.lanmeto.log.Debug;

public final class ConnectGattCallbackHandler extends GattConnectionCallbackHandler {

    /**
     * Three reconnects: the fourth disconnect, with the count at 0, fails the action.
     */
    public int retryCount = 3;

    public ConnectGattCallbackHandler(BluetoothDevice bluetoothDevice){
        super(bluetoothDevice);
    }

    @Override
    public int processReceivedData(IReceivedCallBackData receivedData){
        GattConnectionCallbackHandler.ReceivedCallBackData callbackData = (GattConnectionCallbackHandler.ReceivedCallBackData)receivedData;
        switch (callbackData.getStatus()){
            case BluetoothProfile.STATE_CONNECTED:
                return RET_HANDLED_OK;

            case BluetoothProfile.STATE_DISCONNECTED:
                // Try to reconnect while retries remain
                if(retryCount <= 0)
                    return RET_HANDLED_ERROR;

                retryCount--;
                BluetoothGatt gatt = callbackData.getGatt();
                if(!gatt.connect()) {
                    Debug.logError("Cannot start to retry re-connect device.");
                    return RET_HANDLED_ERROR;
                }
                // A started reconnect and any other value fall through to not-matched, so the
                // receiver keeps waiting rather than finishing.
                break;
        }
        return RET_RECEIVED_DATA_NOT_MATCHED;
    }
}
