/*
 * Base for connect and disconnect handlers. Any connection-state ReceivedCallBackData is accepted
 * here, and subclasses decide which values mean success, failure or keep waiting.
 */
package tw.torromex.device.action.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import tw.torromex.device.action.ActionCallbackHandler;

public abstract class GattConnectionCallbackHandler extends ActionCallbackHandler {


    public GattConnectionCallbackHandler(BluetoothDevice bluetoothDevice){
        super(bluetoothDevice);
    }


    @Override
    public boolean acceptsReceivedData(IReceivedCallBackData receivedData) { return receivedData instanceof ReceivedCallBackData;    }


    /**
     * Holds the gatt, newState and status from a connection callback. Only gatt and status have
     * getters; newState is read only as a field.
     */
    public static class ReceivedCallBackData implements ActionCallbackHandler.IReceivedCallBackData {
        public BluetoothGatt gatt;
        public int newState;
        public int status;
        public ReceivedCallBackData(BluetoothGatt gatt, int newState, int status){
            this.gatt = gatt;
            this.newState = newState;
            this.status = status;
        }
        public BluetoothGatt getGatt(){ return gatt;}
        public int getStatus(){ return status;}
    }


}
