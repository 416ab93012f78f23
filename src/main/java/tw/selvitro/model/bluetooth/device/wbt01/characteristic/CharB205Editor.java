/*
 * Reads or sets the device running mode, which the characteristic with UUID b205 holds as one
 * boolean under tag M. The three-argument convertFrom stores a mode for encodeDataToChar to write.
 * The two-argument convertFrom leaves the mode null until decodeDataFromChar reads it.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public class CharB205Editor extends CharEditor implements CharEditor.ICharDecoder, CharEditor.ICharEncoder
{
    /**
     * Mode values are false for factory reset and true for normal state. Pass one of these to
     * convertFrom.
     */
    public static final boolean DEVICE_STATE_FACTORY_RESET = false;
    public static final boolean DEVICE_STATE_NORMAL_STATE = true;
    public static final String UUID_STR = "0000b205-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B205 = UUID.fromString(UUID_STR);

    /**
     * Boxed so that null can mean not yet set or not yet decoded. encodeDataToChar refuses to run
     * while it is null.
     */
    @Nullable
    private Boolean mRunningMode;

    public CharB205Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    @Nullable
    public static CharB205Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, boolean runningMode)
    {
        CharB205Editor charB205Editor;

        if (characteristic != null)
        {
            if (UUID_STR.equals(characteristic.getUuid().toString()))
            {
                charB205Editor = new CharB205Editor(characteristic, device);
                charB205Editor.mRunningMode = runningMode;
                return charB205Editor;
            }
        }
        return null;
    }

    @Override
    public boolean decodeDataFromChar()
    {
        String characteristicValue = mCharacteristic.getStringValue(0);
        mRunningMode = decodeBooleanFromCharValue(characteristicValue, "M");
        // False when the decode gave null. The field is overwritten either way, so any earlier
        // mode is lost.
        return (mRunningMode != null);
    }

    @Override
    @Nullable
    public BluetoothGattCharacteristic encodeDataToChar()
    {
        String characteristicValue;

        if (mRunningMode == null)
        {
            Debug.invalidPrecondition();
            return null;
        }
        // The value holds only the M field, with no separator.
        characteristicValue = String.format("%s", encodeBooleanToCharValue(mRunningMode, "M"));
        if (!mCharacteristic.setValue(characteristicValue))
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }
        return mCharacteristic;
    }

    @Nullable
    public Boolean getRunningMode()
    {
        return mRunningMode;
    }

    /**
     * Read-side factory: the mode stays null until decodeDataFromChar runs.
     */
    @Nullable
    public static CharB205Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        if (characteristic != null)
        {
            if (UUID_STR.equals(characteristic.getUuid().toString()))
            {
                return new CharB205Editor(characteristic, device);
            }
        }
        return null;
    }
}
