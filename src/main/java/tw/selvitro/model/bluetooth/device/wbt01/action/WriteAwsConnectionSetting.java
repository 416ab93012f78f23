/*
 * Sends an endpoint and thing name to the device through one write of characteristic B105, after
 * first negotiating the connection MTU. startWriteAwsConnectionSetting requests an MTU of 23 and
 * then 512, pausing after each accepted request. It then goes on to the write whatever the MTU
 * outcome was. The inputs are stored before the write, so the getters reflect the last attempt.
 * The success callback reports result 1.
 */
package tw.selvitro.model.bluetooth.device.wbt01.action;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB105Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class WriteAwsConnectionSetting extends PKBluetoothDeviceAction
{
    // *************************
    // * Private Member
    // *************************
    @Nullable private String mAwsEndpoint;
    /**
     * The endpoint and thing name of the last attempt. Both are set before encoding, so they are
     * non-null after any call, even when the write could not be started.
     */
    @Nullable private String mThingName;

    // *************************
    // * Constructor
    // *************************
    public WriteAwsConnectionSetting(@NonNull PKBluetoothDevice pkBluetoothDevice,
                                     @Nullable IActionFinishedCallback actionFinishedCallback)
    {
        super(pkBluetoothDevice, actionFinishedCallback);
    }

    // *************************
    // * Private Method
    // *************************
    @RequiresPermission
    private boolean startStep01WriteAwsConnectionSetting(@NonNull String awsEndpoint,
                                                         @NonNull String thingName)
    {
        mAwsEndpoint = awsEndpoint;
        mThingName = thingName;

        CharB105Editor writeCharacteristicB105 =
                CharB105Editor.convertFrom(mPKBluetoothDevice.getCharacteristic(CharB105Editor.UUID_B105), mPKBluetoothDevice.getBluetoothDevice(), awsEndpoint, thingName);

        if (writeCharacteristicB105 == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        // A null encoding ends the attempt with a false return and no result code.
        BluetoothGattCharacteristic characteristic = writeCharacteristicB105.encodeDataToChar();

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
                        // Result 1 is reported once the single write succeeds. The values are not
                        // read back from the device.
                        setActionResult(1);
                    }
                },
                300000L
        );
    }

    // *************************
    // * Getter/Setter
    // *************************
    @Nullable public String getAwsEndpoint()
    {
        return mAwsEndpoint;
    }

    @Nullable public String getThingName()
    {
        return mThingName;
    }

    // *************************
    // * Public Method
    // *************************
    public boolean startWriteAwsConnectionSetting(@NonNull String awsEndpoint,
                                                  @NonNull String thingName)
    {
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }

        mIsActionStarted = true;

        // Try to set MTU to 512 byte.
        BluetoothGatt bluetoothGatt = mPKBluetoothDevice.getBTGatt();

        if (bluetoothGatt != null) {

            // The 512 request is sent only if the 23 request was accepted. A refused request, or a
            // null GATT, is only logged, and the write still proceeds at whatever MTU is in
            // effect.
            if (bluetoothGatt.requestMtu(23)) {
                try {
                    // An interrupt only prints the stack trace, and the method carries on to the
                    // next MTU request or to the write.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            
                try {
                    if (bluetoothGatt.requestMtu(512)) {
                        Thread.sleep(300);
                    } else {
                        Debug.logError("Cannot requestMtu, thingName = " + thingName);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Debug.logError("Cannot requestMtu, thingName = " + thingName);
            }
        } else {
            Debug.logError("bluetoothGatt = null, thingName = " + thingName);
        }

        return startStep01WriteAwsConnectionSetting(awsEndpoint, thingName);
    }
}
