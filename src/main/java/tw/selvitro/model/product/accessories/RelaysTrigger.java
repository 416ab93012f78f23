/*
 * Models a relay-driven gate controller that turns door actions and wireless-sensor actions into
 * command strings, and shapes the per-door UI from a configurable door control mode. A
 * RelaysTrigger holds at most one DoorControlMode. That mode is either independent, with one door
 * whose setting sits at product index 1, or step-by-step, with up to four door settings at indexes
 * 1 to 4. The button-visibility, door-name and door-setting queries go to that mode, and fixed
 * defaults apply while none is set. DoorControlModeFactory builds a mode from a type code and
 * loose DoorSetting objects, and its export methods split a mode back into those parts.
 * DoorSetting objects convert to and from JSON through Gson for Room columns.
 */
package tw.selvitro.model.product.accessories;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import tw.selvitro.model.DeviceProductInfo;
import tw.selvitro.model.command.GateSensorDeleteCmd;
import tw.selvitro.model.command.GateSensorLearnCmd;
import tw.selvitro.model.command.GateSensorLearnStatusReadCmd;
import tw.selvitro.model.command.GateSensorReadCmd;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.lanmeto.log.Debug;

/**
 * Subclasses supply the AC and DC motor default-parameter strings. PkProduct supplies command
 * creation and the mParameters array used for icons.
 */
public abstract class RelaysTrigger extends PkProduct {

    /**
     * Product indexes are 1-based. Every control mode and the sensor commands use them as door
     * keys.
     */
    public static final int PRODUCT_INDEX_DOOR_1                                                = 1;
    public static final int PRODUCT_INDEX_DOOR_2                                                = 2;
    public static final int PRODUCT_INDEX_DOOR_3                                                = 3;
    public static final int PRODUCT_INDEX_DOOR_4                                                = 4;

    /**
     * Holds the sensor type shared by both modes. The final helpers reach a door's fields by
     * calling the subclass's getDoorSetting(productIndex), so each mode decides only how an index
     * maps to a setting.
     */
    public static abstract class DoorControlMode {

        public static final int SENSOR_TYPE_UNKNOWN                                             = 0;
        public static final int SENSOR_TYPE_WIRELESS                                            = 1;
        public static final int SENSOR_TYPE_WIRED                                               = 2;
        public static final int SENSOR_TYPE_SAFETY                                              = 3;
        public static final int SENSOR_TYPE_NON                                                 = 4;

        public static final int DOOR_STATE_UNKNOWN                                              = 0;
        public static final int DOOR_STATE_CLOSED                                               = 1;
        public static final int DOOR_STATE_NOT_CLOSED                                           = 2;

        /**
         * Plain int that is set and read back unchanged. Nothing checks it against the
         * SENSOR_TYPE_ constants.
         */
        private int mSensorType;

        public abstract void clearDoorState();
        public abstract @NonNull List<DeviceProductInfo<String>> getAllBindIPCamUidList();
        /**
         * The four visibility getters return android View constants (VISIBLE or GONE), which the
         * outer class passes straight to its UI callers.
         */
        public abstract int getCloseBtnVisible(int productIndex);
        public abstract String getDefaultParameters(@NonNull RelaysTrigger relaysTrigger);
        public abstract @Nullable DoorSetting getDoorSetting(int productIndex);
        public abstract int getDoorState(int productIndex);
        public abstract int getOpenBtnVisible(int productIndex);
        public abstract int getStopBtnVisible(int productIndex);
        public abstract int getWalkBtnVisible(int productIndex);
        /**
         * Decodes one status byte into the stored per-door states. Each mode reads its own bits.
         */
        public abstract void setDoorStateViaStatusByte0(int statusByte);

        /**
         * A null setting counts as disabled. Both modes' factory checks rely on this to reject
         * null input.
         */
        public static boolean isEnable(@Nullable DoorSetting doorSetting) {
            if (doorSetting != null) {
                return doorSetting.isEnable();
            }
            return false;
        }

        /**
         * A missing setting is reported through Debug.invalidPrecondition before null is returned.
         * A null result can therefore mean either an unknown door or a door with no bound camera.
         */
        public final @Nullable String getBindIPCamUID(int productIndex) {
            @Nullable
            DoorSetting doorSetting = getDoorSetting(productIndex);

            if (doorSetting != null) {
                return doorSetting.getBindIPCamUID();
            }
            Debug.invalidPrecondition();
            return null;
        }

        public final @Nullable String getBindLedLightUID(int productIndex) {
            @Nullable
            DoorSetting doorSetting = getDoorSetting(productIndex);

            if (doorSetting != null) {
                return doorSetting.getBindLedLightUID();
            }
            Debug.invalidPrecondition();
            return null;
        }

