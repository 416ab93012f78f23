/*
 * Writes the B102 characteristic as a single boolean C field taken from mIsConnect. The flag
 * starts true and can be changed with setIsConnect before encodeDataToChar is called. The encoded
 * value is stored in the local characteristic, which is returned for the caller to write.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public final class CharB102Editor extends CharEditor implements CharEditor.ICharEncoder {

    public static final String UUID_STR = "0000b102-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B102 = UUID.fromString(UUID_STR);

    /**
     * Defaults to true, so an editor used without setIsConnect encodes C as true.
     */
    private boolean mIsConnect = true;

    public static @Nullable CharB102Editor convertFrom(
            @Nullable BluetoothGattCharacteristic characteristicFrom, @NonNull BluetoothDevice bluetoothDevice
    ) {
        if (characteristicFrom != null &&
            UUID_B102.equals(UUID.fromString(characteristicFrom.getUuid().toString()))
        ) {
            return new CharB102Editor(characteristicFrom, bluetoothDevice);
        } else {
            return null;
        }
    }

    /* -- Interface implement -- */

    @Override
    public @Nullable BluetoothGattCharacteristic encodeDataToChar() {
        // Always encodes the current flag; nothing here reads the device's value back.
        String strEncoded = encodeBooleanToCharValue(mIsConnect, "C");
        // When setValue rejects the value, the method logs and returns null instead of the
        // characteristic.
        if (! mCharacteristic.setValue(strEncoded)) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }
        return mCharacteristic;
    }

    /* -- Constructor -- */

    public CharB102Editor(
            @NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device
    ) {
        super(characteristic, device);
    }

    /* -- Public utilities -- */

    /**
     * 設備是否被連線
     * @return boolean
     */
    public boolean isConnect() {
        return mIsConnect;
    }

    /**
     * 設備是否被連線
     */
    public void setIsConnect(boolean connect) {
        this.mIsConnect = connect;
    }

}
