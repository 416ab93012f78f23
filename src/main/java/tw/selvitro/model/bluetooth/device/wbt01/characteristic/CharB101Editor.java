/*
 * Builds the WiFi setup value for the characteristic with UUID b101 from an access point
 * description and a password. convertFrom accepts only that characteristic, and the encoder turns
 * the stored fields into one semicolon-separated string of five tagged fields.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.lanmeto.log.Debug;

public final class CharB101Editor extends tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB101Editor
{
    public CharB101Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, @NonNull PkBluetoothWifiAp wifiAPInfo, @NonNull String password)
    {
        super(characteristic, device, wifiAPInfo, password);
    }

    /**
     * WiFi 設定特徵值：I=SSID、M=工作模式、S=安全類型、E=加密類型、K=密碼，以<分號> ; 分隔
     */
    @Override
    @Nullable
    public BluetoothGattCharacteristic encodeDataToChar()
    {
        // The field order is fixed: SSID, mode, security type, encryption type, password. Each
        // field goes through the parent's string or integer tag encoder with its letter.
        String characteristicValue = String.format("%s;%s;%s;%s;%s", encodeStringToCharValue(this.mWifiAPInfo.getSsid(), "I"), encodeIntegerToCharValue(this.mWifiAPInfo.getOperationMode(), "M"), encodeIntegerToCharValue(this.mWifiAPInfo.getSecurityType(), "S"), encodeIntegerToCharValue(this.mWifiAPInfo.getEncryptionType(), "E"), encodeStringToCharValue(this.mPassword, "K"));

        // A rejected setValue yields null, so the caller gets no characteristic to write.
        if (!mCharacteristic.setValue(characteristicValue))
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }
        return mCharacteristic;
    }

    @Nullable
    public static CharB101Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, @NonNull PkBluetoothWifiAp wifiAPInfo, @NonNull String password)
    {
        if (characteristic != null)
        {
            // The comparison uses the lowercase string form that UUID.toString produces, so any
            // other characteristic gives null rather than an editor.
            if ("0000b101-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString()))
            {
                return new CharB101Editor(characteristic, device, wifiAPInfo, password);
            }
        }
        return null;
    }
}
