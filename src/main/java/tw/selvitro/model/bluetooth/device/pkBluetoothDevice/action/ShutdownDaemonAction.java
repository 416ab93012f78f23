/*
 * Sends one write to the device's B203 characteristic, encoded by CharB203Editor, and sets result
 * code 1 when the write's success callback runs. The payload is built before any I/O, so a missing
 * editor or a failed encoding makes the start method return false and sets no result.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB203Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class ShutdownDaemonAction extends PKBluetoothDeviceAction {

    public ShutdownDaemonAction(@NonNull PKBluetoothDevice targetPKBluetoothDevice, @Nullable IActionFinishedCallback actionFinishedCallback) {
        super(targetPKBluetoothDevice, actionFinishedCallback);
    }

    /**
     * No read comes before the write: the editor wraps the characteristic object taken from
     * getCharacteristic, not a freshly read value.
     */
    @RequiresPermission
    private boolean startStep01ShutdownDaemon() {

        CharB203Editor char04Editor = CharB203Editor.convertFrom(
                mPKBluetoothDevice.getCharacteristic(CharB203Editor.UUID_B203),
                mPKBluetoothDevice.getBluetoothDevice()
        );

        if (char04Editor == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        BluetoothGattCharacteristic shutdownDaemonCharacteristic = char04Editor.encodeDataToChar();
        if (shutdownDaemonCharacteristic == null) {
            return false;
        }

        // The reply to the write is not examined; reaching the success callback is enough for
        // result 1.
        return mPKBluetoothDevice.startWriteCharacteristic(shutdownDaemonCharacteristic, new ActionSuccessCallback() {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo writeCharDataActionInfo) {
                setActionResult(1);
            }
        }, 5 * 60 * 1000);
    }

    /**
     * Runs once per instance; a second call logs and returns false.
     */
    @RequiresPermission
    public boolean startShutdownDaemon() {
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }
        mIsActionStarted = true;
        return startStep01ShutdownDaemon();
    }
}