        /**
         * Unlike the bind-UID getters, a missing setting here is not reported. It just yields
         * null, which the outer getDoorName passes on.
         */
        public final @Nullable String getDoorName(int productIndex) {
            @Nullable
            DoorSetting doorSetting = getDoorSetting(productIndex);

            if (doorSetting != null) {
                return doorSetting.getDoorName();
            }
            return null;
        }

        /**
         * Never returns null. A door without a setting falls back to DEFAULT_DOOR_TYPE, the same
         * value DoorSetting itself falls back to.
         */
        public final @NonNull String getDoorType(int productIndex) {
            @Nullable
            DoorSetting doorSetting = getDoorSetting(productIndex);

            if (doorSetting != null) {
                return doorSetting.getDoorType();
            }
            return DoorSetting.DEFAULT_DOOR_TYPE;
        }

        public final int getSensorType() {
            return mSensorType;
        }

        /**
         * Writes go into the DoorSetting object held by the mode. Any other holder of the same
         * object, such as a setting obtained from a factory export, sees the change too.
         */
        public final void setBindIPCamUID(@Nullable String bindIPCamUID, int productIndex) {
            @Nullable
            DoorSetting doorSetting = getDoorSetting(productIndex);

            if (doorSetting != null) {
                doorSetting.setBindIPCamUID(bindIPCamUID);
            } else {
                Debug.invalidPrecondition();
            }
        }

        public final void setBindLedLightUID(@Nullable String bindLedLightUID, int productIndex) {
            @Nullable
            DoorSetting doorSetting = getDoorSetting(productIndex);

            if (doorSetting != null) {
                doorSetting.setBindLedLightUID(bindLedLightUID);
            } else {
                Debug.invalidPrecondition();
            }
        }


        public final void setDoorName(@NonNull String doorName, int productIndex) {
            @Nullable DoorSetting doorSetting = getDoorSetting(productIndex);

            if (doorSetting != null) {
                doorSetting.setDoorName(doorName);
            } else {
                Debug.invalidPrecondition();
            }
        }

        public final void setSensorType(int sensorType) {
            mSensorType = sensorType;
        }

    }

    /**
     * Single-door mode. Every index-taking method logs a non-1 index but still answers for the one
     * door. For example, getDoorSetting(3) logs the message and returns the same setting as
     * getDoorSetting(1).
     */
    public static class IndependentControlMode extends DoorControlMode {

        /**
         * Door 1 is the only index that yields no log message, and it is the index paired with the
         * camera UID in getAllBindIPCamUidList.
         */
        public static final int DOOR_PRODUCT_INDEX                                              = RelaysTrigger.PRODUCT_INDEX_DOOR_1;

        public static final int POWER_TYPE_UNKNOWN                                              = 0;
        public static final int POWER_TYPE_AC                                                   = 1;
        public static final int POWER_TYPE_DC                                                   = 2;

        /**
         * Power type chooses between AC and DC default parameters. The door state holds one of the
         * DOOR_STATE_ values, starting at UNKNOWN.
         */
        private @Nullable DoorSetting mDoorSetting;
        private int mDoorState;
        private int mPowerType;

        private static boolean isValidDoorSetting(@Nullable DoorSetting doorSetting) {
            return DoorControlMode.isEnable(doorSetting);
        }

        /**
         * Builds a mode with an enabled default DoorSetting. Sensor and power types stay 0, which
         * means UNKNOWN, so getDefaultParameters on this instance reports a precondition failure
         * and falls back to DC parameters.
         */
        public static @NonNull IndependentControlMode newDefaultInstance() {
            IndependentControlMode ret = new IndependentControlMode();
            ret.mDoorSetting = new DoorSetting();
            return ret;
        }

        /**
         * Returns null unless the setting is non-null and enabled. The factory passes its door1
         * setting here, along with the line-voltage type as powerType.
         */
        public static @Nullable IndependentControlMode newInstance(@Nullable DoorSetting doorSetting, int sensorType, int powerType) {
            if (!isValidDoorSetting(doorSetting)) {
                return null;
            }

            IndependentControlMode ret = new IndependentControlMode();

            ret.setSensorType(sensorType);
            ret.setPowerType(powerType);
            ret.mDoorSetting = doorSetting;

            return ret;
        }

        public IndependentControlMode() {
            clearDoorState();
        }

        @Override
        public void clearDoorState() {
            mDoorState = DOOR_STATE_UNKNOWN;
        }

