/*
 * Decodes the B103 characteristic, which carries one integer S field holding a connection state:
 * 0, 1 or 2 as named by the CONNECTION_STATE constants. After decodeDataFromChar, getStatus
 * returns that value, or null if S did not decode.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public final class CharB103Editor extends CharEditor implements CharEditor.ICharDecoder {

    public static final String UUID_STR = "0000b103-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B103 = UUID.fromString(UUID_STR);

    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;

    /**
     * Null until decoded, and reset to null by any decode in which S did not decode.
     */
    private @Nullable Integer mStatus;

    public static @Nullable CharB103Editor convertFrom(
            @Nullable BluetoothGattCharacteristic characteristicFrom, @NonNull BluetoothDevice bluetoothDevice
    ) {
        if (characteristicFrom != null &&
            UUID_B103.equals(UUID.fromString(characteristicFrom.getUuid().toString()))
        ) {
            return new CharB103Editor(characteristicFrom, bluetoothDevice);
        } else {
            return null;
        }
    }

    /* -- Interface implement -- */

    @Override
    public boolean decodeDataFromChar() {
        String strData = mCharacteristic.getStringValue(0);
        mStatus = decodeIntegerFromCharValue(strData, "S");
        if (mStatus != null) {
            // An out-of-range value is only logged: it is still stored and the decode still
            // succeeds. For example, S 5 gives getStatus() 5 and a return value of true.
            if (mStatus < CONNECTION_STATE_DISCONNECTED || mStatus > CONNECTION_STATE_CONNECTING) {
                Debug.logError(getDeviceAddressLogTag() + "Invalid mStatus, please check communication SPEC & check relative code, mStatus = " + mStatus);
            }
        }
        // Fails only when S did not decode.
        return mStatus != null;
    }

    /* -- Constructor -- */

    public CharB103Editor(
            @NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device
    ) {
        super(characteristic, device);
    }

    /* -- Public utilities -- */

    public @Nullable Integer getStatus() {return mStatus;}
}
