/*
 * Base for handlers that wait on the read or write result of a single GATT characteristic. Data is
 * accepted only when it is a characteristic ReceivedCallBackData whose characteristic equals this
 * one, so results for other characteristics are left alone. Subclasses narrow this further to read
 * or write data. The status then decides between OK and error.
 */
package tw.torromex.device.action.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import tw.torromex.device.action.ActionCallbackHandler;
import tw.torromex.device.action.IActionInfo;

public abstract class CharacteristicCallbackHandler extends ActionCallbackHandler {

    public BluetoothGattCharacteristic characteristic;

    /**
     * Returns null for info that does not come from a characteristic handler.
     */
    public static BluetoothGattCharacteristic getCharacteristicOf(IActionInfo iActionInfo){
        if( !(iActionInfo instanceof CharacteristicCallbackHandler) )
            return null;
        return ((CharacteristicCallbackHandler)iActionInfo).getCharacteristic();
    }

    public CharacteristicCallbackHandler(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic characteristic){
        super(bluetoothDevice);
        this.characteristic = characteristic;
    }


    public BluetoothGattCharacteristic getCharacteristic(){
        return characteristic;
    }


    // Status 0xEF is accepted as success as well
    @Override
    public int processReceivedData(IReceivedCallBackData receivedData) {
        ReceivedCallBackData callbackData = (ReceivedCallBackData)receivedData;
        // For example, status 0 (GATT_SUCCESS) or 0xEF gives 1, and any other status gives 2.
        return ((callbackData.getStatus() == BluetoothGatt.GATT_SUCCESS) || (callbackData.getStatus() == 0xEF))? RET_HANDLED_OK : RET_HANDLED_ERROR;
    }

    @Override
    public boolean acceptsReceivedData(IReceivedCallBackData receivedData) {
        // null data fails instanceof and is rejected. A null characteristic field would throw
        // here.
        return receivedData instanceof ReceivedCallBackData && characteristic.equals(((ReceivedCallBackData) receivedData).getCharacteristic());
    }

    /**
     * Carries the gatt, characteristic and status from a characteristic callback. It is abstract,
     * so only the read or write subtypes are created.
     */
    public static abstract class ReceivedCallBackData implements ActionCallbackHandler.IReceivedCallBackData {
        public BluetoothGatt gatt;
        public BluetoothGattCharacteristic characteristic;
        public int status;

        public ReceivedCallBackData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
            this.gatt = gatt;
            this.characteristic = characteristic;
            this.status = status;
        }
        public BluetoothGattCharacteristic getCharacteristic(){ return characteristic;}
        public int getStatus(){ return status;}
    }

}
