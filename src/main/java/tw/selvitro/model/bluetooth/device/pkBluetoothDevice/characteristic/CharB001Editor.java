/*
 * Handles the B001 characteristic, which unlocks the device. A decode reads the lock mode (M) and
 * an unlock challenge (C). encodeDataToChar then builds a 16-character key from the device name,
 * the password given at construction and that challenge, and writes the mode and the key back as
 * two fields joined by ";". A successful decode must come before encoding, because
 * encodeDataToChar refuses to run while the mode or the challenge is null; setLockMode can change
 * the mode between the two calls.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.selvitro.model.utils.Encoder;
import tw.torromex.device.GattDevice;
import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public final class CharB001Editor extends CharEditor implements CharEditor.ICharDecoder, CharEditor.ICharEncoder {

    public static final String UUID_STR = "0000b001-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B001 = UUID.fromString(UUID_STR);

    /**
     * Set once in the constructor and used only to build the unlock key.
     */
    private @NonNull String mDeviceName;
    private @NonNull String mDevicePassword;
    private @Nullable Boolean mLockMode;
    /**
     * Challenge from the last decode; mUnlockKey holds the key built from it by the last encode.
     */
    private @Nullable String mUnlockChallenge;
    private @Nullable String mUnlockKey;

    /* -- Static methods -- */

    public static @Nullable CharB001Editor convertFrom(
            @Nullable BluetoothGattCharacteristic characteristicFrom, @NonNull GattDevice gattDevice, @NonNull String devicePassword
    ) {
        if (characteristicFrom != null &&
                UUID_B001.equals(UUID.fromString(characteristicFrom.getUuid().toString()))
        ) {
            return new CharB001Editor(characteristicFrom, gattDevice, devicePassword);
        } else {
            return null;
        }
    }

    /* -- Interface implement -- */

    @Override
    public boolean decodeDataFromChar() {
        String strData =  mCharacteristic.getStringValue(0);

        mLockMode = decodeBooleanFromCharValue(strData, "M");
        mUnlockChallenge = decodeStringFromCharValue(strData, "C");
        // True only when both the mode and the challenge decoded.
        if (mLockMode != null && mUnlockChallenge != null) {
            return true;
        } else {
            return false;
        }
    }

    /* Only encode Lock Mode, Unlock Key */
    @Override
    public @Nullable BluetoothGattCharacteristic encodeDataToChar() {
        // Both values come from decodeDataFromChar, though setLockMode can override the mode.
        // Encoding before a successful decode logs the problem and returns null.
        if (mLockMode == null || mUnlockChallenge == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }

        String strLockModeEncoded = encodeBooleanToCharValue(mLockMode, "M");
        String strUnlockKeyMeaning = mDeviceName + mDevicePassword + mUnlockChallenge;
        // A name longer than 10 characters that contains WBT or wbt puts only its first 10
        // characters into the key. For example, the 14-character name "WBT-ABCDEFGH12" contributes
        // "WBT-ABCDEF".
        if (mDeviceName.length() > 10 &&
                (mDeviceName.contains("WBT") || mDeviceName.contains("wbt"))
        ) {
            strUnlockKeyMeaning =
                    mDeviceName.substring(0, 10) + mDevicePassword + mUnlockChallenge;
        }
        mUnlockKey = Encoder.MD5Base64Encode(strUnlockKeyMeaning);
        // Keeps the first 16 characters of the encoder's output; substring throws if that output
        // is shorter than 16.
        mUnlockKey = mUnlockKey.substring(0, 16);

        String strUnlockKeyEncoded = encodeStringToCharValue(mUnlockKey, "K");
        if (strUnlockKeyEncoded == null) {
            return null;
        }
        // Turns any %2B or %2F in the encoded field back into + or /, so those characters of the
        // key are sent as themselves.
        strUnlockKeyEncoded = strUnlockKeyEncoded.replace("%2B","+");
        strUnlockKeyEncoded = strUnlockKeyEncoded.replace("%2F","/");
        
        String strToSend = strLockModeEncoded + ";" + strUnlockKeyEncoded;
        // setValue only stores the text in the local characteristic; the caller still has to write
        // the returned characteristic to the device.
        if (mCharacteristic.setValue(strToSend)) {
            return mCharacteristic;
        } else {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }
    }

    /* -- Constructor -- */

    public CharB001Editor(
            @NonNull BluetoothGattCharacteristic characteristic, @NonNull GattDevice device, @NonNull String devicePassword
    ) {
        super(characteristic, device.getBluetoothDevice());

        /* Only used to generate the unlock key */
        mDeviceName = device.getBluetoothDeviceName();
        mDevicePassword = devicePassword;
    }

    /* -- Public utilities -- */

    public @Nullable Boolean isLockMode() {return mLockMode;}

    public void setLockMode(boolean lockMode) {
        mLockMode = lockMode;
    }
}
