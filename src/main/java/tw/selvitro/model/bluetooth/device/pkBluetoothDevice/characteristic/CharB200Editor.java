/*
 * Decodes the B200 characteristic's boolean P field into mHasPwdSet, which getHasPwdSet returns.
 * DEFAULT_PASSWORD (true) and CUSTOMER_PASSWORD (false) name the two values that field can hold.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;

/* Only use to get mHasPwdSet */
public class CharB200Editor extends CharEditor implements CharEditor.ICharDecoder {

    public static final String UUID_STR = "0000b200-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B200 = UUID.fromString(UUID_STR);

    /**
     * Compare getHasPwdSet() against these: a decoded P of true equals DEFAULT_PASSWORD, and false
     * equals CUSTOMER_PASSWORD.
     */
    public static final boolean DEFAULT_PASSWORD = true;
    public static final boolean CUSTOMER_PASSWORD = false;

    /**
     * Protected so subclasses can reach it; null until decoded.
     */
    protected @Nullable Boolean mHasPwdSet;

    public static @Nullable CharB200Editor convertFrom(
            @Nullable BluetoothGattCharacteristic characteristicFrom, @NonNull BluetoothDevice bluetoothDevice
    ) {
        if (characteristicFrom != null &&
            UUID_B200.equals(UUID.fromString(characteristicFrom.getUuid().toString()))
        ) {
            return new CharB200Editor(characteristicFrom, bluetoothDevice);
        } else {
            return null;
        }
    }

    /* -- Interface implement -- */

    @Override
    public boolean decodeDataFromChar() {
        String strData =  mCharacteristic.getStringValue(0);
        mHasPwdSet = decodeBooleanFromCharValue(strData, "P");
        // Fails only when P did not decode; the field is then null, replacing any earlier value.
        return mHasPwdSet != null;
    }
    /* -- Constructor -- */

    public CharB200Editor(
            @NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device
    ) {
        super(characteristic, device);
    }

    /* -- Public utilities -- */
    public @Nullable Boolean getHasPwdSet() {return mHasPwdSet;}

}
