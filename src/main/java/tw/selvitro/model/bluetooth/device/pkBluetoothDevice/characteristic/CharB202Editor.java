/*
 * Decodes a device identifier held in the b202 characteristic. convertFrom wraps a characteristic
 * only when its UUID text matches UUID_STR. decodeDataFromChar reads the value as text and pulls
 * out the field tagged "I", and getDevUid returns what was decoded. getDevUid is null until a
 * decode succeeds.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;

public final class CharB202Editor extends CharEditor implements CharEditor.ICharDecoder
{
    @SuppressWarnings("SpellCheckingInspection")
    public static final String UUID_STR = "0000b202-0000-1000-8000-00805f9b34fb";

    public static final UUID UUID_B202 = UUID.fromString(UUID_STR);

    /**
     * 取得本 Characteristic 的 Editor
     *
     * @param characteristic 呼叫本 method 的 characteristic
     * @param device         至執行讀取動作的 BLE connection 的 {@link BluetoothDevice}
     * @return {@link CharB202Editor} instance, null if input characteristic is NOT match to this
     */
    @Nullable
    public static CharB202Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        // characteristic is null or not "equal" to current UUID_xxxx, fail
        if (characteristic == null ||
                !UUID_STR.equals(characteristic.getUuid().toString()))
            return null;

        // A null or non-matching characteristic never reaches the constructor, so instances made
        // here always wrap a b202 characteristic.
        CharB202Editor charB202Editor = new CharB202Editor(characteristic, device);
        return charB202Editor;
    }

    // ===================================================================================================

    @Nullable
    private String mDevUid = null;

    public CharB202Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    // ===================================================================================================

    private final static String IDENTIFIER = "I";

    public boolean decodeDataFromChar()
    {
        // Reads the characteristic value as a string starting at offset 0.
        String characteristicValue = mCharacteristic.getStringValue(0);

        // The result replaces any earlier one, so a failed decode clears a previously decoded id.
        mDevUid = decodeStringFromCharValue(characteristicValue, IDENTIFIER);

        // Success means only that the inherited decoder returned a non-null string for the "I"
        // tag.
        return (mDevUid != null);
    }

    // ===================================================================================================

    @Nullable
    public String getDevUid()
    {
        return mDevUid;
    }
}
