/*
 * Adapts the shared Wi-Fi connect action for the wbt01 device. The convertFrom override supplies
 * the wbt01 b101 editor in place of the base one. startInterruptConnectWifiAP builds a b102 write
 * with the connect flag set to false and queues it on the device, and the action result becomes 1
 * once that write completes. The method reports whether the write was queued, not whether it
 * finished.
 */
package tw.selvitro.model.bluetooth.device.wbt01.action;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB101Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB102Editor;
import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class ConnectWifiAPAction extends tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ConnectWifiAPAction
{
    public ConnectWifiAPAction(@NonNull PKBluetoothDevice PKBluetoothDevice, @Nullable IActionFinishedCallback callback)
    {
        super(PKBluetoothDevice, callback);
    }

    @Override
    public CharB101Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, @NonNull PkBluetoothWifiAp wifiAp, @NonNull String wifiPassword)
    {
        // The wbt01 editor is returned through the base return type, so it must extend the base
        // CharB101Editor.
        return tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB101Editor.convertFrom(characteristic, device, wifiAp, wifiPassword);
    }


    // ===================================================================================================

    @RequiresPermission
    public boolean startInterruptConnectWifiAP()
    {
        // If no matching b102 characteristic is passed in, convertFrom returns null and no
        // interrupt is sent.
        CharB102Editor charB102Editor = CharB102Editor.convertFrom(mPKBluetoothDevice.getCharacteristic(CharB102Editor.UUID_B102), mPKBluetoothDevice.getBluetoothDevice());
        if (charB102Editor == null)
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }
        // The connect flag is set to false on the editor before its value is encoded below.
        charB102Editor.setIsConnect(false);

        BluetoothGattCharacteristic writeCharacteristic = charB102Editor.encodeDataToChar();
        // A failed encode returns false before anything is queued, and leaves the action result
        // unset.
        if (writeCharacteristic == null)        return false;


        return // return result of written a interrupt command
                mPKBluetoothDevice.startWriteCharacteristic(writeCharacteristic, new PKBluetoothDeviceAction.ActionSuccessCallback()
                {
                    // Result 1 is the same code the other actions here set on their success paths.
                    // This callback never sets a failure result.
                    @Override
                    public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo)
                    {
                        // Write done event is a interrupt connecting success event
                        setActionResult(1);
                    }
                }, 300000L);
    }
}