        /**
         * Returns an empty list or one entry. The door must be enabled and have a camera bound.
         */
        @Override
        public @NonNull List<DeviceProductInfo<String>> getAllBindIPCamUidList() {
            List<DeviceProductInfo<String>> ret = new ArrayList<>();

            if (mDoorSetting != null
                    && mDoorSetting.isEnable()
                    && mDoorSetting.getBindIPCamUID() != null)
            {
                ret.add(new DeviceProductInfo<>(mDoorSetting.getBindIPCamUID(), DOOR_PRODUCT_INDEX));
            }

            return ret;
        }

        /**
         * The independent mode shows open, close and stop buttons for its door and hides walk,
         * whatever the index.
         */
        @Override
        public int getCloseBtnVisible(int productIndex) {
            if (productIndex != DOOR_PRODUCT_INDEX) {
                Debug.logMessage("Invalid door index. doorIndex = " + productIndex);
            }
            return View.VISIBLE;
        }

        /**
         * AC maps to the subclass's AC parameters and DC maps to its DC parameters. Any other
         * power type, including UNKNOWN (0), is reported and then falls back to DC.
         */
        @Override
        public String getDefaultParameters(@NonNull RelaysTrigger relaysTrigger) {
            switch (getPowerType()) {
                case POWER_TYPE_AC:
                    return relaysTrigger.getACMotorDefaultParameters();
                case POWER_TYPE_DC:
                    return relaysTrigger.getDCMotorDefaultParameters();
            }

            Debug.invalidPrecondition();
            return relaysTrigger.getDCMotorDefaultParameters();
        }

        @Override
        public @Nullable DoorSetting getDoorSetting(int productIndex) {
            if (productIndex != DOOR_PRODUCT_INDEX){
                Debug.logMessage("Invalid door index. doorIndex = " + productIndex);
            }
            return mDoorSetting;
        }

        @Override
        public int getDoorState(int productIndex) {
            if (productIndex != DOOR_PRODUCT_INDEX) {
                Debug.logMessage("Invalid door index. doorIndex = " + productIndex);
            }
            return mDoorState;
        }

        @Override
        public int getOpenBtnVisible(int productIndex) {
            if (productIndex != DOOR_PRODUCT_INDEX) {
                Debug.logMessage("Invalid door index. doorIndex = " + productIndex);
            }
            return View.VISIBLE;
        }

        public int getPowerType() {
            return mPowerType;
        }

        /**
         * Index-free accessor used by DoorControlModeFactory.exportDoor1Setting.
         */
        public @Nullable DoorSetting getDoorSetting() {
            return mDoorSetting;
        }

        @Override
        public int getStopBtnVisible(int productIndex) {
            if (productIndex != DOOR_PRODUCT_INDEX) {
                Debug.logMessage("Invalid door index. doorIndex = " + productIndex);
            }
            return View.VISIBLE;
        }

        @Override
        public int getWalkBtnVisible(int productIndex) {
            if (productIndex != DOOR_PRODUCT_INDEX) {
                Debug.logMessage("Invalid door index. doorIndex = " + productIndex);
            }
            return View.GONE;
        }

        /**
         * Only bit 0 counts, and a set bit means not closed. For example, 0x01 gives NOT_CLOSED,
         * while 0x02 and 0x00 both give CLOSED.
         */
        @Override
        public void setDoorStateViaStatusByte0(int statusByte) {
            mDoorState = (statusByte & 1) != 0 ? DOOR_STATE_NOT_CLOSED : DOOR_STATE_CLOSED;
        }

        public void setPowerType(int powerType) {
            mPowerType = powerType;
        }
    }

    /**
     * Four-door mode. Each door index maps to its own setting and state field, and each index
     * shows exactly one of the four action buttons: door 1 open, door 2 stop, door 3 close, door 4
     * walk.
     */
    public static class StepByStepControlMode extends DoorControlMode {

        public static final int DOOR1_PRODUCT_INDEX                                             = PRODUCT_INDEX_DOOR_1;
        public static final int DOOR2_PRODUCT_INDEX                                             = PRODUCT_INDEX_DOOR_2;
        public static final int DOOR3_PRODUCT_INDEX                                             = PRODUCT_INDEX_DOOR_3;
        public static final int DOOR4_PRODUCT_INDEX                                             = PRODUCT_INDEX_DOOR_4;

        /**
         * Settings carry Gson names, so a Gson-serialised mode writes them under door1Setting to
         * door4Setting. Any of them may be null.
         */
        @SerializedName("door1Setting")
        private @Nullable DoorSetting mDoor1Setting;
        @SerializedName("door2Setting")
        private @Nullable DoorSetting mDoor2Setting;
        @SerializedName("door3Setting")
        private @Nullable DoorSetting mDoor3Setting;
        @SerializedName("door4Setting")
        private @Nullable DoorSetting mDoor4Setting;

