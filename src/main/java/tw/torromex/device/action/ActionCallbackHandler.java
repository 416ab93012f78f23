/*
 * Base for handlers that judge incoming Bluetooth callback data for a single action.
 * dispatchReceivedData first asks acceptsReceivedData and returns 0 for data meant for another
 * action. Only then does it call processReceivedData, whose result is 1 for success or 2 for
 * failure. The handler serves as its own action info.
 */
package tw.torromex.device.action;

import android.bluetooth.BluetoothDevice;

public abstract class ActionCallbackHandler extends BluetoothActionInfo {

    // Results of dispatchReceivedData / processReceivedData
    public static final int RET_RECEIVED_DATA_NOT_MATCHED = 0;
    public static final int RET_HANDLED_OK = 1;
    public static final int RET_HANDLED_ERROR = 2;

    public interface IReceivedCallBackData{}

    public ActionCallbackHandler(BluetoothDevice bluetoothDevice){
        super(bluetoothDevice);
    }

    /**
     * Subclasses' processReceivedData casts without checking, relying on this acceptance test
     * running first.
     */
    public int dispatchReceivedData(IReceivedCallBackData receivedData){
        if(!acceptsReceivedData(receivedData))
            return RET_RECEIVED_DATA_NOT_MATCHED;
        return processReceivedData(receivedData);
    }

    public abstract boolean acceptsReceivedData(IReceivedCallBackData receivedData);
    public abstract int processReceivedData(IReceivedCallBackData receivedData);
    public IActionInfo exportActionInfo(){return this;}

}
