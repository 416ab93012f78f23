/*
 * Builds the write payload for the b201 characteristic from two PIN strings. convertFrom accepts
 * the characteristic only when its UUID text equals UUID_STR, and the constructor stores the
 * current and new PIN. encodeDataToChar encodes each PIN under its own tag ("P" and "N"), joins
 * the two with a semicolon, and stores that text as the characteristic value. The characteristic
 * it returns is the one passed in, now carrying the new value for the caller to write.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public final class CharB201Editor extends CharEditor implements CharEditor.ICharEncoder
{
    @SuppressWarnings("SpellCheckingInspection")
    public static final String UUID_STR = "0000b201-0000-1000-8000-00805f9b34fb";

    public static final UUID UUID_B201 = UUID.fromString(UUID_STR);

    /**
     * 取得本 Characteristic 的 Editor
     *
     * @param characteristic 呼叫本 method 的 characteristic
     * @param device         至執行讀取動作的 BLE connection 的 {@link BluetoothDevice}
     * @return {@link CharB201Editor} instance, null if input characteristic is NOT match to this
     */
    @Nullable
    public static CharB201Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, @NonNull String pin, @NonNull String wifiPassword)
    {
        // characteristic is null or not "equal" to current UUID_xxxx, fail
        if (characteristic == null ||
                !UUID_STR.equals(characteristic.getUuid().toString()))
            return null;

        // The wifiPassword argument is passed as the constructor's newPin, so it is the string
        // that gets encoded under the "N" tag.
        CharB201Editor charB201Editor = new CharB201Editor(characteristic, device, pin, wifiPassword);
        return charB201Editor;
    }

    // ===================================================================================================

    @NonNull
    private String mCurrentPin;
    @NonNull
    private String mNewPin;

    // ===================================================================================================

    public CharB201Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, @NonNull String pin, @NonNull String newPin)
    {
        super(characteristic, device);

        // Both PINs are kept as given and are only encoded when encodeDataToChar runs.
        mCurrentPin = pin;
        mNewPin     = newPin;
    }

    // ===================================================================================================

    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public BluetoothGattCharacteristic encodeDataToChar()
    {
        // Each PIN is encoded by the inherited helper under its own tag. A null from either one
        // aborts the whole encode, so a half payload is never stored.
        final String encodedCurrentPin = encodeStringToCharValue(mCurrentPin, "P");
        final String encodedNewPin = encodeStringToCharValue(mNewPin, "N");
        if (encodedCurrentPin == null || encodedNewPin == null)            return null;


        // With encoded parts A and B, the stored text is "A;B", and the current PIN always comes
        // first.
        final String newCharValue = encodedCurrentPin + ";" + encodedNewPin;
        // setValue stores the string as the characteristic value and returns false if it could
        // not. On false, null is returned so the caller has nothing to write.
        if (!mCharacteristic.setValue(newCharValue))
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }

        // This is the same characteristic instance handed to the constructor, now holding the
        // joined value.
        return mCharacteristic;
    }
}
