package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

/**
 * Writes a fixed command to characteristic B203. It keeps no state of its own.
 */
public final class CharB203Editor extends CharEditor implements CharEditor.ICharEncoder
{
    /**
     * Must stay lowercase, because convertFrom compares it with the output of UUID.toString().
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String UUID_STR = "0000b203-0000-1000-8000-00805f9b34fb";

    public static final UUID UUID_B203 = UUID.fromString(UUID_STR);

    /**
     * 取得本 Characteristic 的 Editor
     *
     * @param characteristic 呼叫本 method 的 characteristic
     * @param device         至執行讀取動作的 BLE connection 的 {@link BluetoothDevice}
     * @return {@link CharB203Editor} instance, null if input characteristic is NOT match to this
     */
    @Nullable
    public static CharB203Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        // characteristic is null or not "equal" to current UUID_xxxx, fail
        if (characteristic == null ||
                !UUID_STR.equals(characteristic.getUuid().toString()))
            return null;

        CharB203Editor charB203Editor = new CharB203Editor(characteristic, device);
        return charB203Editor;
    }

    // ===================================================================================================

    public CharB203Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    // ===================================================================================================

    private static final String PARAMETER_S = "S=1";

    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public BluetoothGattCharacteristic encodeDataToChar()
    {
        // Every call writes the same literal "S=1". Nothing here goes through
        // encodeStringToCharValue.
        final String newCharValue = PARAMETER_S;
        // A false from setValue is logged and reported as null, rather than returning a
        // characteristic whose value may not be the command.
        if (!mCharacteristic.setValue(newCharValue))
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }

        // The same characteristic object is returned with its value replaced.
        return mCharacteristic;
    }
}
