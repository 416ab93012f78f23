/*
 * Waits for service discovery to finish and keeps what it found. A non-success status fails the
 * action and leaves both lists as they were, null at first. On success it stores the gatt's
 * services and builds a new flat list of all their characteristics, skipping null entries. The two
 * getters expose these lists to callers once the action has succeeded.
 */
package tw.torromex.device.action.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

import tw.torromex.device.action.ActionCallbackHandler;

public final class DiscoverServiceCallbackHandler extends ActionCallbackHandler {

    public List<BluetoothGattService> services = null;
    public List<BluetoothGattCharacteristic> characteristics = null;


    public DiscoverServiceCallbackHandler(BluetoothDevice bluetoothDevice){
        super(bluetoothDevice);
    }


    @Override
    public boolean acceptsReceivedData(IReceivedCallBackData receivedData) {
        // Any discovery data is accepted without checking the device or gatt, since there is no
        // characteristic to match against.
        return (receivedData instanceof ReceivedCallBackData);
    }

    @Override
    public int processReceivedData(IReceivedCallBackData receivedData) {
        ReceivedCallBackData callbackData = (ReceivedCallBackData)receivedData;
        if(callbackData.getStatus() != BluetoothGatt.GATT_SUCCESS)
            return RET_HANDLED_ERROR;

        services = callbackData.getGatt().getServices();
        characteristics = new ArrayList<>();
        // With a null services list, characteristics stays an empty list rather than null.
        if(services != null) {
            for (BluetoothGattService _service : services) {
                List<BluetoothGattCharacteristic> characteristic2s = _service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristic2s) {
                    if (characteristic == null)
                        continue;
                    characteristics.add(characteristic);
                }
            }
        }

        return RET_HANDLED_OK;
    }


    public List<BluetoothGattCharacteristic> getCharacteristics2(){ return characteristics;}
    public List<BluetoothGattService> getServices2(){ return services;}


    /**
     * Holds the gatt and status from a discovery callback; the gatt supplies the services read
     * above.
     */
    public static class ReceivedCallBackData implements ActionCallbackHandler.IReceivedCallBackData{

        public BluetoothGatt gatt;
        public int status;
        public ReceivedCallBackData(BluetoothGatt gatt, int status){
            this.gatt = gatt;
            this.status = status;
        }

        public BluetoothGatt getGatt(){ return gatt;}
        public int getStatus(){ return status;}
    }

}
