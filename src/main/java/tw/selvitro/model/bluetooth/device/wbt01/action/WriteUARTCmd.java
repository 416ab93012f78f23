/*
 * Sends raw UART command bytes to the device through one write of characteristic C000, the same
 * characteristic that ReadUARTCmd reads. The bytes are recorded first. Then CharC000Editor wraps
 * and encodes them and the write is started. Success reports result 1.
 */
package tw.selvitro.model.bluetooth.device.wbt01.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharC000Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class WriteUARTCmd extends PKBluetoothDeviceAction
{
    // *************************
    // * Private Member
    // *************************
    @Nullable private byte[]    mCmdRawDate;

    // *************************
    // * Constructor
    // *************************
    public WriteUARTCmd(@NonNull PKBluetoothDevice pkBluetoothDevice,
                        @Nullable IActionFinishedCallback actionFinishedCallback)
    {
        super(pkBluetoothDevice, actionFinishedCallback);
    }

    // *************************
    // * Private Method
    // *************************
    @RequiresPermission
    private boolean startStep01WriteUARTCmd(byte[] cmdRawDate)
    {
        mCmdRawDate = cmdRawDate;
        CharC000Editor writeCharacteristicC000 =
                CharC000Editor.convertFrom(mPKBluetoothDevice.getCharacteristic(CharC000Editor.UUID_C000), mPKBluetoothDevice.getBluetoothDevice(), cmdRawDate);

        if (writeCharacteristicC000 == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        BluetoothGattCharacteristic characteristic = writeCharacteristicC000.encodeDataToChar();

        if (characteristic == null) {
            return false;
        }

        // The return value only tells whether the write was started. Completion is signalled by
        // result 1 in the callback.
        return mPKBluetoothDevice.startWriteCharacteristic(
                characteristic,
                new PKBluetoothDeviceAction.ActionSuccessCallback()
                {
                    @Override
                    public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo)
                    {
                        setActionResult(1);
                    }
                },
                300000L
        );
    }

    // *************************
    // * Getter/Setter
    // *************************
    @Nullable public byte[] getCmdRawDate()
    {
        return mCmdRawDate;
    }

    // *************************
    // * Public Method
    // *************************
    public boolean startWriteUARTCmd(byte[] rawData)
    {
        // Single-use guard. The flag is set before the write, so a failed start still uses up the
        // instance.
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        mIsActionStarted = true;
        return startStep01WriteUARTCmd(rawData);
    }
}
