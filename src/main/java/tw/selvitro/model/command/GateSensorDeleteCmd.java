/*
 * Deletes the wireless sensor learned on a gate door in two steps that share state through the
 * door settings. createCmdStr flags a door as deleting and returns the request text. When the bare
 * ACK DELETE arrives, decodeResponseData finds the flagged door, clears its flag and sensor id,
 * and returns a command recording that door. The reply carries no door number, so createCmdStr
 * must run first or the decode reports an invalid precondition.
 */
package tw.selvitro.model.command;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.lanmeto.log.Debug;

public class GateSensorDeleteCmd implements IUartCmd {
    private static final String REQUEST_CMD = "DELETE";
    private static final String RESPONSE_CMD = "ACK DELETE";

    private int mDoorIndex;
    @NonNull
    private RelaysTrigger mRelaysTrigger;

    public GateSensorDeleteCmd(int doorIndex, @NonNull RelaysTrigger relaysTrigger) {
        this.mDoorIndex = doorIndex;
        mRelaysTrigger = relaysTrigger;
    }

    @Nullable
    public static String createCmdStr(@NonNull RelaysTrigger.DoorSetting doorSetting) {
        String sensorId = doorSetting.getWirelessSensorId();
        // Null and the two placeholder ids mean nothing is learned, so no request is built and no
        // flag is set. Otherwise a learned id such as 1234567 gives "DELETE 1234567".
        if (sensorId == null || "0000000".equals(sensorId) || "FFFFFFF".equals(sensorId)) {
            Debug.logMessage("No learned sensor can be delete.");
            return null;
        }
        else {
            doorSetting.setWirelessSensorDeleting(true);
            return REQUEST_CMD + " " + sensorId;
        }
    }

    @Nullable
    public static GateSensorDeleteCmd decodeResponseData(@NonNull String responseData, @NonNull IProduct product) {
        // The trimmed reply must equal ACK DELETE exactly, and only relay-trigger products have
        // door settings to clear.
        if (!responseData.trim().equals(RESPONSE_CMD)) {
            return null;
        }

        if (!product.isRelayTrigger()) {
            Debug.invalidPrecondition();
            return null;
        }

        RelaysTrigger relaysTrigger = (RelaysTrigger) product;
        RelaysTrigger.DoorControlMode mode = relaysTrigger.getDoorControlMode();

        // Independent mode checks door 1 only, while step-by-step mode checks doors 1, 2 and 3 in
        // that order. If several doors are flagged, one reply clears just the lowest.
        if (mode instanceof RelaysTrigger.IndependentControlMode) {
            if (deleteSensorIdIfDeleting(mode, 1)) {
                return new GateSensorDeleteCmd(1, relaysTrigger);
            }
            else {
                Debug.invalidPrecondition();
                return null;
            }
        }
        else if (mode instanceof RelaysTrigger.StepByStepControlMode) {
            if (deleteSensorIdIfDeleting(mode, 1)) {
                return new GateSensorDeleteCmd(1, relaysTrigger);
            }
            else if (deleteSensorIdIfDeleting(mode, 2)) {
                return new GateSensorDeleteCmd(2, relaysTrigger);
            }
            else if (deleteSensorIdIfDeleting(mode, 3)) {
                return new GateSensorDeleteCmd(3, relaysTrigger);
            }
            else {
                Debug.invalidPrecondition();
                return null;
            }
        }
        else {
            Debug.invalidPrecondition();
            return null;
        }
    }

    private static boolean deleteSensorIdIfDeleting(@NonNull RelaysTrigger.DoorControlMode doorControlMode,
                                                    int doorIndex) {
        RelaysTrigger.DoorSetting doorSetting = doorControlMode.getDoorSetting(doorIndex);

        // Returns true only when the door exists and is flagged. Both the flag and the sensor id
        // are cleared, so a repeated ACK finds nothing.
        if (doorSetting != null && doorSetting.isWirelessSensorDeleting()) {
            doorSetting.setWirelessSensorDeleting(false);
            doorSetting.setWirelessSensorId(null);
            return true;
        }
        else {
            return false;
        }
    }

    public int getDoorIndex() {
        return mDoorIndex;
    }

    public @NonNull RelaysTrigger getRelaysTrigger() {
        return mRelaysTrigger;
    }
}
