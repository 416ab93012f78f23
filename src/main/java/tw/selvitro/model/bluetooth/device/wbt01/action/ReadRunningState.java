/*
 * Reads the device's running mode from the b205 characteristic, once per action.
 * startReadRunningState refuses a second start, then queues the read. The success callback wraps
 * the characteristic in the wbt01 b205 editor, decodes it, stores the running mode and sets result
 * 1. A missing editor or a failed decode sets result 2 instead. getRunningMode returns the stored
 * Boolean, which is null until a decode succeeds.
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
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class ReadRunningState extends PKBluetoothDeviceAction
{

    // ===================================================================================================
    // ===================================================================================================
    // ===================================================================================================
    @Nullable
    private Boolean mRunningMode;

    public ReadRunningState(@NonNull PKBluetoothDevice PKBluetoothDevice, @Nullable IActionFinishedCallback callback)
    {
        super(PKBluetoothDevice, callback);
    }

    // ===================================================================================================
    // ===================================================================================================
    // ===================================================================================================

    @RequiresPermission
    private boolean startStep01ReadRunningState()
    {
        // Returns whether the read was queued. The decoded mode arrives later through the
        // callback.
        return mPKBluetoothDevice.startReadCharacteristic(CharB205Editor.UUID_B205, new PKBluetoothDeviceAction.ActionSuccessCallback()
        {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo)
            {
                // Takes the characteristic carried by the finished read; convertFrom checks it
                // below.
                BluetoothGattCharacteristic characteristic = CharacteristicCallbackHandler.getCharacteristicOf(actionInfo);

                CharB205Editor charB205Editor = CharB205Editor.convertFrom(characteristic, mPKBluetoothDevice.getBluetoothDevice());
                // Null means the characteristic was missing or not b205. The action finishes with
                // result 2, and mRunningMode stays as it was.
                if (charB205Editor == null)
                {
                    Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                    setActionResult(2);
                    return;
                }

                // A failed decode also gives result 2 without touching mRunningMode.
                boolean isDecodeSuccess = charB205Editor.decodeDataFromChar();
                if (!isDecodeSuccess)
                {
                    setActionResult(2);
                    return;
                }

                // The mode is stored before the result is set, so getRunningMode already returns
                // it once result 1 is set.
                ReadRunningState.this.mRunningMode  = charB205Editor.getRunningMode();
                setActionResult(1);
            }
        }, 300000L);
    }


    // ===================================================================================================
    @Nullable
    public Boolean getRunningMode()
    {
        // Null means no successful decode has stored a value yet.
        return mRunningMode;
    }

    // ===================================================================================================

    public boolean startReadRunningState()
    {
        // Should NOT called again in running Action
        if (mIsActionStarted)
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }
        // The flag is set before queuing, so a second call is refused even if this first read
        // fails to queue and returns false.
        mIsActionStarted = true;

        // Whether the read was queued is passed straight back to the caller.
        return startStep01ReadRunningState();
    }
}