        /**
         * One DOOR_STATE_ value per door, filled only by setDoorStateViaStatusByte0 and reset to
         * UNKNOWN by clearDoorState.
         */
        private int mDoor1State;
        private int mDoor2State;
        private int mDoor3State;
        private int mDoor4State;

        /**
         * The mode is valid when at least one door setting is non-null and enabled. Null or
         * disabled settings for the other doors are allowed.
         */
        private static boolean isValidDoorSetting(@Nullable DoorSetting door1Setting, @Nullable DoorSetting door2Setting, @Nullable DoorSetting door3Setting, @Nullable DoorSetting door4Setting) {
            return DoorControlMode.isEnable(door1Setting) || DoorControlMode.isEnable(door2Setting) || DoorControlMode.isEnable(door3Setting) || DoorControlMode.isEnable(door4Setting);
        }

        /**
         * Returns null when every setting is null or disabled. Otherwise it keeps all four
         * settings as given, including disabled or null ones.
         */
        public static @Nullable StepByStepControlMode newInstance(@Nullable DoorSetting door1Setting,
                                                                  @Nullable DoorSetting door2Setting,
                                                                  @Nullable DoorSetting door3Setting,
                                                                  @Nullable DoorSetting door4Setting,
                                                                  int sensorType) {
            if (!isValidDoorSetting(door1Setting, door2Setting, door3Setting, door4Setting)) {
                return null;
            }

            StepByStepControlMode ret = new StepByStepControlMode();

            ret.setSensorType(sensorType);
            ret.mDoor1Setting = door1Setting;
            ret.mDoor2Setting = door2Setting;
            ret.mDoor3Setting = door3Setting;
            ret.mDoor4Setting = door4Setting;

            return ret;
        }

        public StepByStepControlMode() {
            clearDoorState();
        }

        @Override
        public void clearDoorState() {
            mDoor1State = DOOR_STATE_UNKNOWN;
            mDoor2State = DOOR_STATE_UNKNOWN;
            mDoor3State = DOOR_STATE_UNKNOWN;
            mDoor4State = DOOR_STATE_UNKNOWN;
        }

        /**
         * Walks doors 1 to 4 in order and adds each enabled door that has a bound camera. For
         * example, with door 1 disabled but bound and door 2 enabled and bound to X, the result is
         * just the pair (X, 2).
         */
        @Override
        public @NonNull List<DeviceProductInfo<String>> getAllBindIPCamUidList() {
            List<DeviceProductInfo<String>> ret = new ArrayList<>();

            if (mDoor1Setting != null
                    && mDoor1Setting.isEnable()
                    && mDoor1Setting.getBindIPCamUID() != null)
            {
                ret.add(new DeviceProductInfo<>(mDoor1Setting.getBindIPCamUID(), DOOR1_PRODUCT_INDEX));
            }

            if (mDoor2Setting != null
                    && mDoor2Setting.isEnable()
                    && mDoor2Setting.getBindIPCamUID() != null)
            {
                ret.add(new DeviceProductInfo<>(mDoor2Setting.getBindIPCamUID(), DOOR2_PRODUCT_INDEX));
            }

            if (mDoor3Setting != null
                    && mDoor3Setting.isEnable()
                    && mDoor3Setting.getBindIPCamUID() != null)
            {
                ret.add(new DeviceProductInfo<>(mDoor3Setting.getBindIPCamUID(), DOOR3_PRODUCT_INDEX));
            }

            if (mDoor4Setting != null
                    && mDoor4Setting.isEnable()
                    && mDoor4Setting.getBindIPCamUID() != null)
            {
                ret.add(new DeviceProductInfo<>(mDoor4Setting.getBindIPCamUID(), DOOR4_PRODUCT_INDEX));
            }

            return ret;
        }

        /**
         * Only door 3 shows a close button. An index outside 1 to 4 is reported and gets GONE, as
         * in the other three visibility getters.
         */
        @Override
        public int getCloseBtnVisible(int productIndex) {
            switch (productIndex) {
                case DOOR1_PRODUCT_INDEX:
                case DOOR2_PRODUCT_INDEX:
                    return View.GONE;
                case DOOR3_PRODUCT_INDEX:
                    return View.VISIBLE;
                case DOOR4_PRODUCT_INDEX:
                    return View.GONE;
            }

            Debug.invalidPrecondition();
            return View.GONE;
        }

        /**
         * Power type is not tracked in this mode, so DC parameters are always chosen.
         */
        @Override
        public String getDefaultParameters(@NonNull RelaysTrigger relaysTrigger) {
            return relaysTrigger.getDCMotorDefaultParameters();
        }

        public @Nullable DoorSetting getDoor1Setting() {
            return mDoor1Setting;
        }

        public @Nullable DoorSetting getDoor2Setting() {
            return mDoor2Setting;
        }

