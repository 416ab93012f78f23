/*
 * Reads the UART command characteristic C000 from a connected device once and keeps the decoded
 * raw bytes. startReadUARTCmd marks the action as started and issues the read. The success
 * callback converts the returned characteristic into a CharC000Editor, decodes it, stores the
 * bytes and reports result 1. A failed conversion or decode reports result 2. getCmdRawDate holds
 * data only after result 1 has been reported.
 */
package tw.selvitro.model.bluetooth.device.wbt01.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharC000Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class ReadUARTCmd extends PKBluetoothDeviceAction
{
    // *************************
    // * Private Member
    // *************************
    @Nullable private byte[]    mCmdRawDate;

    // *************************
    // * Constructor
    // *************************
    public ReadUARTCmd(@NonNull PKBluetoothDevice pkBluetoothDevice,
                       @Nullable IActionFinishedCallback actionFinishedCallback)
    {
        super(pkBluetoothDevice, actionFinishedCallback);
    }

    // *************************
    // * Private Method
    // *************************
    @RequiresPermission
    private boolean startStep01ReadUARTCmd()
    {
        // The return value only tells whether the read was started, not whether it succeeded. The
        // outcome arrives later through setActionResult in the callback below.
        return mPKBluetoothDevice.startReadCharacteristic(
                CharC000Editor.UUID_C000,
                new ActionSuccessCallback()
                {
                    @Override
                    public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo)
                    {
                        CharC000Editor readCharacteristicC000 =
                                CharC000Editor.convertFrom(CharacteristicCallbackHandler.getCharacteristicOf(actionInfo), mPKBluetoothDevice.getBluetoothDevice());

                        if (readCharacteristicC000 == null) {
                            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                            setActionResult(2);
                            return;
                        }

                        // A characteristic that converts but fails to decode is handled the same
                        // way as one that cannot be converted: result 2, with mCmdRawDate left
                        // null.
                        if (!readCharacteristicC000.decodeDataFromChar()) {
                            setActionResult(2);
                            return;
                        }

                        mCmdRawDate = readCharacteristicC000.getCmdRawDate();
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
    public boolean startReadUARTCmd()
    {
        // Each instance runs once. A second call logs and returns false without touching the
        // device, even after the first run has finished.
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        mIsActionStarted = true;
        return startStep01ReadUARTCmd();
    }
}
