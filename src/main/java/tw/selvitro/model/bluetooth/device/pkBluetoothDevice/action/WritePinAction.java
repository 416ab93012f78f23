/*
 * Changes the device PIN in two steps: it writes the current and new PIN through the B201
 * characteristic, then reads B200 to check the password-set flag. The write is encoded locally, so
 * encoding failures make startWritePin return false at once. Failures after the write starts are
 * reported as result code 2. Result code 1 is set only when the later read decodes a flag of
 * false.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB200Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB201Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class WritePinAction extends PKBluetoothDeviceAction {

    /**
     * Null until startWritePin reaches step one; holds the values from that call for the getters.
     */
    @Nullable
    private String mCurrentPin;
    @Nullable
    private String mNewPin;

    public WritePinAction(
            @NonNull PKBluetoothDevice targetPKBluetoothDevice,
            @Nullable IActionFinishedCallback actionFinishedCallback) {
        super(targetPKBluetoothDevice, actionFinishedCallback);
    }

    @RequiresPermission
    private boolean startStep01WritePinOfDevice(@NonNull String currentPin, @NonNull String newPin) {

        // Stored before the editor is built, so the getters return these PINs even when the start
        // returns false.
        mCurrentPin = currentPin;
        mNewPin = newPin;

        // The editor gets both PINs together with the B201 characteristic object; null means it
        // could not be built from them.
        CharB201Editor char03Editor = CharB201Editor.convertFrom(
                mPKBluetoothDevice.getCharacteristic(CharB201Editor.UUID_B201),
                mPKBluetoothDevice.getBluetoothDevice(),
                currentPin,
                newPin
        );

        if (char03Editor == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        BluetoothGattCharacteristic writePinCharacteristic = char03Editor.encodeDataToChar();
        if (writePinCharacteristic == null) {
            return false;
        }

        return mPKBluetoothDevice.startWriteCharacteristic(writePinCharacteristic, new ActionSuccessCallback() {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo writePinCharDataActionInfo) {
                // After a successful write the B200 check starts; if that read cannot start the
                // chain stops, so result 2 is set here.
                if (!startStep02CheckCustomerPinSettingOfTUTK()) {
                    setActionResult(2);
                }
            }
        }, 5 * 60 * 1000);
    }

    @RequiresPermission
    private boolean startStep02CheckCustomerPinSettingOfTUTK() {
        return mPKBluetoothDevice.startReadCharacteristic(CharB200Editor.UUID_B200, new ActionSuccessCallback() {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo readCharDataActionInfo) {

                CharB200Editor char00Editor = CharB200Editor.convertFrom(
                        CharacteristicCallbackHandler.getCharacteristicOf(readCharDataActionInfo),
                        mPKBluetoothDevice.getBluetoothDevice());

                if (char00Editor == null) {
                    Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                    setActionResult(2);
                    return;
                }

                if (!char00Editor.decodeDataFromChar()) {
                    setActionResult(2);
                    return;
                }

                final Boolean hasPwdSet = char00Editor.getHasPwdSet();

                // Only an explicit false passes: true or a null flag both give result 2. The
                // unboxing in hasPwdSet == true is reached only after the null check.
                if (hasPwdSet == null || hasPwdSet == true) {
                    setActionResult(2);
                } else {
                    setActionResult(1);
                }
            }
        }, 5 * 60 * 1000);
    }

    @Nullable
    public String getCurrentPin() {
        return mCurrentPin;
    }

    @Nullable
    public String getNewPin() {
        return mNewPin;
    }

    /**
     * One-shot guard; the return value only says whether the B201 write started.
     */
    @RequiresPermission
    public boolean startWritePin(@NonNull String currentPin, @NonNull String newPin) {
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }
        mIsActionStarted = true;
        return startStep01WritePinOfDevice(currentPin, newPin);
    }
}