        public @Nullable DoorSetting getDoor3Setting() {
            return mDoor3Setting;
        }

        public @Nullable DoorSetting getDoor4Setting() {
            return mDoor4Setting;
        }

        /**
         * Unknown indexes return null without a report. The final helpers in DoorControlMode
         * report or default on that null.
         */
        @Override
        public @Nullable DoorSetting getDoorSetting(int productIndex) {
            switch (productIndex) {
                case DOOR1_PRODUCT_INDEX:
                    return mDoor1Setting;
                case DOOR2_PRODUCT_INDEX:
                    return mDoor2Setting;
                case DOOR3_PRODUCT_INDEX:
                    return mDoor3Setting;
                case DOOR4_PRODUCT_INDEX:
                    return mDoor4Setting;
            }
            return null;
        }

        /**
         * Out-of-range indexes are reported and read as DOOR_STATE_UNKNOWN.
         */
        @Override
        public int getDoorState(int productIndex) {
            switch (productIndex) {
                case DOOR1_PRODUCT_INDEX:
                    return mDoor1State;
                case DOOR2_PRODUCT_INDEX:
                    return mDoor2State;
                case DOOR3_PRODUCT_INDEX:
                    return mDoor3State;
                case DOOR4_PRODUCT_INDEX:
                    return mDoor4State;
            }
            Debug.invalidPrecondition();
            return DOOR_STATE_UNKNOWN;
        }

        @Override
        public int getOpenBtnVisible(int productIndex) {
            switch (productIndex) {
                case DOOR1_PRODUCT_INDEX:
                    return View.VISIBLE;
                case DOOR2_PRODUCT_INDEX:
                case DOOR3_PRODUCT_INDEX:
                case DOOR4_PRODUCT_INDEX:
                    return View.GONE;
            }

            Debug.invalidPrecondition();
            return View.GONE;
        }

        @Override
        public int getStopBtnVisible(int productIndex) {
            switch (productIndex) {
                case DOOR1_PRODUCT_INDEX:
                    return View.GONE;
                case DOOR2_PRODUCT_INDEX:
                    return View.VISIBLE;
                case DOOR3_PRODUCT_INDEX:
                case DOOR4_PRODUCT_INDEX:
                    return View.GONE;
            }
            Debug.invalidPrecondition();
            return View.GONE;
        }

        @Override
        public int getWalkBtnVisible(int productIndex) {
            switch (productIndex) {
                case DOOR1_PRODUCT_INDEX:
                case DOOR2_PRODUCT_INDEX:
                case DOOR3_PRODUCT_INDEX:
                    return View.GONE;
                case DOOR4_PRODUCT_INDEX:
                    return View.VISIBLE;
            }
            Debug.invalidPrecondition();
            return View.GONE;
        }

        /**
         * Bits 0 to 3 map to doors 1 to 4, and a set bit means not closed. Higher bits are
         * ignored. For example, 0x05 gives door 1 NOT_CLOSED, door 2 CLOSED, door 3 NOT_CLOSED and
         * door 4 CLOSED.
         */
        @Override
        public void setDoorStateViaStatusByte0(int statusByte) {
            mDoor1State = (statusByte & 1) == 0 ? DOOR_STATE_CLOSED : DOOR_STATE_NOT_CLOSED;
            mDoor2State = (statusByte & 2) == 0 ? DOOR_STATE_CLOSED : DOOR_STATE_NOT_CLOSED;
            mDoor3State = (statusByte & 4) == 0 ? DOOR_STATE_CLOSED : DOOR_STATE_NOT_CLOSED;
            mDoor4State = (statusByte & 8) == 0 ? DOOR_STATE_CLOSED : DOOR_STATE_NOT_CLOSED;
        }
    }

    /**
     * Converts between a stored type code plus four loose settings and a DoorControlMode object.
     * Exporting a mode and passing the results back to createDoorControlMode rebuilds the same
     * shape, but sensor type and power type are not exported here.
     */
    public static final class DoorControlModeFactory {

        public static final int DOOR_CONTROL_MODE_TYPE_UNKNOWN                                  = 0;
        public static final int DOOR_CONTROL_MODE_TYPE_STEP_BY_STEP                             = 1;
        public static final int DOOR_CONTROL_MODE_TYPE_INDEPENDENT                              = 2;

