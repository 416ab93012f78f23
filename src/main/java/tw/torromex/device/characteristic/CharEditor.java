package tw.torromex.device.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import tw.lanmeto.log.Debug;

/**
 * CharEditor is responsible to encode from/decode to the PK bluetooth device strings in Char value
 *
 * The sample of encoded PK bluetooth device string:
 * tag00="pkRiderName";tag02=26;tag03=173;tag04=70;tag05=0
 */
public abstract class CharEditor {
    @NonNull
    protected BluetoothGattCharacteristic mCharacteristic;

    @NonNull
    protected BluetoothDevice mBluetoothDevice;

    public CharEditor(BluetoothGattCharacteristic characteristic, BluetoothDevice bluetoothDevice) {
        mCharacteristic = characteristic;
        mBluetoothDevice = bluetoothDevice;
    }

    /**
     * Writes the editor's values into its characteristic; null when they are incomplete.
     */
    public interface ICharEncoder {
        @Nullable
        BluetoothGattCharacteristic encodeDataToChar();
    }

    /**
     * Reads the characteristic's value into the editor; false when it cannot be read.
     */
    public interface ICharDecoder {
        boolean decodeDataFromChar();
    }

    /**
     * Convert a String from PK bluetooth device to an Android-friendly String.
     *
     * @param appString the String to convert
     * @return the correspondent String with Android format
     */
    @Nullable
    public static String convertFromPKBluetoothDeviceString(@Nullable String appString) {
        if (appString == null) {
            return null;
        }

        try {
            // UTF-8 is required on every Java platform, so the null branch below is not reached in
            // practice. URLDecoder also turns a literal "+" into a space.
            return URLDecoder.decode(appString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Convert an Android String to a String for the PK bluetooth device.
     *
     * @param sourceString the String to convert
     * @return the correspondent String with PK bluetooth device format
     */
    @Nullable
    public static String convertToPKBluetoothDeviceString(@Nullable String sourceString) {
        if (sourceString == null) {
            return null;
        }

        try {
            // URLEncoder escapes ";", "=" and quotes, so an encoded value cannot break the
            // tag=value;... layout.
            String toConvertString = URLEncoder.encode(sourceString, "UTF-8");

            // Only convert the enabled characters into the URL form
            String convertedString = toConvertString.replace("+", "%20")
                    .replace("-", "%2D")
                    .replace("%3A", ":")
                    .replace("%3F", "?")
                    .replace("%40", "@")
                    .replace("%2E", ".")
                    .replace("%2C", ",")
                    .replace("%2F", "/")
                    .replace("%5F", "_")
                    .replace("%7E", "~");

            // For example, "a b-c:d" becomes "a+b-c%3Ad" after URLEncoder and "a%20b%2Dc:d" after
            // the replacements. A literal "+" is already "%2B", so the "+" replacement only
            // touches spaces.
            return convertedString;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Get the tag value string from the charValueStr
     *
     * @param charValueStr the Characteristic value
     * @param tagId        the value of the tagId will hold a string such as: "tag00"
     * @return the tag value string
     */
    @Nullable
    public static String getTagValueStr(@Nullable String charValueStr, @NonNull String tagId) {
        if (charValueStr == null) {
            return null;
        }

        String foundTagValueStr = null;
        do {
            // The contains check is only a quick exit. A match still requires the prefix at the
            // very start of a ";" segment, so " tag02=26" or "xtag02=26" is skipped.
            String findTagIdPrefixStr = tagId + "=";
            if (!charValueStr.contains(findTagIdPrefixStr)) {
                break;
            }

            String strs[] = charValueStr.trim().split(";");

            for (String str : strs) {
                int foundIndex = str.indexOf(findTagIdPrefixStr);
                if (foundIndex == 0) {
                    // Get the tagValue string
                    // e.g. tag00="pkRiderName"
                    String[] tagValueStrs = str.trim().split(findTagIdPrefixStr);
                    // "tag00=".split("tag00=") drops its trailing empty strings and gives length
                    // 0, so an empty value returns "" rather than null.
                    if (tagValueStrs.length == 0) {
                        foundTagValueStr = "";
                        break;
                    } else if (tagValueStrs.length == 2) {
                        // For "tag02=26", this yields "26". A segment that splits into any other
                        // length is skipped, and the search continues.
                        foundTagValueStr = tagValueStrs[1];
                        break;
                    }
                }
            }
        } while (false);
        return foundTagValueStr;
    }

    /**
     * Decode the Boolean value from the bluetooth device's Characteristic value.
     *
     * @param charValueStr the Characteristic value
     * @param tagId        the value of the tagId will hold a string such as:"tag00"
     * @return Boolean value of the specify tag
     */
    @Nullable
    public Boolean decodeBooleanFromCharValue(@Nullable String charValueStr, @NonNull String tagId) {
        Boolean value = null;
        do {
            // Returns null for a null charValueStr or a missing tag, and both are logged the same
            // way.
            String tagValueStr = getTagValueStr(charValueStr, tagId);
            if (tagValueStr == null) {
                Debug.logInvalidPrecondition(getDeviceAddressLogTag() +
                        String.format("charValueStr doesn't include the tagId, char Uuid = %s, charValueStr = %s, tagId = %s",
                                mCharacteristic.getUuid(), charValueStr, tagId));
                break;
            }

            // Only "0" and "1" are accepted. "", "true" or " 1" are logged and give null.
            if (tagValueStr.equals("0")) {
                value = false;
            } else if (tagValueStr.equals("1")) {
                value = true;
            } else {
                Debug.logInvalidPrecondition(getDeviceAddressLogTag() +
                        String.format("Invalid tagValueStr, char Uuid = %s, charValueStr = %s, tagId = %s, tagValueStr = %s",
                                mCharacteristic.getUuid(), charValueStr, tagId, tagValueStr));
                break;
            }

        } while (false);
        return value;
    }

    /**
     * Decode the String value from the bluetooth device's Characteristic value and
     * convert it to an Android-friendly String.
     *
     * @param charValueStr the Characteristic value
     * @param tagId        the value of the tagId will hold a string such as:"tag00"
     * @return String value of the specify tag
     */
    @Nullable
    public String decodeStringFromCharValue(@Nullable String charValueStr, @NonNull String tagId) {
        String value = null;
        do {

            String tagValueStr = getTagValueStr(charValueStr, tagId);
            // A null tag value passes through the conversion as null, so this one check covers
            // both a missing tag and a failed decode.
            String decodedTagValueStr = CharEditor.convertFromPKBluetoothDeviceString(tagValueStr);
            if (decodedTagValueStr == null) {
                Debug.logInvalidPrecondition(getDeviceAddressLogTag() +
                        String.format("charValueStr doesn't include the tagId, char Uuid = %s, charValueStr = %s, tagId = %s",
                                mCharacteristic.getUuid(), charValueStr, tagId));
                break;
            }

            value = decodedTagValueStr;

        } while (false);
        return value;
    }

    /**
     * Decode the Integer value from the bluetooth device's Characteristic value.
     *
     * @param charValueStr the Characteristic value
     * @param tagId        the value of the tagId will hold a string such as:"tag00"
     * @return Integer value of the specify tag
     */
    @Nullable
    public Integer decodeIntegerFromCharValue(@Nullable String charValueStr, @NonNull String tagId) {
        Integer value = null;
        do {

            String tagValueStr = getTagValueStr(charValueStr, tagId);
            if (tagValueStr == null) {
                Debug.logInvalidPrecondition(getDeviceAddressLogTag() +
                        String.format("charValueStr doesn't include the tagId, char Uuid = %s, charValueStr = %s, tagId = %s",
                                mCharacteristic.getUuid(), charValueStr, tagId));
                break;
            }

            try {
                // parseInt accepts a leading sign and rejects "" or anything outside the int
                // range, which gives null.
                value = Integer.parseInt(tagValueStr);
            } catch (NumberFormatException ex) {
                Debug.logInvalidPrecondition(getDeviceAddressLogTag() +
                        String.format("Invalid tagValueStr, char Uuid = %s, charValueStr = %s, tagId = %s, tagValueStr = %s",
                                mCharacteristic.getUuid(), charValueStr, tagId, tagValueStr));
                break;
            }

        } while (false);
        return value;
    }

    /**
     * Encode the Boolean value to the format will be recognized by bluetooth device's Characteristic.
     *
     * @param boolValue the Boolean value
     * @param tagId     the value of the tagId will hold a string such as: "tag00"
     * @return the tag's encode string
     */
    @NonNull
    public String encodeBooleanToCharValue(boolean boolValue, @NonNull String tagId) {
        boolean value = boolValue ? true : false;
        // For example, true with "tag03" gives "tag03=1".
        return String.format("%s=%s", tagId, value ? "1" : "0");
    }

    /**
     * Encode the Integer value to the format will be recognized by bluetooth device's Characteristic.
     *
     * @param intValue the Integer value
     * @param tagId    the value of the tagId will hold a string such as: "tag00"
     * @return the tag's encode string
     */
    @NonNull
    public String encodeIntegerToCharValue(int intValue, @NonNull String tagId) {
        // For example, -5 with "tag02" gives "tag02=-5".
        return String.format("%s=%s", tagId, Integer.toString(intValue));
    }

    /**
     * Encode the String value to the format will be recognized by bluetooth device's Characteristic.
     *
     * @param sourceString the source string
     * @param tagId        the value of the tagId will hold a string such as: "tag00"
     * @return the tag's encode string
     */
    @Nullable
    public String encodeStringToCharValue(@NonNull String sourceString, @NonNull String tagId) {
        do {
            // This is null only if UTF-8 were unsupported, so the result is normally non-null.
            String encodedString = CharEditor.convertToPKBluetoothDeviceString(sourceString);
            if (encodedString == null) {
                Debug.logInvalidPrecondition(getDeviceAddressLogTag() +
                        String.format("Cannot encodeStringToCharValue, char Uuid = %s, value = %s, tagId = %s",
                                mCharacteristic.getUuid(), sourceString, tagId));
                break;
            }

            return String.format("%s=%s", tagId, encodedString);

        } while (false);
        return null;
    }

    @NonNull
    public String getDeviceAddressLogTag() {
        // For example, this gives "[" + address + "] ", which is placed in front of every log
        // message above.
        return "[" + mBluetoothDevice.getAddress() + "] ";
    }
}
