/*
 * Builds SENSOR LEARN requests for a door and turns the matching ACK into a command that holds the
 * door number.
 */
package tw.selvitro.model.command;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.lanmeto.log.Debug;

public class GateSensorLearnCmd implements IUartCmd {
    private static final String REQUEST_CMD = "SENSOR LEARN";
    private static final String RESPONSE_CMD = "ACK SENSOR LEARN"; // ACK SENSOR LEARN 1 ~ 3
    private static final Pattern RESPONSE_PATTERN = Pattern.compile("ACK SENSOR LEARN [1-3]");

    private int mDoorIndex;

    public GateSensorLearnCmd(int doorIndex) {
        mDoorIndex = doorIndex;
    }

    @NonNull
    public static String createCmdStr(int doorIndex) {
        // The index is not checked here, though decoding only accepts replies for doors 1 to 3.
        return REQUEST_CMD + " " + doorIndex;
    }

    @Nullable
    public static GateSensorLearnCmd decodeResponseData(@NonNull String responseData) {
        Matcher matcher = RESPONSE_PATTERN.matcher(responseData.trim());
        // matches() requires the whole trimmed reply to fit the pattern, so any extra text after
        // the digit rejects it.
        if (!matcher.matches()) {
            return null;
        }
        else {
            int doorIndex;

            String matchedStr = matcher.group();
            try {
                // e.g responseData = ACK SENSOR LEARN 2
                String[] array = matchedStr.split(REQUEST_CMD);
                doorIndex = Integer.parseInt(array[1].trim());
            }
            catch (Exception e) {
                Debug.logError("Invalid Cmd, responseData = " + responseData);
                return null;
            }

            return new GateSensorLearnCmd(doorIndex);
        }
    }

    public int getDoorIndex() {
        return mDoorIndex;
    }
}
