/*
 * Reads the device information value from the characteristic with UUID b200 and extends the shared
 * B200 editor with two more fields. decodeDataFromChar fills the password flag held by the parent,
 * plus a result string and a Bluetooth address, each from its own tag.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CharB200Editor extends tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB200Editor
{
    /**
     * Null until decodeDataFromChar runs, and the getters return it as is.
     */
    private String devBtAddress;
    private String readDeviceInfoResult;

    public CharB200Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    @Nullable
    public static CharB200Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        if (characteristic != null)
        {
            if ("0000b200-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString()))
            {
                return new CharB200Editor(characteristic, device);
            }
        }
        return null;
    }

    @Override
    public boolean decodeDataFromChar()
    {
        String characteristicValue = mCharacteristic.getStringValue(0);
        // Only the P flag decides success, so the U and M fields may be null even when the method
        // returns true.
        this.mHasPwdSet = decodeBooleanFromCharValue(characteristicValue, "P");
        this.readDeviceInfoResult = decodeStringFromCharValue(characteristicValue, "U");
        this.devBtAddress = decodeStringFromCharValue(characteristicValue, "M");
        return (this.mHasPwdSet != null);
    }

    public String getDevBtAddress()
    {
        return this.devBtAddress;
    }

    public String getReadDeviceInfoResult()
    {
        return this.readDeviceInfoResult;
    }
}
