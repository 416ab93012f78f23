/*
 * Carries raw command bytes over the characteristic with UUID c000, framed by the two-character
 * prefix "C=". The three-argument convertFrom stores bytes for encodeDataToChar, which prepends
 * the prefix and writes them. decodeDataFromChar reads the characteristic, checks for the prefix
 * and keeps what follows. Both directions share the one byte field that getCmdRawDate returns.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public class CharC000Editor extends CharEditor implements CharEditor.ICharDecoder, CharEditor.ICharEncoder
{
    public static final String UUID_STR = "0000c000-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_C000 = UUID.fromString(UUID_STR);

    /**
     * Holds the unprefixed bytes after a successful decode, the raw value after a failed decode,
     * and the prefixed bytes after an encode.
     */
    @Nullable
    private byte[] cmdRawDate;

    public CharC000Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    @Nullable
    public static CharC000Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, @NonNull byte[] cmdRawDate)
    {
        CharC000Editor charC000Editor;

        if (characteristic != null)
        {
            if (UUID_STR.equals(characteristic.getUuid().toString()))
            {
                charC000Editor = new CharC000Editor(characteristic, device);
                charC000Editor.cmdRawDate = cmdRawDate;
                return charC000Editor;
            }
        }
        return null;
    }

    @Override
    public boolean decodeDataFromChar()
    {
        byte[] dataByte = mCharacteristic.getValue();
        // The raw value is stored before the checks. A value that is too short or lacks the prefix
        // is therefore still returned by getCmdRawDate, while the method reports false.
        cmdRawDate = dataByte;
        if ((dataByte != null) && (dataByte.length >= 2))
        {
            // new String and getBytes use the platform default charset, so the payload passes
            // through text on its way back to bytes. On Android that default is UTF-8.
            String dataStr = new String(dataByte);
            // For example, the bytes of "C=ON" pass and leave the bytes of "ON", while "X=ON"
            // fails the check.
            if (dataStr.substring(0,2).equals("C="))
            {
                cmdRawDate = dataStr.substring(2).getBytes();
                return true;
            }
        }
        return false;
    }

    @Override
    @Nullable
    public BluetoothGattCharacteristic encodeDataToChar()
    {   // 這裡本來就只是編碼 Raw Data 的
        if (cmdRawDate == null)
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }
        // The field itself is replaced by the prefixed bytes, so getCmdRawDate afterwards returns
        // what was written. Each further call prefixes the current field again.
        cmdRawDate = ("C=" + (new String(cmdRawDate)) ).getBytes();
        if (!mCharacteristic.setValue(cmdRawDate))
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }
        return mCharacteristic;
    }

    @Nullable
    public byte[] getCmdRawDate()
    {
        return cmdRawDate;
    }

    @Nullable
    public static CharC000Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        if (characteristic != null)
        {
            if (UUID_STR.equals(characteristic.getUuid().toString()))
            {
                return new CharC000Editor(characteristic, device);
            }
        }
        return null;
    }
}
