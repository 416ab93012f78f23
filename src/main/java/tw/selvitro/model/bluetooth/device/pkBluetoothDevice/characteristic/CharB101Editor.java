/*
 * Builds the value written to the B101 characteristic from one PkBluetoothWifiAp and a password,
 * both fixed at construction. encodeDataToChar joins six tagged fields with ";" in a fixed order:
 * I (SSID), M, C, S and E from the access point, then K (the password). It stores the text in the
 * local characteristic and returns it for the caller to write.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public class CharB101Editor extends CharEditor implements CharEditor.ICharEncoder {

    public static final String UUID_STR = "0000b101-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B101 = UUID.fromString(UUID_STR);

    /**
     * Set only in the constructor; they are protected, and the class is not final, so subclasses
     * can read them.
     */
    protected @NonNull PkBluetoothWifiAp mWifiAPInfo;
    protected @NonNull String mPassword;

    public static @Nullable CharB101Editor convertFrom(
            @Nullable BluetoothGattCharacteristic characteristicFrom,
            @NonNull BluetoothDevice bluetoothDevice,
            @NonNull PkBluetoothWifiAp wifiAPInfo,
            @NonNull String strPassword
    ) {
        if (characteristicFrom != null &&
            UUID_B101.equals(UUID.fromString(characteristicFrom.getUuid().toString()))
        ) {
            return new CharB101Editor(characteristicFrom, bluetoothDevice, wifiAPInfo, strPassword);
        } else {
            return null;
        }
    }

    /* -- Interface implement -- */

    @Override
    public @Nullable BluetoothGattCharacteristic encodeDataToChar() {
        // The format string fixes both the field order and the five ";" separators, so reordering
        // the arguments changes the wire layout.
        String dataToSend = String.format("%s;%s;%s;%s;%s;%s",
                encodeStringToCharValue(mWifiAPInfo.getSsid(), "I"),
                encodeIntegerToCharValue(mWifiAPInfo.getOperationMode(), "M"),
                encodeIntegerToCharValue(mWifiAPInfo.getChannelNumber(), "C"),
                encodeIntegerToCharValue(mWifiAPInfo.getSecurityType(), "S"),
                encodeIntegerToCharValue(mWifiAPInfo.getEncryptionType(), "E"),
                encodeStringToCharValue(mPassword, "K")
        );
        // setValue only updates the local copy; on failure the method logs and returns null
        // instead of the characteristic.
        if (! mCharacteristic.setValue(dataToSend)) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }
        return mCharacteristic;
    }

    /* -- Constructor -- */

    public CharB101Editor(
            @NonNull BluetoothGattCharacteristic characteristic,
            @NonNull BluetoothDevice bluetoothDevice,
            @NonNull PkBluetoothWifiAp WifiAPInfo,
            @NonNull String strPassword /* String not be null*/
    ) {
        super(characteristic, bluetoothDevice);
        mWifiAPInfo = WifiAPInfo;
        mPassword = strPassword;
    }

}