        /**
         * Returns null for an unknown type code, and also when the chosen mode's newInstance
         * rejects its settings. Independent mode uses only door1Setting and ignores door 2 to 4
         * settings.
         */
        public static @Nullable DoorControlMode createDoorControlMode(
                int modeType,
                @Nullable DoorSetting door1Setting,
                @Nullable DoorSetting door2Setting,
                @Nullable DoorSetting door3Setting,
                @Nullable DoorSetting door4Setting,
                int sensorType,
                int lineVoltageType)
        {
            switch (modeType) {
                case DOOR_CONTROL_MODE_TYPE_STEP_BY_STEP:
                    return StepByStepControlMode.newInstance(door1Setting, door2Setting, door3Setting, door4Setting, sensorType);
                case DOOR_CONTROL_MODE_TYPE_INDEPENDENT:
                    return IndependentControlMode.newInstance(door1Setting, sensorType, lineVoltageType);
                default:
                    return null;
            }
        }

        /**
         * Door 1 is the slot that holds the independent mode's single setting. The other export
         * methods return null for that mode.
         */
        public static @Nullable DoorSetting exportDoor1Setting(@Nullable DoorControlMode doorControlMode) {
            if (doorControlMode instanceof StepByStepControlMode) {
                return ((StepByStepControlMode) doorControlMode).getDoor1Setting();
            } else if (doorControlMode instanceof IndependentControlMode) {
                return ((IndependentControlMode) doorControlMode).getDoorSetting();
            }
            return null;
        }

        /**
         * Returns null for independent mode, null input, or an unset door 2.
         */
        public static @Nullable DoorSetting exportDoor2Setting(@Nullable DoorControlMode doorControlMode) {
            if (doorControlMode instanceof StepByStepControlMode) {
                return ((StepByStepControlMode) doorControlMode).getDoor2Setting();
            }
            return null;
        }

        public static @Nullable DoorSetting exportDoor3Setting(@Nullable DoorControlMode doorControlMode) {
            if (doorControlMode instanceof StepByStepControlMode) {
                return ((StepByStepControlMode) doorControlMode).getDoor3Setting();
            }
            return null;
        }

        public static @Nullable DoorSetting exportDoor4Setting(@Nullable DoorControlMode doorControlMode) {
            if (doorControlMode instanceof StepByStepControlMode) {
                return ((StepByStepControlMode) doorControlMode).getDoor4Setting();
            }
            return null;
        }

        /**
         * Null or any other subclass maps to UNKNOWN (0). createDoorControlMode turns UNKNOWN back
         * into null.
         */
        public static int exportDoorControlModeType(@Nullable DoorControlMode doorControlMode) {
            if (doorControlMode instanceof StepByStepControlMode) {
                return DOOR_CONTROL_MODE_TYPE_STEP_BY_STEP;
            } else if (doorControlMode instanceof IndependentControlMode) {
                return DOOR_CONTROL_MODE_TYPE_INDEPENDENT;
            } else {
                return DOOR_CONTROL_MODE_TYPE_UNKNOWN;
            }
        }
    }

    /**
     * Per-door configuration persisted as JSON. The door type is kept to one of SWING_GATE,
     * SLIDING_GATE and GARAGE_GATE whenever it is set through the constructors or setDoorType.
     */
    public static class DoorSetting {

        public static final String DEFAULT_DOOR_NAME                                            = "Door";
        /**
         * Fallback for any door type string outside the three accepted values.
         */
        public static final String DEFAULT_DOOR_TYPE                                            = "GARAGE_GATE";

        /**
         * @see #setDoorName
         * */
        @SerializedName("doorName")
        private @NonNull String mDoorName;

        /**
         * @see #setDoorType
         * */
        @SerializedName("doorType")
        private @NonNull String mDoorType;

        /**
         * @see #setBindIPCamUID
         * */
        @SerializedName("bindIPCamUID")
        private @Nullable String mBindIPCamUID;
        /**
         * Optional UID of a bound LED light, read and written through the DoorControlMode helpers
         * by product index.
         */
        @SerializedName("bindLedLightUID")
        private @Nullable String mBindLedLightUID;

        /**
         * @see #isEnable
         * @see #setEnable
         * */
        @SerializedName("isEnable")
        private boolean mIsEnable;

        /**
         * Optional ID of a learned wireless sensor. It is serialised with the rest of the setting.
         */
        @SerializedName("wirelessSensorId")
        private @Nullable String mWirelessSensorId;

        /**
         * Transient, so Gson skips it. A setting read back by fromJSON always starts with this
         * flag false.
         */
        private transient boolean mWirelessSensorDeleting;

        /**
         * Defaults to name Door, type GARAGE_GATE and enabled. Gson uses this no-argument
         * constructor, so JSON that lacks a field keeps these defaults.
         */
        public DoorSetting() {
            this(DEFAULT_DOOR_NAME, DEFAULT_DOOR_TYPE, true);
        }

        public DoorSetting(@NonNull String doorName, @NonNull String doorType) {
            this(doorName, doorType, true);
        }

