/*
 * Wraps the B000 GATT characteristic, which reports an action code and a status code for an
 * operation the device ran. convertFrom builds an editor only for a characteristic with this UUID.
 * decodeDataFromChar then reads the characteristic's string value and fills three nullable fields
 * from the C, A and R tags. exportStatusOfLastAction and getStatus only read those fields, so they
 * give empty text or null until a decode has run.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public final class CharB000Editor extends CharEditor implements CharEditor.ICharDecoder {

    public static final String UUID_STR = "0000b000-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B000 = UUID.fromString(UUID_STR);

    /**
     * Values expected in the A tag; exportStatusOfLastAction logs any other value as invalid.
     */
    public static final int ACTION_READ = 0;
    public static final int ACTION_WRITE = 1;

    /**
     * Values expected in the R tag: 0 and 1 are non-error states, and isErrorCode treats 10 and
     * above as errors.
     */
    public static final int STATUS_NO_ERROR = 0;
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_OPERATION_TIMEOUT = 10;
    public static final int STATUS_INVALID_FORMAT = 11;
    public static final int STATUS_FILED_MISSING = 12;
    public static final int STATUS_VALUE_OUT_OF_RANGE = 13;
    public static final int STATUS_AUTH_FAILED = 14;
    public static final int STATUS_CONNECT_FAILED = 15;
    public static final int STATUS_OPERATION_FAILED = 16;
    public static final int STATUS_WRITE_FAILED = 17;
    public static final int STATUS_OUT_OF_MEMORY = 18;
    public static final int STATUS_SERVICE_LOCKED = 19;

    /**
     * All three stay null until decodeDataFromChar runs, and each is null again after any decode
     * in which its tag did not decode.
     */
    @Nullable private Integer mCharacteristicUuid;
    @Nullable private Integer mAction;
    @Nullable private Integer mStatus;

    public static @Nullable CharB000Editor convertFrom(
            @Nullable BluetoothGattCharacteristic characteristicFrom, @NonNull BluetoothDevice bluetoothDevice
    ) {
        // Returns null when the characteristic is null or its UUID is not B000, so callers can
        // pass any characteristic and test the result.
        if (characteristicFrom != null &&
            UUID_B000.equals(UUID.fromString(characteristicFrom.getUuid().toString()))
        ) {
            return new CharB000Editor(characteristicFrom, bluetoothDevice);
        } else {
            return null;
        }
    }

    /* -- Interface implement -- */

    @Override
    public boolean decodeDataFromChar() {
        // Reads the whole cached value as one string from offset 0, and every tag is looked up in
        // that same string.
        String strData =  mCharacteristic.getStringValue(0);

        mCharacteristicUuid = decodeIntegerFromCharValue(strData, "C");
        mAction = decodeIntegerFromCharValue(strData, "A");
        mStatus = decodeIntegerFromCharValue(strData, "R");
        // Succeeds only if all three fields decoded; on a partial decode, the fields that did
        // decode are still kept.
        return (mCharacteristicUuid != null && mAction != null && mStatus != null);
    }

    /* -- Constructor -- */

    public CharB000Editor(
            @NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device
    ) {
        super(characteristic, device);
    }

    public @NonNull String exportStatusOfLastAction() {
        // Each part ends with ", " so the parts can be joined directly, and a null field adds
        // nothing. %X prints the code in hex, so 45057 gives 0xB001.
        String characteristicUuidStr =
                (mCharacteristicUuid == null)
                        ? ""
                        : String.format("Char Uuid = 0x%X, ", mCharacteristicUuid);

        String action = "";
        if (mAction != null) {
            switch (mAction) {
                case ACTION_READ: action = "Read Char"; break;
                case ACTION_WRITE: action = "Write Char"; break;
                /* For default action */
                default:
                    // An unknown action is only logged: action stays empty, but the "Action = "
                    // prefix is still added below.
                    Debug.logError(
                            getDeviceAddressLogTag()
                                + "Invalid mAction, please check communication SPEC & check relative code, mAction = " + mAction
                    );
                    break;
            }
            action = String.format("Action = %s, ", action);
        }

        String statusStr = "";
        if (mStatus != null) {
            switch (mStatus) {
                case STATUS_NO_ERROR:
                    statusStr = "No error";
                    break;

                case STATUS_IN_PROGRESS:
                    statusStr = "In progress";
                    break;

                case STATUS_OPERATION_TIMEOUT:
                    statusStr = "Operation timeout";
                    break;

                case STATUS_INVALID_FORMAT:
                    statusStr = "Invalid format";
                    break;

                case STATUS_FILED_MISSING:
                    statusStr = "Filed missing";
                    break;

                case STATUS_VALUE_OUT_OF_RANGE:
                    statusStr = "Value out of range";
                    break;

                case STATUS_AUTH_FAILED:
                    statusStr = "Auth failed";
                    break;

                case STATUS_CONNECT_FAILED:
                    statusStr = "Connect failed";
                    break;

                case STATUS_OPERATION_FAILED:
                    statusStr = "Operation failed";
                    break;

                case STATUS_WRITE_FAILED:
                    statusStr = "Write failed";
                    break;

                case STATUS_OUT_OF_MEMORY:
                    statusStr = "Out of memory";
                    break;

                case STATUS_SERVICE_LOCKED:
                    statusStr = "Service locked";
                    break;

                default:
                    Debug.logError(
                            getDeviceAddressLogTag()
                                    + "Invalid mStatus, please check communication SPEC & check relative code, mStatus = " + mStatus
                    );
                    break;
            }
            statusStr = String.format("Status = %s", statusStr);
        }

        // Example: C 45057, A 1 and R 14 give "Char Uuid = 0xB001, Action = Write Char, Status =
        // Auth failed"; with all three fields null the result is "".
        return characteristicUuidStr + action + statusStr;
    }

    /**
     * Only codes from STATUS_OPERATION_TIMEOUT (10) upward count as errors. So 1 (in progress)
     * returns false, 14 returns true, and so does any unlisted value of 10 or more, such as 25.
     */
    public static boolean isErrorCode(int errorCode) {
        return (errorCode >= STATUS_OPERATION_TIMEOUT);
    }

    /* -- Public utilities -- */

    public @Nullable Integer getStatus() {return mStatus;}
}
