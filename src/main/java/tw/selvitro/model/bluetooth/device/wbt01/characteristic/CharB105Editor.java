/*
 * Reads and writes an endpoint and thing name pair on the characteristic with UUID b105. The
 * four-argument convertFrom fills both fields for a write through encodeDataToChar, which joins
 * them as tag E and tag N with a semicolon. The two-argument convertFrom leaves both fields null
 * for a read, after which decodeDataFromChar fills them from the characteristic's string value.
 * encodeDataToChar refuses to run until both fields are set, either by the factory or by a decode.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public class CharB105Editor extends CharEditor implements CharEditor.ICharDecoder, CharEditor.ICharEncoder
{
    /**
     * The string form is compared against getUuid().toString() in both factories, while UUID_B105
     * serves lookups by UUID object.
     */
    public static final String UUID_STR = "0000b105-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B105 = UUID.fromString(UUID_STR);

    @Nullable
    private String mAwsEndpoint;
    @Nullable
    private String mThingName;

    public CharB105Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    @Nullable
    public static CharB105Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, @NonNull String awsEndPoint, @NonNull String thingName)
    {
        CharB105Editor charB105Editor;
        if (characteristic != null)
        {
            if (UUID_STR.equals(characteristic.getUuid().toString()))
            {
                charB105Editor = new CharB105Editor(characteristic, device);
                charB105Editor.mAwsEndpoint = awsEndPoint;
                charB105Editor.mThingName = thingName;
                return charB105Editor;
            }
        }
        return null;
    }

    @Override
    public boolean decodeDataFromChar()
    {
        String characteristicValue = mCharacteristic.getStringValue(0);
        this.mAwsEndpoint = this.decodeStringFromCharValue(characteristicValue, "E");
        this.mThingName = this.decodeStringFromCharValue(characteristicValue, "N");
        // Both fields are overwritten on every read, and the result is true only when both decodes
        // returned non-null values.
        return (this.mAwsEndpoint != null) && (this.mThingName != null);
    }

    @Override
    @Nullable
    public BluetoothGattCharacteristic encodeDataToChar()
    {
        String characteristicValue;

        // Both fields must be set, so an editor made by the two-argument convertFrom needs a
        // decode before it can encode.
        if ((this.mAwsEndpoint == null) || (this.mThingName == null))
        {
            Debug.invalidPrecondition();
            return null;
        }
        characteristicValue = encodeStringToCharValue(this.mAwsEndpoint, "E") + ";" + encodeStringToCharValue(this.mThingName, "N");
        // If setValue rejects the string, null is returned and nothing is handed back for writing.
        if (!mCharacteristic.setValue(characteristicValue))
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }
        return mCharacteristic;
    }

    @Nullable
    public String getAwsEndpoint()
    {
        return mAwsEndpoint;
    }

    @Nullable
    public String getThingName()
    {
        return mThingName;
    }

    /**
     * Read-side factory: both fields stay null until decodeDataFromChar runs.
     */
    @Nullable
    public static CharB105Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        if (characteristic != null)
        {
            if(UUID_STR.equals(characteristic.getUuid().toString()))
            {
                return new CharB105Editor(characteristic, device);
            }
        }
        return null;
    }
}
