/*
 * Reads a message and its source from the characteristic with UUID c004. The value is split at the
 * literal text ";src=" into the part before it and the part after it.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public class CharC004Editor extends CharEditor implements CharEditor.ICharDecoder
{
    public static final String UUID_STR = "0000c004-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_C004 = UUID.fromString(UUID_STR);

    @Nullable
    private String message;
    @Nullable
    private String src;

    public CharC004Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    @Nullable
    public static CharC004Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        CharC004Editor charC004Editor;

        if (characteristic != null)
        {
            if (UUID_STR.equals(characteristic.getUuid().toString()))
            {
                charC004Editor = new CharC004Editor(characteristic, device);
                return charC004Editor;
            }
        }
        return null;
    }

    @Override
    public boolean decodeDataFromChar()
    {
        String characteristicValue = mCharacteristic.getStringValue(0);
        String[] splitString = characteristicValue.split(";src=");
        // Exactly one separator with text after it is needed: "hello;src=app" gives message
        // "hello" and source "app". Two separators, or "hello;src=" whose trailing empty part
        // split drops, log an error and leave both fields at their previous values.
        if (splitString.length == 2)
        {
            this.message = splitString[0];
            this.src = splitString[1];
        }
        else
        {
            Debug.logError("Invalid C004 value = "+characteristicValue);
        }

        // Returns true in both branches, so the result does not show whether the fields were
        // updated.
        return true;
    }

    @Nullable
    public String getMessage()
    {
        return message;
    }

    @Nullable
    public String getSrc()
    {
        return src;
    }
}
