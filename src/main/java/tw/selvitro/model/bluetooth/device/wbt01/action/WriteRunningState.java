/*
 * Sets the device running state by writing a boolean to characteristic B205 once.
 * startWriteRunningState guards against reuse, then stores the requested value, builds and encodes
 * the characteristic, and starts the write. The success callback reports result 1.
 */
package tw.selvitro.model.bluetooth.device.wbt01.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB205Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class WriteRunningState extends PKBluetoothDeviceAction
{
    // *************************
    // * Private Member
    // *************************
    @Nullable private Boolean   mRunningMode;

    // *************************
    // * Constructor
    // *************************
    public WriteRunningState(@NonNull PKBluetoothDevice pkBluetoothDevice,
                             @Nullable IActionFinishedCallback actionFinishedCallback)
    {
        super(pkBluetoothDevice, actionFinishedCallback);
    }

    // *************************
    // * Private Method
    // *************************
    @RequiresPermission
    private boolean startStep01WriteRunningState(boolean isRunning)
    {
        mRunningMode = isRunning;
        CharB205Editor writeCharacteristicB205 =
                CharB205Editor.convertFrom(mPKBluetoothDevice.getCharacteristic(CharB205Editor.UUID_B205), mPKBluetoothDevice.getBluetoothDevice(), isRunning);

        if (writeCharacteristicB205 == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        // A null encoding ends the attempt with a false return and no result code.
        BluetoothGattCharacteristic characteristic = writeCharacteristicB205.encodeDataToChar();

        if (characteristic == null) {
            return false;
        }

        return mPKBluetoothDevice.startWriteCharacteristic(
                characteristic,
                new PKBluetoothDeviceAction.ActionSuccessCallback()
                {
                    @Override
                    public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo)
                    {
                        // Only the success path is handled here: it reports result 1 after the
                        // single write succeeds.
                        setActionResult(1);
                    }
                },
                300000L
        );
    }

    // *************************
    // * Getter/Setter
    // *************************
    @Nullable public Boolean getRunningMode() {
        return mRunningMode;
    }

    // *************************
    // * Public Method
    // *************************
    public boolean startWriteRunningState(boolean isRunning)
    {
        // Each instance runs once. A repeated call logs and returns false without sending
        // anything.
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        mIsActionStarted = true;
        return startStep01WriteRunningState(isRunning);
    }
}
