/*
 * Decodes the B104 characteristic into four string fields: IP address (I), netmask (N), gateway
 * (G) and primary DNS server (D). Each getter returns its field as decoded, or null when that tag
 * did not decode, and all four are null before the first decode.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;

public final class CharB104Editor extends CharEditor implements CharEditor.ICharDecoder {

    public static final String UUID_STR = "0000b104-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B104 = UUID.fromString(UUID_STR);

    private @Nullable String mIPAddress;
    private @Nullable String mNetmask;
    private @Nullable String mGateway;
    private @Nullable String mPrimaryDnsServer;

    public static @Nullable CharB104Editor convertFrom(
            @Nullable BluetoothGattCharacteristic characteristicFrom, @NonNull BluetoothDevice bluetoothDevice
    ) {
        if (characteristicFrom != null &&
                UUID_B104.equals(UUID.fromString(characteristicFrom.getUuid().toString()))
        ) {
            return new CharB104Editor(characteristicFrom, bluetoothDevice);
        } else {
            return null;
        }
    }

    /* -- Interface implement -- */

    @Override
    public boolean decodeDataFromChar() {
        String strData = mCharacteristic.getStringValue(0);

        // Each tag is looked up on its own, so a missing tag leaves only its own field null.
        mIPAddress = decodeStringFromCharValue(strData, "I");
        mNetmask = decodeStringFromCharValue(strData, "N");
        mGateway = decodeStringFromCharValue(strData, "G");
        mPrimaryDnsServer = decodeStringFromCharValue(strData, "D");
        // Always reports success, even if none of the four tags decoded, so callers must
        // null-check each getter rather than rely on the return value.
        return true;
    }

    /* -- Constructor -- */

    public CharB104Editor(
            @NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device
    ) {
        super(characteristic, device);
    }

    /* -- Public utilities -- */

    public @Nullable String getIPAddress() {return mIPAddress;}

    public @Nullable String getNetmask() {return mNetmask;}

    public @Nullable String getGateway() {return mGateway;}

    public @Nullable String getPrimaryDnsServer() {return mPrimaryDnsServer;}
}
