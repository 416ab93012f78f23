/*
 * Writes a private key string to characteristic B107 page by page. CharB107Editor splits the key
 * into transport pages. The loop writes the page at the current index, and when that write
 * succeeds a new thread calls the loop with the next index. Passing the last page reports result
 * 1. A page that cannot be started from within the chain reports result 2.
 */
package tw.selvitro.model.bluetooth.device.wbt01.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB107Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class WriteAwsPrivateKey extends PKBluetoothDeviceAction
{
    // *************************
    // * Constructor
    // *************************
    public WriteAwsPrivateKey(@NonNull PKBluetoothDevice pkBluetoothDevice,
                              @Nullable IActionFinishedCallback actionFinishedCallback)
    {
        super(pkBluetoothDevice, actionFinishedCallback);
    }

    // *************************
    // * Private Method
    // *************************
    @RequiresPermission
    private boolean startStep01WriteAwsPrivateKey(@NonNull String awsPrivateKey)
    {
        // A null editor ends the action before any write, with only a false return and no result
        // code.
        CharB107Editor writeCharacteristicB107 =
                CharB107Editor.convertFrom(mPKBluetoothDevice.getCharacteristic(CharB107Editor.UUID_B107), mPKBluetoothDevice.getBluetoothDevice(), awsPrivateKey);

        if (writeCharacteristicB107 == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        return startStep01WriteAwsPrivateKeyLoop(writeCharacteristicB107, 0);
    }

    private boolean startStep01WriteAwsPrivateKeyLoop(@NonNull final CharB107Editor charB107Editor,
                                                      final int pageIndex)
    {
        // Null split data or a negative index is rejected. This class only ever passes 0 and then
        // increasing values.
        if (charB107Editor.getSplitTransportData() == null || pageIndex < 0) {
            Debug.invalidPrecondition();
            return false;
        }

        // With 2 pages the loop writes index 0 and then index 1; index 2 then meets this check and
        // reports result 1. With no pages, the action succeeds without writing anything.
        if (charB107Editor.getSplitTransportData().length <= pageIndex) {
            setActionResult(1);
            return true;
        }

        charB107Editor.setPageIndex(pageIndex);

        BluetoothGattCharacteristic characteristic = charB107Editor.encodeDataToChar();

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
                        // A new thread runs the next step, so the following write is started
                        // outside the success callback. A false return from that step becomes
                        // result 2 here, since nothing else observes it.
                        new Thread(() -> {
                            if (!startStep01WriteAwsPrivateKeyLoop(charB107Editor, pageIndex + 1)) {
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
    public boolean startWriteAwsPrivateKey(@NonNull String awsPrivateKey)
    {
        // Single-use guard. A second call on the same instance logs and returns false, whether or
        // not the first run finished.
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        mIsActionStarted = true;
        return startStep01WriteAwsPrivateKey(awsPrivateKey);
    }
}
