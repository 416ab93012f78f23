/*
 * Polls sensor-learning progress. createCmdStr gives the read request, decodeResponseData maps a
 * reply to one of the status constants, and getSensorLearnStatus reads it back.
 */
package tw.selvitro.model.command;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.lanmeto.log.Debug;

public class GateSensorLearnStatusReadCmd implements IUartCmd {
    private static final String REQUEST_CMD = "READ SENSOR LEARN";
    private static final String RESPONSE_CMD_KEY = "SENSOR LEARN";
    private static final String RESPONSE_LEARNING_CMD = "SENSOR LEARNING";
    private static final String RESPONSE_COMPLETE_CMD = "SENSOR LEARN COMPLETE";
    private static final String RESPONSE_FAIL_CMD = "SENSOR LEARN FAIL";

    /**
     * decodeResponseData never yields UNKNOWN; it only returns LEARNING, COMPLETE or FAIL.
     */
    public static final int SENSOR_LEARN_STATUS_UNKNOWN = 0;
    public static final int SENSOR_LEARN_STATUS_LEARNING = 1;
    public static final int SENSOR_LEARN_STATUS_COMPLETE = 2;
    public static final int SENSOR_LEARN_STATUS_FAIL = 3;

    private int mSensorLearnStatus;

    public GateSensorLearnStatusReadCmd(int sensorLearnStatus) {
        mSensorLearnStatus = sensorLearnStatus;
    }

    @Nullable
    public static GateSensorLearnStatusReadCmd decodeResponseData(@NonNull String responseData) {
        // The key text also occurs inside SENSOR LEARNING and the NAK reply, so all of them pass
        // this check.
        if (!responseData.contains(RESPONSE_CMD_KEY)) {
            return null;
        }

        switch (responseData.trim()) {
            case RESPONSE_COMPLETE_CMD:
                return new GateSensorLearnStatusReadCmd(SENSOR_LEARN_STATUS_COMPLETE);
            case RESPONSE_LEARNING_CMD:
                return new GateSensorLearnStatusReadCmd(SENSOR_LEARN_STATUS_LEARNING);
            case RESPONSE_FAIL_CMD:
                return new GateSensorLearnStatusReadCmd(SENSOR_LEARN_STATUS_FAIL);
            // Any other reply containing the key, such as NAK READ SENSOR LEARN, is treated as
            // FAIL. Only replies other than that NAK are logged.
            default:
                if (!responseData.trim().contains("NAK READ SENSOR LEARN")) {
                    Debug.logError("Invalid Format, responseData = " + responseData);
                }

                return new GateSensorLearnStatusReadCmd(SENSOR_LEARN_STATUS_FAIL);
        }
    }

    public int getSensorLearnStatus() {
        return mSensorLearnStatus;
    }

    @NonNull
    public static String createCmdStr() {
        return REQUEST_CMD;
    }
}
