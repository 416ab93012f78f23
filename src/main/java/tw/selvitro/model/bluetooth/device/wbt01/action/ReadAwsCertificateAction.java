/*
 * Reads the AWS certificate status from the b106 characteristic, once per action.
 * startAwsCertificateRead refuses a second start and then queues a characteristic read. The
 * success callback wraps the returned characteristic in the wbt01 b106 editor, decodes it, stores
 * the status string and sets result 1. A missing editor or a failed decode sets result 2 instead.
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
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class ReadAwsCertificateAction extends PKBluetoothDeviceAction
{
    /**
     * Starts as an empty string, so the getter returns "" rather than null until a read succeeds.
     */
    private String mReadAWSCertificateStatus = "";
    public ReadAwsCertificateAction(@NonNull PKBluetoothDevice PKBluetoothDevice, @Nullable IActionFinishedCallback callback)
    {
        super(PKBluetoothDevice, callback);
    }

    // ===================================================================================================
    // ===================================================================================================
    // ===================================================================================================

    @RequiresPermission
    private boolean startReadAwsCertificatePem()
    {
        // Returns whether the read was queued. The decode outcome arrives later through the
        // callback as the action result.
        return mPKBluetoothDevice.startReadCharacteristic(CharB106Editor.UUID_B106, new PKBluetoothDeviceAction.ActionSuccessCallback()
        {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo)
            {
                BluetoothGattCharacteristic characteristic = CharacteristicCallbackHandler.getCharacteristicOf(actionInfo);

                CharB106Editor charB106Editor = CharB106Editor.convertFrom(characteristic, mPKBluetoothDevice.getBluetoothDevice(), null);
                // Null here means the characteristic was missing or not b106. The action finishes
                // with result 2, and the status keeps its previous value.
                if (charB106Editor == null)
                {
                    Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                    setActionResult(2);
                    return;
                }

                // A failed decode also ends with result 2 before the status is touched.
                boolean isDecodeSuccess = charB106Editor.decodeDataFromChar();
                if (!isDecodeSuccess)
                {
                    setActionResult(2);
                    return;
                }

                Debug.logVerbose("讀取WBT設備MD5狀態_3 = "+charB106Editor.getAwsCertificateStatus());
                // AWS cert. status
                mReadAWSCertificateStatus = charB106Editor.getAwsCertificateStatus();

                // Result 1 is set only after the status is stored, so the getter already returns
                // the new value when the result is set.
                setActionResult(1);
            }
        }, 300000L);
    }

    // ---------------------------------------------------------------------------------------------------
    public String getReadAWSCertificateStatsResult(){
        // Returns the stored value without reading the device again. It is unchanged after a
        // result of 2.
        return mReadAWSCertificateStatus;
    }
    // ===================================================================================================
    // ===================================================================================================
    // ===================================================================================================

    public boolean startAwsCertificateRead()
    {
        // Should NOT called again in running Action
        if (mIsActionStarted)
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }
        // The flag is set before the read is queued, so a second call is refused even if queuing
        // fails and this call returns false.
        mIsActionStarted = true;

        return startReadAwsCertificatePem();
    }
}