        public DoorSetting(@NonNull String doorName, @NonNull String doorType, boolean isEnable) {
            mDoorName = doorName;
            mDoorType = DEFAULT_DOOR_TYPE;
            mBindIPCamUID = null;
            mIsEnable = isEnable;

            setDoorType(doorType);
        }

        public @Nullable String getBindIPCamUID() {
            // Returns null while no camera is bound, so getAllBindIPCamUidList skips such a door.
            return mBindIPCamUID;
        }

        public @Nullable String getBindLedLightUID() {
            return  mBindLedLightUID;
        }

        public @NonNull String getDoorName() {
            return mDoorName;
        }

        public @NonNull String getDoorType() {
            return mDoorType;
        }

        public @Nullable String getWirelessSensorId() {
            return mWirelessSensorId;
        }

        public boolean isEnable() {
            return mIsEnable;
        }

        public boolean isWirelessSensorDeleting() {
            return mWirelessSensorDeleting;
        }

        public void setBindIPCamUID(@Nullable String bindIPCamUUID) {
            mBindIPCamUID = bindIPCamUUID;
        }

        public void setBindLedLightUID(@Nullable String bindLedLightUID) {
            mBindLedLightUID = bindLedLightUID;
        }

        public void setDoorName(@NonNull String doorName) {
            mDoorName = doorName;
        }

        /**
         * Comparison is exact and case-sensitive. For example, garage_gate is logged and stored as
         * GARAGE_GATE.
         */
        public void setDoorType(@NonNull String doorType) {
            if (!doorType.equals("SWING_GATE") && !doorType.equals("SLIDING_GATE") && !doorType.equals("GARAGE_GATE")) {
                Debug.logMessage("Invalid doorType, doorType = " + doorType);
                mDoorType = DEFAULT_DOOR_TYPE;
                return;
            }

            mDoorType = doorType;
        }

        public void setEnable(boolean enable) {
            mIsEnable = enable;
        }

        public void setWirelessSensorDeleting(boolean isDeleting) {
            mWirelessSensorDeleting = isDeleting;
        }

        public void setWirelessSensorId(@Nullable String sensorId) {
            mWirelessSensorId = sensorId;
        }

        /**
         * Room type converter. Each call creates a fresh Gson instance, and the TypeToken gives
         * the concrete DoorSetting type.
         */
        @TypeConverter
        public static @NonNull DoorSetting fromJSON(@NonNull String jsonStr) {
            return new Gson().fromJson(jsonStr, new TypeToken<DoorSetting>(){}.getType());
        }

        /**
         * Writes every non-transient field under its SerializedName key. The deleting flag is left
         * out.
         */
        @TypeConverter
        public static String toJSON(@NonNull DoorSetting doorSetting) {
            return new Gson().toJson(doorSetting);
        }
    }

    /**
     * Null means no door control mode is configured. The door queries below then return fixed
     * defaults: buttons visible, name null and type GARAGE_GATE.
     */
    private @Nullable RelaysTrigger.DoorControlMode mDoorControlMode;
    /**
     * True selects the RELAY command strings in openCmd and closeCmd. False selects the FULL OPEN
     * and FULL CLOSE strings. It starts as true and changes only through setMode.
     */
    protected boolean mIsRelayMode = true;
    protected boolean mIsRelayTrigger = true;

    /**
     * Called back by the control modes' getDefaultParameters, which choose between the AC and DC
     * strings.
     */
    public abstract String getACMotorDefaultParameters();


    public abstract String getDCMotorDefaultParameters();

    /**
     * Relay mode drives relay 3 to close. Otherwise a full-close command string is sent.
     */
    @Override
    public IpkCmd closeCmd() {
        if (mIsRelayMode)
            return createPkUartV1Cmd("RELAY3");
        else
            return createPkUartV1Cmd("FULL CLOSE");
    }

    /**
     * Reads the icon from PkProduct's mParameters at the raw product index, so the index must fit
     * that array.
     */
    @Override
    public int getFunctionIcon(int productIndex) {
        return mParameters[productIndex].getIconResourceId();
    }

    public void setIsRelayTrigger(boolean mode) {
        mIsRelayTrigger = mode;
    }

    @Override
    public boolean isRelayTrigger() {
        return true;
    }

    @Override
    public int relay4BtnVisible() {
        return View.GONE;
    }

    public boolean getMode() {
        return mIsRelayMode;
    }

    @Override
    public String getTypeName() {
        return "RELAYS_TRIGGER";
    }

    /**
     * With a mode set, only the door whose index the mode allows shows this button. Without one,
     * the button is always visible.
     */
    @Override
    public int openBtnVisible(int productIndex) {
        if (mDoorControlMode == null) {
            return View.VISIBLE;
        }
        return mDoorControlMode.getOpenBtnVisible(productIndex);
    }

