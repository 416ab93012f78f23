/*
 * Reads which wireless sensor a gate door has learned. createCmdStr builds READ SENSOR n, and
 * decodeResponseData parses the ACK, writes the id into the product's door setting and returns a
 * command with the door, raw id and product. A placeholder id is stored as null in the settings
 * but kept unchanged in the command, which isSensorLearned then tests.
 */
package tw.selvitro.model.command;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.lanmeto.log.Debug;

public class GateSensorReadCmd implements IUartCmd {
    private static final String REQUEST_CMD = "READ SENSOR";
    private static final String RESPONSE_CMD = "ACK READ SENSOR"; // 後面還會接 ACK READ SENSOR 1 ~ 3
    private static final Pattern RESPONSE_PATTERN = Pattern.compile("ACK READ SENSOR [1-3],");
    /**
     * These placeholder ids mean no sensor was learned or the learned one was removed;
     * GateSensorDeleteCmd also refuses to delete them.
     */
    public static final String NO_SENSOR_LEARNED_ID = "0000000";
    public static final String REMOVED_LEARN_STATUS = "FFFFFFF";

    private int mDoorIndex;
    @Nullable
    private String mSensorId;
    @NonNull
    private RelaysTrigger mRelaysTrigger;

    public GateSensorReadCmd(int doorIndex, @Nullable String sensorId, @NonNull RelaysTrigger relaysTrigger) {
        mDoorIndex = doorIndex;
        mSensorId = sensorId;
        mRelaysTrigger = relaysTrigger;
    }

    @NonNull
    public static String createCmdStr(int doorIndex) {
        return REQUEST_CMD + " " + doorIndex;
    }

    @Nullable
    public static GateSensorReadCmd decodeResponseData(@NonNull String responseData, @NonNull IProduct product) {
        // find() accepts the ACK anywhere in the text. For example, "ACK READ SENSOR 1,1234567"
        // gives the matched text "ACK READ SENSOR 1," and door 1.
        Matcher matcher = RESPONSE_PATTERN.matcher(responseData);
        if (matcher.find()) {
            // e.g. responseData = ACK READ SENSOR 1,1234567
            String matchedStr = matcher.group().replace(",", "");

            int doorIndex;
            String sensorId;
            try {
                // there are two component
                String[] array = matchedStr.split(REQUEST_CMD);
                doorIndex = Integer.parseInt(array[1].trim());
                // The id is whatever follows the first comma. A reply that ends at the comma
                // splits into one part, throws, and returns null.
                sensorId = responseData.split(",")[1].trim();
            }
            catch (Exception e) {
                Debug.logError("Invalid Cmd, responseData = " + responseData);
                return null;
            }

            if (!product.isRelayTrigger()) {
                Debug.invalidPrecondition();
                return null;
            }

            RelaysTrigger relaysTrigger = (RelaysTrigger) product;

            RelaysTrigger.DoorSetting doorSetting;
            if ((doorSetting = relaysTrigger.getDoorSetting(doorIndex)) == null) {
                return null;
            }
            else {
                // 獨立走線，只能讀消息給 1 號
                if (relaysTrigger.getDoorControlMode() instanceof RelaysTrigger.IndependentControlMode) {
                    if (doorIndex != 1) {
                        return null;
                    }
                }

                // 尚無感應版號 or 已刪除感應板
                if (NO_SENSOR_LEARNED_ID.equals(sensorId) || REMOVED_LEARN_STATUS.equals(sensorId)) {
                    doorSetting.setWirelessSensorId(null);
                }
                else {
                    doorSetting.setWirelessSensorId(sensorId);
                }
            }

            return new GateSensorReadCmd(doorIndex, sensorId, relaysTrigger);
        }
        else {
            return null;
        }
    }

    public int getDoorIndex() {
        return mDoorIndex;
    }

    public @NonNull RelaysTrigger getRelaysTrigger() {
        return mRelaysTrigger;
    }

    @Nullable
    public String getSensorId() {
        return mSensorId;
    }

    public boolean isSensorLearned() {
        // Returns false for either placeholder id and true for any other value.
        return !NO_SENSOR_LEARNED_ID.equals(mSensorId) && !REMOVED_LEARN_STATUS.equals(mSensorId);
    }
}
