/*
 * Writes a certificate PEM string to characteristic B106 as a sequence of pages, one GATT write at
 * a time. CharB106Editor builds the split transport data. The loop method sets the page index,
 * encodes that page and writes it. On each successful write it starts a new thread that calls the
 * loop again for the next index. Once the index passes the last page the action reports result 1.
 * A page that cannot be started after the first reports result 2.
 */
package tw.selvitro.model.bluetooth.device.wbt01.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB106Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class WriteAwsCertificatePem extends PKBluetoothDeviceAction
{
    // *************************
    // * Constructor
    // *************************
    public WriteAwsCertificatePem(@NonNull PKBluetoothDevice pkBluetoothDevice,
                                  @Nullable IActionFinishedCallback actionFinishedCallback)
    {
        super(pkBluetoothDevice, actionFinishedCallback);
    }

    // *************************
    // * Private Method
    // *************************
    @RequiresPermission
    private boolean startStep01WriteAwsCertificatePem(@NonNull String awsCertificatePem)
    {
        // When the editor cannot be built, the method returns false without setting any result
        // code, so the caller learns of this only from the return value.
        CharB106Editor writeCharacteristicB106 =
                CharB106Editor.convertFrom(mPKBluetoothDevice.getCharacteristic(CharB106Editor.UUID_B106), mPKBluetoothDevice.getBluetoothDevice(), awsCertificatePem);

        if (writeCharacteristicB106 == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        return startStep01WriteAwsCertificatePemLoop(writeCharacteristicB106, 0);
    }

    private boolean startStep01WriteAwsCertificatePemLoop(@NonNull final CharB106Editor charB106Editor,
                                                          final int pageIndex)
    {
        if (charB106Editor.getSplitTransportData() == null || pageIndex < 0) {
            Debug.invalidPrecondition();
            return false;
        }

        // Termination check. With 3 pages, writes go to indexes 0, 1 and 2, and the callback after
        // page 2 calls the loop with index 3, which reports result 1. Empty split data reports
        // result 1 at once with no write at all.
        if (charB106Editor.getSplitTransportData().length <= pageIndex) {
            setActionResult(1);
            return true;
        }

        charB106Editor.setPageIndex(pageIndex);
        BluetoothGattCharacteristic characteristic = charB106Editor.encodeDataToChar();

        if (characteristic == null) {
            return false;
        }

        return mPKBluetoothDevice.startWriteCharacteristic(
                characteristic,
                new ActionSuccessCallback()
                {
                    @Override
                    public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo)
                    {
                        // The next page starts on a fresh thread rather than inside the write
                        // callback, after the previous page's write has succeeded. Its false
                        // return becomes result 2 here because no caller is left to receive it.
                        new Thread(() -> {
                            if (!startStep01WriteAwsCertificatePemLoop(charB106Editor, pageIndex + 1)) {
                                setActionResult(2);
                            }
                        }).start();
                    }
                },
                300000L
        );
    }

    // *************************
    // * Public Method
    // *************************
    public boolean startWriteAwsCertificatePem(@NonNull String awsCertificatePem)
    {
        // Single-use guard. The flag is set before the write is attempted, so even a failed start
        // uses up the instance.
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        mIsActionStarted = true;
        return startStep01WriteAwsCertificatePem(awsCertificatePem);
    }
}
