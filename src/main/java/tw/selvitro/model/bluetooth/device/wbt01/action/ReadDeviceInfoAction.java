/*
 * Replaces the device-info step of the shared read-device-info action for the wbt01 device. The
 * overridden startStep02ReadDeviceInfo queues a read of the b200 characteristic and decodes it
 * with the wbt01 b200 editor. From the decode it stores the password-set flag, the device-info
 * result and the device Bluetooth address. It posts all three as one EventReadDeviceInfo on the
 * default EventBus, then sets the action result, which is 1 only when the password flag is
 * non-null.
 */
package tw.selvitro.model.bluetooth.device.wbt01.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB200Editor;
import tw.selvitro.model.events.EventReadDeviceInfo;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class ReadDeviceInfoAction extends tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadDeviceInfoAction
{
    /**
     * Both fields stay null until the callback decodes the characteristic, and nothing else here
     * assigns them.
     */
    private String readDeviceInfoResult;
    private String devBtAddress;

    public ReadDeviceInfoAction(@NonNull PKBluetoothDevice PKBluetoothDevice, @Nullable IActionFinishedCallback callback)
    {
        super(PKBluetoothDevice, callback);
    }

    // ===================================================================================================
    // ===================================================================================================
    // ===================================================================================================

    public String getDevBtAddress()
    {
        return devBtAddress;
    }

    public String getReadDeviceInfoResult()
    {
        return readDeviceInfoResult;
    }

    /**
     * Returns whether the read was queued. The outcome arrives later through the callback as the
     * action result.
     */
    @Override
    public boolean startStep02ReadDeviceInfo()
    {
        return mPKBluetoothDevice.startReadCharacteristic(CharB200Editor.UUID_B200, new PKBluetoothDeviceAction.ActionSuccessCallback()
        {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo)
            {
                BluetoothGattCharacteristic characteristic = CharacteristicCallbackHandler.getCharacteristicOf(actionInfo);

                // The value is decoded with the wbt01 editor rather than the imported base
                // CharB200Editor, whose UUID_B200 is only used to choose what to read.
                tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB200Editor charB200Editor
                        = tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB200Editor.convertFrom(characteristic, mPKBluetoothDevice.getBluetoothDevice());
                // A null editor or a failed decode ends with result 2 before any field changes and
                // before any event is posted.
                if (charB200Editor == null)
                {
                    Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                    setActionResult(2);
                    return;
                }

                boolean isDecodeSuccess = charB200Editor.decodeDataFromChar();
                if (!isDecodeSuccess)
                {
                    setActionResult(2);
                    return;
                }

                // mHasPwdSet is inherited from the base action and is overwritten here.
                mHasPwdSet = charB200Editor.getHasPwdSet();
                readDeviceInfoResult = charB200Editor.getReadDeviceInfoResult();
                devBtAddress = charB200Editor.getDevBtAddress();
                // The event is posted even when mHasPwdSet is null, and before setActionResult
                // runs, so subscribers receive the values first.
                EventBus.getDefault().post(new EventReadDeviceInfo(mHasPwdSet, readDeviceInfoResult, devBtAddress));

                // if param has enter, then its valid and success
                setActionResult((mHasPwdSet != null) ? 1 : 2);
            }
        }, 300000L);
    }
}