    /**
     * Relay mode drives relay 1 to open. Otherwise a full-open command string is sent.
     */
    @Override
    public IpkCmd openCmd() {
        if (mIsRelayMode)
            return createPkUartV1Cmd("RELAY1");
        else
            return createPkUartV1Cmd("FULL OPEN");
    }

    /**
     * Both branches send RELAY4, so the pedestrian command does not depend on mIsRelayMode.
     */
    @Override
    public IpkCmd pedCmd() {
        if (mIsRelayMode)
            return createPkUartV1Cmd("RELAY4");
        else
            return createPkUartV1Cmd("RELAY4");
    }

    public @Nullable DoorControlMode getDoorControlMode() {
        return mDoorControlMode;
    }

    /**
     * The control-mode accessors below share one pattern: with no mode set, they return a default
     * instead of delegating.
     */
    public @Nullable String getDoorName(int productIndex) {
        if (mDoorControlMode == null) {
            return null;
        }
        return mDoorControlMode.getDoorName(productIndex);
    }

    public @Nullable DoorSetting getDoorSetting(int productIndex) {
        if (mDoorControlMode == null) {
            return null;
        }
        return mDoorControlMode.getDoorSetting(productIndex);
    }

    /**
     * Never null. GARAGE_GATE is returned both with no mode set and for an index the mode has no
     * setting for.
     */
    public @NonNull String getDoorType(int productIndex) {
        if (mDoorControlMode == null) {
            return DoorSetting.DEFAULT_DOOR_TYPE;
        }
        return mDoorControlMode.getDoorType(productIndex);
    }

    @Override
    public int closeBtnVisible(int productIndex) {
        if (mDoorControlMode == null) {
            return View.VISIBLE;
        }
        return mDoorControlMode.getCloseBtnVisible(productIndex);
    }

    @Override
    public int stopBtnVisible(int productIndex) {
        if (mDoorControlMode == null) {
            return View.VISIBLE;
        }
        return mDoorControlMode.getStopBtnVisible(productIndex);
    }

    @Override
    public int walkBtnVisible(int productIndex) {
        if (mDoorControlMode == null) {
            return View.VISIBLE;
        }
        return mDoorControlMode.getWalkBtnVisible(productIndex);
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int wirelessSensorBtnVisible() {
        return View.VISIBLE;
    }

    /**
     * @return
     * If command no longer valid, it would return null.
     * */
    @Override
    public @Nullable IpkCmd sensorDelete(int learnedWirelessSquareIndex) {
        // The door setting behind the square index is needed to build the delete string, so a
        // missing mode or setting is reported and yields no command.
        if (getDoorControlMode() == null) {
            Debug.invalidPrecondition();
            return null;
        }

        @Nullable
        DoorSetting doorSetting = getDoorControlMode().getDoorSetting(learnedWirelessSquareIndex);
        if (doorSetting == null) {
            Debug.invalidPrecondition();
            return null;
        }

        // A null string from GateSensorDeleteCmd is passed on as a null command without a report.
        @Nullable
        String cmdStr = GateSensorDeleteCmd.createCmdStr(doorSetting);
        if (cmdStr == null) {
            return null;
        }

        return createPkUartV1Cmd(cmdStr);
    }

    /**
     * The learn, learn-status and read commands need no door setting, so they are built even while
     * no control mode is set.
     */
    @Override
    public @Nullable IpkCmd sensorLearn(int learnedWirelessSquareIndex) {
        return createPkUartV1Cmd(GateSensorLearnCmd.createCmdStr(learnedWirelessSquareIndex));
    }

    @Override
    public @Nullable IpkCmd sensorLearnStatusRead() {
        return createPkUartV1Cmd(GateSensorLearnStatusReadCmd.createCmdStr());
    }

    @Override
    public @Nullable IpkCmd sensorRead(int learnedWirelessSquareIndex) {
        return createPkUartV1Cmd(GateSensorReadCmd.createCmdStr(learnedWirelessSquareIndex));
    }

    /**
     * After this, visibility queries fall back to VISIBLE and door queries to their defaults until
     * setDoorControlMode is called again.
     */
    public void clearDoorControlMode() {
        mDoorControlMode = null;
    }

    /**
     * Stores the reference without copying. Later edits made through the mode's setters change
     * this product's door settings directly.
     */
    public void setDoorControlMode(@NonNull RelaysTrigger.DoorControlMode doorControlMode) {
        mDoorControlMode = doorControlMode;
    }

    /**
     * Switches which command strings openCmd and closeCmd build. pedCmd sends the same string
     * either way.
     */
    public void setMode(boolean mode) {
        mIsRelayMode = mode;
    }
}
