/*
 * Decodes an integer error code from the b204 characteristic. convertFrom wraps a characteristic
 * only when its UUID text matches UUID_STR. decodeDataFromChar reads the value as text and
 * extracts the integer tagged "E" into mErrorCode, and getErrorCode hands that value back. The
 * decode step always reports success, so a missing code shows up only as a null from getErrorCode.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;

public final class CharB204Editor extends CharEditor implements CharEditor.ICharDecoder
{

    @SuppressWarnings("SpellCheckingInspection")
    public static final String UUID_STR = "0000b204-0000-1000-8000-00805f9b34fb";

    public static final UUID UUID_B204 = UUID.fromString(UUID_STR);

    /**
     * These are public constants for two error code values. decodeDataFromChar does not compare
     * the decoded number against them.
     */
    public static final int ERROR_CODE_AUTH_FAIL     = 0;
    public static final int ERROR_CODE_GET_IP_TIMEOUT = 1;

    /**
     * 取得本 Characteristic 的 Editor
     *
     * @param characteristic 呼叫本 method 的 characteristic
     * @param device         至執行讀取動作的 BLE connection 的 {@link BluetoothDevice}
     * @return {@link CharB204Editor} instance, null if input characteristic is NOT match to this
     */
    @Nullable
    public static CharB204Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        // characteristic is null or not "equal" to current UUID_xxxx, fail
        if (characteristic == null ||
                !UUID_STR.equals(characteristic.getUuid().toString()))
            return null;

        CharB204Editor charB204Editor = new CharB204Editor(characteristic, device);
        return charB204Editor;
    }

    // ===================================================================================================

    @Nullable
    private Integer mErrorCode;


    // ===================================================================================================

    public CharB204Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    // ===================================================================================================

    private final static String IDENTIFIER = "E";

    @Override
    public boolean decodeDataFromChar()
    {
        String characteristicValue = mCharacteristic.getStringValue(0);

        // This replaces any earlier result. If the inherited decoder returns null, the field
        // becomes null.
        mErrorCode = decodeIntegerFromCharValue(characteristicValue, IDENTIFIER);

        // Always true, even when mErrorCode is null, so callers must test getErrorCode for null
        // rather than rely on this return value.
        return true;
    }

    // ===================================================================================================

    @Nullable
    public Integer getErrorCode()
    {
        // Null before any decode, or when the last decode produced no value for the "E" tag.
        return mErrorCode;
    }
}
