/*
 * Models one gate or relay-trigger controller: settings are serialized by Gson under their
 * @SerializedName keys, while transient fields hold live state rebuilt from device replies.
 * Commands go out through sendGateCmd on mMainConnection, which switchMainConnection points at
 * either the network or the Bluetooth connection according to the connection mode. Replies come
 * back through onReceiveResponse, which splits them into lines and lets handleUartResponse and
 * parseStatusResponse update gate state, position, light, battery and parameter fields before
 * posting EventBus events. The product object decides which command each method sends, and
 * updateDeviceInfo chooses it from the device-information text. Firmware work runs in a fixed
 * order: checkFirmwareUpgrade sets firmwareUpdatable through checkOtaResponse, then
 * startFirmwareUpdate runs session restart, precondition check, URL hand-off and MCU upgrade on a
 * background thread, reporting each stage as an event.
 */
package tw.evvedor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.DeviceProductInfo;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.backend.ResponseOtaTutk;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.command.GateDeviceInfoReadCmd;
import tw.selvitro.model.command.GateSensorDeleteCmd;
import tw.selvitro.model.command.GateSensorLearnCmd;
import tw.selvitro.model.command.GateSensorLearnStatusReadCmd;
import tw.selvitro.model.command.GateSensorReadCmd;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.command.PkMcuFwUpgrade;
import tw.selvitro.model.command.PkSetMcuFwURL;
import tw.selvitro.model.command.UartCmdModel;
import tw.selvitro.model.connection.AphcamConnection;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.IBtConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IGateConnection;
import tw.selvitro.model.connection.INetConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtFirmwareUpdateFinishedEvent;
import tw.selvitro.model.events.PtFirmwareUpdateStateEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.HttpURLConnectionModel;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.selvitro.model.utils.StringRegularExpression;
import tw.evvedor.events.EventUpdateGateStatus;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.AutoProduct;
import tw.evvedor.product.ProductFactory;
import tw.evvedor.product.ipcam.IPCam;
import tw.lanmeto.log.Debug;

/**
 * Inherits mUUID, the three connection references and the connection-mode fields from BasicDevice,
 * and receives UART callbacks because switchMainConnection registers this instance as the main
 * connection's listener.
 */
public class PKDevice extends BasicDevice {
    @Expose
    @SerializedName("all_share_times")
    private String mAllShareTimes;
    @SerializedName("serialNo")
    private String mSerialNo = null;
    @SerializedName("deviceType")
    private String mDeviceType = null;
    /**
     * User-chosen name; while it is null, getDisplayName falls back to the first
     * underscore-separated part of mDeviceType.
     */
    @SerializedName("deviceName")
    private String mDeviceName = null;
    /**
     * Pin code as checked by isValidPinCode; setPinCode refuses values that are not six characters
     * long, while the constructor and setPinCodeLogged store whatever they are given.
     */
    @SerializedName("pinCode")
    private String mPinCode = null;
    @SerializedName("type")
    private String mType = null;
    /**
     * Last known light state, defaulting to on; written by setLightOn and by ACK LIGHT STATUS
     * replies in handleUartResponse.
     */
    @SerializedName("lightOn")
    private boolean mLightOn = true;
    /**
     * Camera UID bound to a non-relay product; getBindIPCamUid prefers the per-UUID entry in
     * SharedPreferencesDatabase and uses this field only when that entry is missing.
     */
    @SerializedName("ipcam")
    private String mIPCamUID = null;
    /**
     * Raw device-information text; updateDeviceInfo splits it at the commas into a type part and a
     * version part to pick the product.
     */
    @SerializedName("deviceInfo")
    private String mDeviceInfo = null;
    // Property for notification
    @SerializedName("notifyConfig")
    private LinkedHashMap<String, Integer> mNotifyConfig = null;
    /**
     * Set once initNotifyConfig has merged the defaults; because it is persisted too, a device
     * restored with this flag true keeps its stored map as is and gets no newly added default
     * keys.
     */
    @SerializedName("notifyConfigInitFlag")
    private boolean mNotifyInitialed = false;
    /**
     * LED light UID for non-relay products; relay triggers keep one per door in their door control
     * mode instead.
     */
    @SerializedName("bindLedLightUID")
    private String mBindLedLightUID;
    @SerializedName("isSetupDoorBellExtFinished")
    private boolean mIsSetupDoorBellExtFinished;
    @SerializedName("isSetupGateExtFinished")
    private boolean mIsSetupGateExtFinished;
    /**
     * Not transient, so Gson serializes it under its field name alongside the annotated settings.
     */
    public boolean autoShareEnabled = false;
    //***********************For Gate Only*************************
    public transient IProduct product;
    /**
     * Returned by canEditSettings for users whose id is not 0; restoreDefault resets it to false
     * before sending its command.
     */
    public transient boolean restoringDefault = false;
    public transient boolean pendingCmd = false;
    /**
     * Set true when status byte 0 has bit 0x80 or an ACK STATUS reply reports factory default or a
     * failed system learn; while true, parseStatusResponse stores the position but skips deriving
     * and posting gateState.
     */
    public transient boolean autoUpdateStatus = true; // gate auto update status
    public transient HashMap cache = null;
    /**
     * State code: -1 after clearDoorState, 0 on the factory-default conditions, and 1 to 7 as
     * mapped from ACK STATUS text in handleUartResponse or from the status flags in
     * parseStatusResponse.
     */
    public transient int gateState = -1;
    /**
     * Raw position, 0 to 127 from a status byte's low seven bits or the number in an ACK STATUS
     * reply; getPositionPercent turns it into the displayed percentage.
     */
    public transient int position = 0;
    public transient int lightStatus = -1;
    public transient int learnStatus = -1;
    /**
     * Taken from the low seven bits of status byte 1 and capped at 100 by parseStatusResponse.
     */
    public transient Integer batteryLevel = null; // 0 ~ 100, or null
    public transient boolean batteryLow = false;
    public transient boolean hasFault = false;
    /**
     * Per-motor arrays of two elements, index 0 for the first motor and 1 for the second;
     * switchMainConnection allocates them when missing, and parseStatusResponse fills them from
     * bytes 4, 5, 7 and 8.
     */
    public transient boolean[] overCurrentStatus = null;
    public transient boolean[] limitStatus = null;
    public transient int[] motorCurrents = null;
    public transient int[] motorSpeeds = null;
    /**
     * 1-based index of the parameter write whose ACK WP reply is expected; writeFunction sets it
     * to 1 for UART version 1 and resetGateParams(true) sets it to 0.
     */
    public transient int functionWriteIndex = 0;
    /**
     * Write-progress counters for ACK WP: handleUartResponse answers WP while writeAckValue plus
     * writeBaseCount is below writeParamTotal, and WRITE FUNCTION once the sum reaches it.
     */
    public transient int writeAckValue = 0;
    public transient int writeBaseCount = 0;
    public transient int writeParamTotal = 0;
    /**
     * Either the last ACK READ FUNCTION reply or the comma list from buildFunctionString;
     * onSendCommand clears it when a READ FUNCTION command goes out.
     */
    public transient String functionData = null;
    /**
     * Parameter values in 0-based slots, filled by parseParamResponse; the string "null" marks a
     * value isInteger rejected, and a Java null marks a slot never filled.
     */
    public transient String[] gateParams = null;
    public transient String[] functionNames = null;
    /**
     * Set by checkOtaResponse when the server version is higher; cleared by checkFirmwareUpgrade,
     * clearFirmwareUpdatable and a successful PKRdt upgrade, and required by startFirmwareUpdate.
     */
    public transient boolean firmwareUpdatable = false;
    public transient int retryCount = 0;
    public transient String extraInfo = "";
    public transient String gateVersion = "";
    public transient String deviceSubType = "";
    public transient int deviceIndex = -1;
    public transient String shareCode = null; // hash of the share this device came from
    /**
     * Set by clampPositionLow and clampPositionHigh; while set, the next reported position at an
     * end (5 or less, 95 or more) posts NeedRecheckGatePositionEvent instead of being stored, and
     * any stored position clears it.
     */
    public boolean needRecheckPosition = false;

    /**
     * Sets the product first because the product and type names are read from it, so product must
     * not be null; the pin code is stored as given, without the length check setPinCode applies.
     */
    public PKDevice(String uuidType, String serialNo, IProduct product, String uuid, String pinCode, int priority, String place, String deviceName, String latitude, String longitude) {
        setProduct(product);

        this.mProductName = this.product.getProductName();
        this.mType = this.product.getTypeName();
        this.mSerialNo = serialNo;
        this.mDeviceName = deviceName;
        this.mUUID = uuid;
        isValidPinCode(pinCode);
        this.mPinCode = pinCode;
        this.mPriority = priority;
        this.mPlace = place;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        setUuidType(uuidType);
    }

    /**
     * Takes the place from the location's country. The connection is stored through its setter
     * before setDefaultConnectionMode runs, because the mode switch then points mMainConnection at
     * that stored field: network connections get mode 0 and Bluetooth ones mode 1, while any other
     * kind only reports an invalid precondition.
     */
    public PKDevice(String uuid, String deviceName, int priority, IConnection connection, IProduct product, Location location, String serialNo) {
        this(connection.getUuidType(), serialNo, product, uuid, connection.getPinCode(), priority, location.getCountry(), deviceName, location.getLatitude(), location.getLongitude());

        if (connection instanceof INetConnection) {
            setNetConnection(connection);
            setDefaultConnectionMode(0);
        } else if (connection instanceof IBtConnection) {
            setBtConnection(connection);
            setDefaultConnectionMode(1);
        } else {
            Debug.invalidPrecondition();
        }
    }

    /**
     * True only for a non-null string of exactly six characters, e.g. "123456" passes while
     * "12345" and null fail; the characters themselves are not checked.
     */
    public static boolean isValidPinCode(String pinCode) {
        return !(pinCode == null || pinCode.length() != 6);
    }

    /**
     * Runs on a worker thread that checkFirmwareUpgrade starts for a cached OTA response; the
     * device-info update event is posted after the comparison whether or not firmwareUpdatable
     * changed.
     */
    private void applyOtaResponse(ResponseOtaTutk ota) {
        checkOtaResponse(ota);
        EventBus.getDefault().post(new PtDevInfoUpdateEvent(mUUID, 2));
    }

    /**
     * Same as applyOtaResponse, but unwraps the body of a fresh backend response handed over by
     * onCheckFirmwareCallback.
     */
    private void applyOtaResponseBody(Response response) {
        checkOtaResponse((ResponseOtaTutk)response.body());
        EventBus.getDefault().post(new PtDevInfoUpdateEvent(mUUID, 2));
    }

    /**
     * Callback given to enqueueCmdCheckFirmware: failed HTTP results are dropped, a body that is
     * not a ResponseOtaTutk reports an invalid precondition, and a valid one is compared on a new
     * thread so the callback returns at once.
     */
    private void onCheckFirmwareCallback(BackendRestCmdModel.CheckFirmwareCallbackEvent event) {
        Response response = event.getResponse();
        if (!HttpURLConnectionModel.checkHttpCmdResponse(event)) {
            return;
        }

        if (response == null || !(response.body() instanceof ResponseOtaTutk)) {
            Debug.invalidPrecondition();
            return;
        }

        new Thread(() -> applyOtaResponseBody(response)).start();
    }

    /**
     * Runs on the thread from startFirmwareUpdate and blocks through each step, and each step must
     * pass before the next: a failed session restart, precondition check or URL hand-off posts a
     * finished event with -1001, -1002 or -1003 respectively, while state events with stage 1 and
     * 2 mark progress before runMcuFirmwareUpgrade posts the final result.
     */
    private void runFirmwareUpdate() {
        if (!restartSessionAndCheck()) {
            EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -1001));
            return ;
        }

        EventBus.getDefault().post(new PtFirmwareUpdateStateEvent(mUUID, 3, 1));
        if (!checkUpgradePrecondition()) {
            EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -1002));
            return ;
        }
        if(!sendFirmwareUrl()) {
            EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -1003));
            return ;
        }
        EventBus.getDefault().post(new PtFirmwareUpdateStateEvent(mUUID, 3, 2));
        runMcuFirmwareUpgrade();
    }

    /**
     * Splits a reply on CRLF and drops empty pieces, e.g. "ACK STOP\r\n\r\nACK RS:00\r\n" gives
     * ["ACK STOP", "ACK RS:00"]; lines joined only by a bare newline stay one entry.
     */
    public static List splitResponseLines(String response) {
        String[] array = response.split("\r\n");
        List list = new ArrayList();
        for (String word : array) {
            if (word == null || word.isEmpty()) continue;
            list.add(word);
        }
        return list;
    }

    /**
     * Pattern shared by the command methods below: return false when there is no product or the
     * main connection is not connected, send the product's command without waiting, and return
     * true; the device's reply arrives later through onReceiveResponse. This one also returns
     * false when the product has no sensor-read command for sensorNo.
     */
    public boolean readGateSensor(int sensorNo) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        IpkCmd cmd = product.sensorRead(sensorNo);
        if (cmd == null) {
            return false;
        }
        sendGateCmd(cmd, false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateSensorRead");
        return true;
    }

    /**
     * Sends only when product.lightBtnVisible() returns 0; any other value returns false without a
     * command. onSendCommand calls this after each LIGHT ON or LIGHT OFF command so lightStatus is
     * refreshed from the ACK LIGHT STATUS reply.
     */
    public boolean requestLightStatus() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        if (product.lightBtnVisible() == 0) {
            sendGateCmd(product.readLightStatus(), false);
            WrapperAnalytics.logDeviceCommand(mUUID, "readLightStatus");
            return true;
        }
        return false;
    }

    public boolean setGateCloseLimit() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.setCloseLimit(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateSetCloseLimit");
        return true;
    }

    /**
     * Unlike readSensorLearnStatus, this returns true even when the product gives no command
     * (sendGateCmd then sends nothing) and logs nothing to analytics.
     */
    public boolean requestSensorLearnStatus() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.sensorLearnStatusRead(), false);
        return true;
    }

    public boolean setGateOpenLimit() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.setOpenLimit(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateSetOpenLimit");
        return true;
    }

    /**
     * Joins the IDs with a comma before each one, e.g. ["A1", "B2"] becomes ",A1,B2" and an empty
     * list becomes an empty string; deleteRemotes, addSensors and deleteSensors build the same
     * form.
     */
    public boolean addRemotes(ArrayList<String> idList) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : idList) {
            sb.append(",");
            sb.append(id);
        }
        sendGateCmd(product.remoteAdd(sb.toString()), false);
        return true;
    }

    /**
     * stopCmd() is called a second time only to get the data string reported to
     * PKApplication.onGateCmdSent; closeGate, openGate and pedOpenGate follow the same order of
     * send, report, then analytics.
     */
    public boolean stopGate() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.stopCmd(), false);
        PKApplication.onGateCmdSent(getUuid(), product.stopCmd().getDataStr());
        WrapperAnalytics.logDeviceCommand(mUUID, "gateStop");
        return true;
    }

    public boolean readRemoteControlLimit() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.remoteControlLimit(), false);
        return true;
    }

    public boolean isPendingCmd() {
        return pendingCmd;
    }

    /**
     * storeIndex and readCount go unchanged into the product's list command, so paging through a
     * long list is left to the caller.
     */
    public boolean readRemoteList(int storeIndex, int readCount) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.remoteList(storeIndex, readCount), false);
        return true;
    }

    /**
     * Relay triggers return every camera UID bound in the door control mode, or an empty list when
     * the mode is missing; other products return one DeviceProductInfo for mIPCamUID, or an empty
     * list when it is null. The product must be set.
     */
    public List getBoundCamList() {
        List list = new ArrayList();
        if (product.isRelayTrigger()) {
            RelaysTrigger.DoorControlMode mode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();
            if (mode != null) list.addAll(mode.getAllBindIPCamUidList());
        } else {
            if (mIPCamUID != null)
                list.add(new DeviceProductInfo(mIPCamUID, 1));
        }
        return list;
    }

    public boolean deleteRemotes(ArrayList<String> idList) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : idList) {
            sb.append(",");
            sb.append(id);
        }
        sendGateCmd(product.remoteDelete(sb.toString()), false);
        return true;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public boolean readRemoteFunctionList() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.remoteFunctionList(), false);
        return true;
    }

    /**
     * doorNumber matters only for relay triggers, which return null without a door control mode;
     * other products keep a single LED UID.
     */
    public String getBindLedLightUid(int doorNumber) {
        if (product.isRelayTrigger()) {
            RelaysTrigger.DoorControlMode mode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();
            if (mode == null) return null;
            return mode.getBindLedLightUID(doorNumber);
        } else {
            return mBindLedLightUID;
        }
    }

    /**
     * With forFunction true only the write index returns to 0 and the values are kept; with false
     * the parameter array is replaced by an empty one sized by the product, plus mSkipCount extra
     * slots for an AutoProduct, e.g. 20 parameters and 3 skips give 23 slots. Does nothing without
     * a product.
     */
    public void resetGateParams(boolean forFunction) {
        if (product == null) {
            return;
        }
        if (forFunction) {
            functionWriteIndex = 0;
        } else {
            gateParams = null;
            if (product instanceof AutoProduct) {
                gateParams = new String[product.getParameterSize() + ((AutoProduct) product).mSkipCount];
            } else {
                gateParams = new String[product.getParameterSize()];
            }
        }
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    /**
     * Saves only when PKApplication has a device registered under this UUID and that device is not
     * flagged for backend removal; the instance saved is this one, not the registered one.
     */
    public final void saveDeviceIfSyncNeeded() {
        BasicDevice dev = PKApplication.getDevice(mUUID);
        if (dev == null) {
            return;
        }
        if (dev.isNeedSyncBackendRemoveDeviceBit()) {
            return;
        }
        PKApplication.getInstance().saveDevice(this);
    }

    /**
     * Connected means a main connection exists and reports status 1002, the same value
     * restartSessionAndCheck checks.
     */
    public boolean isMainConnected() {
        return mMainConnection != null && mMainConnection.getStatus() == 1002;
    }

    /**
     * Returns an empty string when cmd is null or the main connection is not connected. With
     * isWait the reply of sendUartCmdSync is used; otherwise the command is sent asynchronously
     * and whatever getResponseAsync holds right afterwards is returned, without waiting. The
     * command methods in this class ignore the returned text.
     */
    public String sendGateCmd(IpkCmd cmd, boolean isWait) {
        String result = "";

        if (cmd == null) {
            return result;
        }

        if (!isMainConnected()) {
            return result;
        }

        if (isWait) {
            result = mMainConnection.sendUartCmdSync(cmd);
        } else {
            mMainConnection.sendUartCmdAsync(cmd);
            result = mMainConnection.getResponseAsync();
        }

        if (result == null) {
            result = "";
        }

        // These three connection types deliver plain text, so it is only trimmed; the others wrap
        // the reply in JSON and only its DATA field is kept, e.g. {"DATA":" ACK STOP "} yields
        // "ACK STOP".
        if (mMainConnection instanceof AphcamConnection
                ||mMainConnection instanceof Wbt01Connection
                ||mMainConnection instanceof BtWbt01Connection) {
            result = result.trim();
        } else {
            try {
                JSONObject reader = new JSONObject(result);

                result = reader.get("DATA").toString();
            } catch (JSONException e) {
                // A reply that is not JSON or lacks DATA is logged with the command and then
                // returned trimmed as raw text.
                StringBuilder reason = new StringBuilder();

                reason.append(mUUID)
                        .append(", isWait = ").append(isWait)
                        .append(", cmd = ").append(cmd.toJSONStr()).append(" get wrong result: [").append(result).append("], ")
                        .append("JSONException = ").append(e.toString());
                Debug.logMessage(reason.toString());
            }

            result = result.trim();
        }

        return result;
    }

    public int getDefaultConnectionMode() {
        return defaultConnectionMode;
    }

    public boolean addSensors(ArrayList<String> idList) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : idList) {
            sb.append(",");
            sb.append(id);
        }
        sendGateCmd(product.sensorAdd(sb.toString()), false);
        return true;
    }

    public String getDeviceInfo() {
        return mDeviceInfo;
    }

    public boolean deleteSensors(ArrayList<String> idList) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : idList) {
            sb.append(",");
            sb.append(id);
        }
        sendGateCmd(product.sensorDelete(sb.toString()), false);
        return true;
    }

    /**
     * Without a user name, returns the part of mDeviceType before the first underscore, e.g.
     * "GATE_A" gives "GATE"; mDeviceType must then be set.
     */
    public String getDisplayName() {
        if (mDeviceName == null) {
            return mDeviceType.split("_")[0];
        }
        return mDeviceName;
    }

    /**
     * Unlike learnSensor, this returns true even when the product has no learn command for
     * sensorNo, in which case sendGateCmd sends nothing, and it logs no analytics.
     */
    public boolean learnGateSensor(int sensorNo) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.sensorLearn(sensorNo), false);
        return true;
    }

    public boolean isAutoUpdateStatus() {
        return autoUpdateStatus;
    }

    public boolean readSensorLimit() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.sensorLimit(), false);
        return true;
    }

    /**
     * Rebuilds functionData from gateParams only for UART version 1 products; for others it
     * returns the current functionData unchanged, which may be null or the last ACK READ FUNCTION
     * reply. Returns an empty string when no parameters have been read yet.
     */
    public String buildFunctionString() {
        if (product != null && product.getUartVersion() == 1) {
            if (gateParams == null) return "";
            String functionString = "";
            int functionBitIndex = 0;
            int functionByteCount;
            int functionByteIndex;
            boolean skipParam = false;
            // A parameter can span several consecutive slots, as many as getParameterBitCount
            // gives for it (1 when that is not positive). Example: slots ["5","1","2"] with counts
            // 1 then 2 give ",5", then ",1" and ",2" with i moved on inside the inner loop, so the
            // result is ",5,1,2".
            for (int i = 0; i < gateParams.length; i++) {
                if (product.getParameterBitCount(functionBitIndex) > 0) {
                    functionByteCount = product.getParameterBitCount(functionBitIndex);
                } else {
                    functionByteCount = 1;
                }

                for (functionByteIndex = 0; functionByteIndex < functionByteCount; functionByteIndex++) {
                    functionString += ",";
                    // A missing or "null" slot adds only commas, one per slot the parameter would
                    // span, without moving i; functionBitIndex is then not advanced, so the next
                    // slot is measured with the same parameter count.
                    if (gateParams[i] == null || gateParams[i].contains("null")) {
                        skipParam = true;
                    } else {
                        functionString += gateParams[i];
                        if (functionByteIndex < functionByteCount - 1) {
                            i++;
                        }
                    }
                }
                if (skipParam) {
                    skipParam = false;
                    continue;
                }
                functionBitIndex++;
            }
            functionData = functionString;
        }

        Debug.logVerbose("電控參數設定mGateFunction結果 = " + functionData);

        return functionData;
    }

    public boolean readSensorList(int storeIndex, int readCount) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.sensorList(storeIndex, readCount), false);
        return true;
    }

    /**
     * Relay triggers map the door state: 0 and 1 give 0, 2 gives 60, anything else reports an
     * invalid precondition and gives 0, and a missing door control mode also gives 0. Other
     * products clamp the raw position at the ends, e.g. 3 gives 0, 50 stays 50 and 97 gives 100.
     */
    public int getPositionPercent(int doorNumber) {
        int percent = 0;
        if (product.isRelayTrigger()) {
            RelaysTrigger.DoorControlMode mode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();
            if (mode == null) {
                Debug.logMessage("Relays door setting of Backend server is Lost");
                return percent;
            }
            switch (mode.getDoorState(doorNumber)) {
                case 0:
                case 1:
                    break;
                case 2:
                    percent = 60;
                    break;
                default:
                    Debug.invalidPrecondition();
                    break;
            }
        } else {
            if (position <= 5) {
                percent = 0;
            } else if (position >= 95) {
                percent = 100;
            } else {
                percent = position;
            }
        }
        return percent;
    }

    public void setPendingCmd(boolean pendingCmd) {
        this.pendingCmd = pendingCmd;
    }

    /**
     * A gateState of 0 wins for every door. Relay triggers map the per-door state 0 to -1, 1 to 4,
     * 2 to 1 and anything else to -1, falling back to gateState when the door control mode is
     * missing; other products ignore doorNumber. checkFirmwareUpgrade reads door 1.
     */
    public int getGateStateForDoor(int doorNumber) {
        if (gateState == 0) {
            return 0;
        }
        int result = 0;
        if (product.isRelayTrigger()) {
            RelaysTrigger.DoorControlMode mode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();
            if (mode == null) {
                Debug.logMessage("Relays door setting of Backend server is Lost");
                return gateState;
            }
            switch (mode.getDoorState(doorNumber)) {
                case 0:
                    result = -1;
                    break;
                case 1:
                    result = 4;
                    break;
                case 2:
                    result = 1;
                    break;
                default:
                    Debug.invalidPrecondition();
                    result = -1;
            }
        } else {
            result = gateState;
        }
        return result;
    }

    /**
     * For relay triggers the UID goes into the door control mode and is dropped when that mode is
     * missing; unlike setBindIPCamUid, nothing is saved or sent to the backend here.
     */
    public void setBindLedLightUid(String bindLedLightUid, int doorNumber) {
        if (product.isRelayTrigger()) {
            RelaysTrigger.DoorControlMode mode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();
            if (mode == null) return;
            mode.setBindLedLightUID(bindLedLightUid, doorNumber);
        } else {
            this.mBindLedLightUID = bindLedLightUid;
        }
    }

    /**
     * Non-relay products prefer the per-UUID entry in SharedPreferencesDatabase over mIPCamUID;
     * relay triggers read only the door control mode and return null when it is missing.
     */
    public String getBindIPCamUid(int doorNumber) {
        if (product.isRelayTrigger()) {
            RelaysTrigger.DoorControlMode mode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();
            if (mode == null) return null;
            return mode.getBindIPCamUID(doorNumber);
        }
        if (SharedPreferencesDatabase.getInstance().getDeviceBindIPCamUIDList().get(getUuid()) != null) {
            return (String) SharedPreferencesDatabase.getInstance().getDeviceBindIPCamUIDList().get(getUuid());
        } else {
            return mIPCamUID;
        }
    }

    /**
     * Makes the connection the main one at once only when the default mode is already 1; otherwise
     * it is just stored until setMainConnectionMode(1) switches to it.
     */
    public void setBtConnection(IConnection connection) {
        if (defaultConnectionMode == 1) {
            switchMainConnection(connection);
        }
        mBtConnection = connection;
    }

    public int getLearnStatus() {
        return learnStatus;
    }

    public void setDeviceIndex(int index) {
        deviceIndex = index;
    }

    public boolean isLightOn() {
        return mLightOn;
    }

    /**
     * Records the default mode and immediately switches the main connection to the matching stored
     * connection through setMainConnectionMode.
     */
    public void setDefaultConnectionMode(int mode) {
        defaultConnectionMode = mode;
        setMainConnectionMode(mode);
    }

    public int getLightStatus() {
        return lightStatus;
    }

    /**
     * Ignores null and unchanged text; a differing earlier value is logged as inconsistent but
     * still replaced. Without a main connection the text is only stored and the product stays
     * unchanged, and with create true that case also reports an invalid precondition.
     */
    public void updateDeviceInfo(String deviceInfo, boolean create) {
        if (deviceInfo == null || deviceInfo.equals(mDeviceInfo)) {
            return;
        }
        if (mDeviceInfo != null) {
            String msg = String.format("Device Information Inconsistent. previous device info = %s, latest device info = %s", mDeviceInfo, deviceInfo);
            Debug.logError(msg);
        }
        mDeviceInfo = deviceInfo;

        if (mMainConnection == null) {
            if (create)
                Debug.invalidPrecondition();
            return;
        }

        String deviceType;
        String versionStr;

        // Empty text means an IPCam, with the simple class name as both type and version;
        // "type,version" text is split at the commas with the version cut to seven characters,
        // e.g. "GX,1234567890" gives type "GX" and version "1234567"; text without a comma is the
        // type with an empty version.
        if (mDeviceInfo.isEmpty()) {
            versionStr = IPCam.class.getSimpleName();
            deviceType = versionStr;
        } else if (mDeviceInfo.contains(",")) {
            deviceType = mDeviceInfo.split(",")[0];
            versionStr = mDeviceInfo.split(",")[1];
            if (versionStr.length() >= 7)
                versionStr = versionStr.substring(0, 7);
        } else {
            versionStr = "";
            deviceType = mDeviceInfo;
        }

        // The product is looked up by version string first; a locally stored auto-scan proposal
        // for this UUID overrides that with an AutoProduct, and only when both are missing is the
        // type tried. If that fails too, the error is logged and the current product stays.
        IProduct newProduct = ProductFactory.createPkProduct(versionStr);
        ResponseProposalInfo productAutoScan = (ResponseProposalInfo) SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal().get(getUuid());
        if (newProduct == null && productAutoScan==null) {
            newProduct = ProductFactory.createPkProduct(deviceType);
            if (newProduct == null) {
                Debug.logError(String.format("Invalid product, UUID = %s, deviceInfo = %s",mUUID, mDeviceInfo));
                return;
            }
        } else if(productAutoScan!=null){
            newProduct = new AutoProduct(productAutoScan);
        }

        // The chosen product goes to the connection and to this device, refreshing mProductName
        // and mType, and the device is then saved through saveDeviceIfSyncNeeded. this.product
        // must already be set, since its class is compared with the new one.
        mMainConnection.setProduct(newProduct);

        // 判斷從裝置中抓到的product內容是否與原來不同
        if (!newProduct.getClass().getName().equals(this.product.getClass().getName())) {
            setProductAndType(newProduct);
        }
        setProductAndType(newProduct);
        saveDeviceIfSyncNeeded();
    }

    public int getMainConnectionMode() {
        return mainConnectionMode;
    }

    /**
     * Ignores a name equal to the current display name or empty; newName must not be null, and the
     * name is stored only when the UUID is known.
     */
    public void setDeviceName(String newName) {
        if (newName.equals(getDisplayName())) return;
        if (!newName.equals("")) {
            if (mUUID == null) {
                Debug.invalidPrecondition();
            } else {
                mDeviceName = newName;
            }
        }
    }

    /**
     * Merges the defaults on first access, so the returned map holds every default key unless
     * setNotifyConfig has replaced it since.
     */
    public LinkedHashMap getNotifyConfig() {
        initNotifyConfig();
        return mNotifyConfig;
    }

    public void setAutoUpdateStatus(boolean autoUpdateStatus) {
        this.autoUpdateStatus = autoUpdateStatus;
    }

    /**
     * The key is upper-cased in the US locale and trimmed before lookup, and a missing key counts
     * as filter 1. Enabled means bit value 1 is set, e.g. 3 is enabled while 2 and 0 are not.
     */
    public boolean isNotifyEnabled(String cmdId) {
        initNotifyConfig();
        Integer filter = mNotifyConfig.get(cmdId.toUpperCase(Locale.US).trim());
        if (filter == null) {
            filter = 1;
        }
        return ((filter & 1) == 1);
    }

    public void setGateState(int gateState) {
        this.gateState = gateState;
    }

    public String getPinCode() {
        return mPinCode;
    }

    public String getShareCode() {
        return shareCode;
    }

    /**
     * Relay triggers store the UID in the door control mode and send that whole mode to the
     * backend, returning early with nothing saved when the mode is missing; other products set
     * mIPCamUID. Both then write the per-UUID entry in SharedPreferencesDatabase, which
     * getBindIPCamUid reads first for non-relay products.
     */
    public void setBindIPCamUid(String bindIPCamUid, int doorNumber) {
        if (product.isRelayTrigger()) {
            RelaysTrigger.DoorControlMode mode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();
            if (mode == null) return;
            mode.setBindIPCamUID(bindIPCamUid, doorNumber);
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingForMode(getUuid(), mode, null);
        } else {
            PKDevice device = this;
            device.mIPCamUID = bindIPCamUid;
        }
        SharedPreferencesDatabase.getInstance().setDeviceBindIPCamUID(getUuid(), bindIPCamUid);
    }

    /**
     * Rebuilds the transient product from the persisted mProductName when it is missing, as it is
     * after deserialization.
     */
    public IProduct getProductOrCreate() {
        if (product == null) {
            setProduct(ProductFactory.createPkProduct(mProductName));
        }

        if (product == null) {
            Debug.logError(String.format("Fail to alloc %s.%s.%s [UUID: %s]",
                    IProduct.class.getPackage().getName(), mType.split("_")[0].toLowerCase(Locale.US),
                    mProductName, mUUID));
        }

        return product;
    }

    /**
     * Does nothing, not even the local flag update, unless a product exists and the main
     * connection is connected; with sendCmd false only mLightOn changes.
     */
    public void setLightOn(boolean lightOn, boolean sendCmd) {
        if (product == null || !isMainConnected()) {
            return;
        }
        mLightOn = lightOn;
        if (!sendCmd) {
            return;
        }
        if (lightOn) {
            sendGateCmd(product.lightOn(), false);
        } else {
            sendGateCmd(product.lightOff(), false);
        }
        WrapperAnalytics.logDeviceCommand(mUUID, "setLightOn");
    }

    public String getSerialNo() {
        return mSerialNo;
    }

    /**
     * Order matters: the old connection's listener is detached before the swap, the per-motor
     * arrays exist before any status reply is parsed, device information (the network connection's
     * whenever one is stored) is parsed only for gate connections, and this device becomes the
     * UART listener last. Passing null just detaches the old listener.
     */
    public final void switchMainConnection(IConnection connection) {
        if (mMainConnection != null) {
            mMainConnection.setUartListener(null);
        }

        mMainConnection = connection;

        if (mMainConnection != null) {
            if (overCurrentStatus == null) {
                overCurrentStatus = new boolean[2];
            }
            if (limitStatus == null) {
                limitStatus = new boolean[2];
            }
            if (motorCurrents == null) {
                motorCurrents = new int[2];
            }
            if (motorSpeeds == null) {
                motorSpeeds = new int[2];
            }

            String deviceInfo = mMainConnection.getDeviceInfo();
            if (mNetConnection != null) {
                deviceInfo = mNetConnection.getDeviceInfo();
            }
            if (deviceInfo != null && mMainConnection instanceof IGateConnection) {
                updateDeviceInfo(deviceInfo.trim(), true);
            }

            mMainConnection.setUartListener(PKDevice.this);
        }
    }

    /**
     * Never returns null, since setDeviceSubType may store one.
     */
    public String getDeviceSubType() {
        return deviceSubType == null ? "" : deviceSubType;
    }

    /**
     * Mode 1 makes the Bluetooth connection main and mode 0 the network one; any other value is
     * stored without changing the connection.
     */
    public void setMainConnectionMode(int mode) {
        mainConnectionMode = mode;
        switch (mode) {
            case 1:
                switchMainConnection(mBtConnection);
                break;
            case 0:
                switchMainConnection(mNetConnection);
                break;
        }
    }

    public String getGateVersion() {
        return gateVersion;
    }

    /**
     * Like setBtConnection, switches at once only when the default mode is already 0; for a Wbt01
     * connection its endpoint string is copied into the inherited endpoint field as well.
     */
    public void setNetConnection(IConnection connection) {
        if (defaultConnectionMode == 0) {
            switchMainConnection(connection);
        }
        mNetConnection = connection;
        if (connection instanceof Wbt01Connection) {
            mAwsEndpointStr = ((Wbt01Connection) connection).getAwsEndpointStr();
        }
    }

    public String getType() {
        return mType;
    }

    /**
     * Initializes the defaults first, so a later merge cannot undo this put; the key is stored
     * exactly as given, while isNotifyEnabled looks up the upper-cased, trimmed form.
     */
    public void putNotifyConfig(String cmdId, Integer filter) {
        initNotifyConfig();
        mNotifyConfig.put(cmdId, filter);
    }

    /**
     * Returns false when the check cannot finish or fails its preconditions: a missing firmware
     * version or device info is requested from the device, and a door-1 state of -1 also stops
     * here. Returns true when the check ends without needing more, including when the feature is
     * off or the device does not qualify. After the preconditions firmwareUpdatable is cleared, so
     * it stays false unless the version comparison started at the end sets it.
     */
    public boolean checkFirmwareUpgrade() {
        if (mMainConnection == null || product == null) {
            Debug.invalidPrecondition();
            return false;
        }

        firmwareUpdatable = false;

        if (!FeatureAccessPriority.isNonTuyaFeatureEnabled(this)) {
            return true;
        }

        double deviceVersion;

        if (mMainConnection instanceof PKRdtConnection) {
            if (mMainConnection.getFwVersion() == null) {
                mMainConnection.readFwVersion();
                return false;
            }

            String fwVersion = mMainConnection.getFwVersion();
            String[] deviceVersionStrings = fwVersion.split("\\.");

            if (deviceVersionStrings.length != 2) {
                Debug.logError("Invalid FW version, version = " + fwVersion);
                return true;
            }

            Integer primeVersion = StringRegularExpression.exportFirstPositiveDecimalNumber(deviceVersionStrings[0]);
            Integer minorVersion = StringRegularExpression.exportFirstPositiveDecimalNumber(deviceVersionStrings[1]);

            if (primeVersion == null)
                primeVersion = 0;

            if (minorVersion == null)
                minorVersion = 0;

            // The version is the major number plus the minor in tenths, e.g. 2 and 9 give 2.9,
            // below 3, so the check stops; a two-digit minor adds whole units, e.g. 2 and 10 give
            // 3.0. Missing numbers count as 0.
            deviceVersion = primeVersion + minorVersion * 0.1;

            if (deviceVersion < 3)
                return true;
        } else if (mMainConnection instanceof Wbt01Connection) {
            if (mMainConnection.getFwVersion() == null) {
                mMainConnection.readFwVersion();
                return false;
            }

            // Wbt01 firmware versions are parsed as a decimal number, and anything below 3.3 ends
            // the check.
            if (Double.parseDouble(mMainConnection.getFwVersion()) < 3.3)
                return true;
            if (Integer.parseInt("V3.0.1".replace("V", "").split("\\.")[0]) < 3)
                return true;
        }

        // Only a door state of 0 lets the check continue; -1 returns false and any other state
        // returns true.
        int gateState = getGateStateForDoor(1);
        if (gateState == -1) {
            return false;
        } else if(gateState != 0) {
            return true;
        }

        if (getDeviceInfo() == null) {
            mMainConnection.readDeviceInfo();
            return false;
        }

        // A successful OTA response already cached in the backend database is compared on a new
        // thread; otherwise a backend check is queued, its result arrives in
        // onCheckFirmwareCallback, and the queuing result is returned.
        BackendDatabase db = mMainConnection.getBackendDatabase();
        String productName = product.getProductName();
        BackendRestCmdModel.CheckFirmwareInfo checkFirmwareInfo = new BackendRestCmdModel.CheckFirmwareInfo(productName + "");
        ResponseOtaTutk otaTutk = db.getSuccessfulResponseOtaFwProduct(checkFirmwareInfo);

        if (otaTutk != null) {
            new Thread(() -> applyOtaResponse(otaTutk)).start();
            return true;
        }

        return BackendRestCmdModel.enqueueCmdCheckFirmware(
                db, mMainConnection, 3,
                this::onCheckFirmwareCallback, productName);
    }

    /**
     * User id 0 may edit at any time; anyone else, including when no user info loads, may edit
     * only while restoringDefault is set.
     */
    public boolean canEditSettings() {
        final PKUser userInfo;

        userInfo = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (userInfo != null && userInfo.getId() == 0) {
            return true;
        }

        return restoringDefault;
    }

    /**
     * Replaces the map without touching mNotifyInitialed, so a map set before first use still gets
     * the defaults merged, while one set afterwards is used as is.
     */
    public void setNotifyConfig(LinkedHashMap notifyConfig) {
        mNotifyConfig = notifyConfig;
    }

    /**
     * Clears the connection's module-upgrade flag first, so startModuleFirmwareUpgrade refuses
     * until a checker sets it again. Returns true without checking when the feature is off or the
     * product type is unknown. Product types containing either listed number use a separate
     * checker reached only by Wbt01 connections with a product name; every other type uses the
     * connection's general checker.
     */
    public boolean checkModuleFirmwareUpgrade() {
        if (mMainConnection == null) {
            Debug.invalidPrecondition();
            return false;
        }
        mMainConnection.clearIsModuleFwNeededUpgrade();
        if (!FeatureAccessPriority.isNonTuyaSecondFeatureEnabled(this)) {
            return true;
        }
        if (getProductType() == null) {
            return true;
        } else if (getProductType().contains("193") || getProductType().contains("243")) {
            Debug.logVerbose("Chowbox 韌體更新檢查流程 = " + getProductOrCreate().getProductName());
            if (mMainConnection instanceof Wbt01Connection && getProductOrCreate().getProductName() != null) {
                ((Wbt01Connection) mMainConnection).setIsChowBoxTypeDevice(true);
                return ((Wbt01Connection) mMainConnection).otaChowboxModuleFwUpgradeChecker(getProductOrCreate().getProductName());
            }
            return true;
        } else {
            Debug.logVerbose("一般設備 韌體更新檢查流程 = " + getProductOrCreate().getProductName());
            return mMainConnection.otaModuleFwUpgradeChecker();
        }
    }

    /**
     * Builds the default filters, then keeps any stored value for a default key, while stored keys
     * outside the defaults are dropped; e.g. a stored 3 for the opening key replaces its default
     * 0, and a stored unknown key is lost. Runs once; the flag makes later calls return at once.
     */
    public final void initNotifyConfig() {
        if (mNotifyInitialed) {
            return;
        }

        LinkedHashMap<String, Integer> notifyConfig = new LinkedHashMap<>();

        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_OPENED, 3);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_OPENING, 0);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_CLOSED, 3);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_CLOSING, 2);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_STOPPED, 0);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_EXT_PIN_1, 3);

        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_SHARING_001, 0);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_SHARING_002, 0);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_SHARING_003, 0);

        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_SHARING_1, 3);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_SHARING_2, 2);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_SHARING_3, 2);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_SHARING_4, 2);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_SHARING_5, 2);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_GATE_RESET, 3);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_BATTERY_LOW, 3);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_TURN_NO_POWER, 3);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_TURN_BACK_POWER, 3);
        notifyConfig.put(PKApplication.CONFIG_NOTIFY_ON_POSITION_CHANGED, 0);

        // 舊版設定的優先度較高 for 自動更新 APP 時, mNotifyConfig 有機率會比預設設定更久
        if (mNotifyConfig != null) {
            for (Map.Entry<String, Integer> config : notifyConfig.entrySet()) {
                Integer filter = mNotifyConfig.get(config.getKey());

                if (filter != null) {
                    notifyConfig.put(config.getKey(), filter);
                }
            }
        }

        mNotifyConfig = notifyConfig;
        mNotifyInitialed = true;
    }

    /**
     * Parses a parameter reply of the form "<prefix>,<start>:<v1>,<v2>,...", ignoring anything
     * after the first semicolon; start is 1-based. Example: "ACK RP,3:10,x,7" writes "10" to slot
     * 2, "null" to slot 3 if isInteger rejects "x", and "7" to slot 4; values past the end of
     * gateParams are dropped.
     */
    public final void parseParamResponse(String response) {
        if (response.indexOf(";") >= 0) {
            response = response.split(";")[0];
        }
        String[] info = response.split(":");
        if (info.length != 2) return;

        // A reply without a comma before the colon is ignored, as is a start number below 1, which
        // would give an index below 0.
        int commaIndex = info[0].indexOf(",");
        if (commaIndex < 0 || (commaIndex == info[0].length())) {
            return;
        }

        info[0] = info[0].substring(commaIndex + 1);
        if (!PKApplication.isInteger(info[0])) return;
        int index = Integer.valueOf(info[0]).intValue() - 1; // 0-base
        if (index < 0) {
            return;
        }
        String[] values = info[1].split(",");

        if (values == null && gateParams == null) {
            resetGateParams(false);
            if (gateParams == null) Debug.invalidPrecondition();
            return;
        }

        // The array is created on first use through resetGateParams(false), sized from the
        // product.
        if (gateParams == null) {
            resetGateParams(false);
        }

        for (int i = index; i < gateParams.length; ++i) {
            int j = i - index;
            if (j >= values.length) break;
            if (PKApplication.isInteger(values[j])) {
                gateParams[i] = values[j];
            } else {
                gateParams[i] = "null"; //null代表此參數不支援
            }
        }

        Debug.logVerbose("電控參數設定GateParameter結果 = " + new Gson().toJson(gateParams));
    }

    /**
     * Resets the shared state to -1 and, for relay triggers with a door control mode, each door's
     * state as well.
     */
    public void clearDoorState() {
        gateState = -1;
        if (product.isRelayTrigger()) {
            RelaysTrigger.DoorControlMode mode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();
            if (mode == null) return;
            mode.clearDoorState();
        }
    }

    public boolean isLowBattery() {
        return batteryLow;
    }

    /**
     * Unlike setPinCode, stores the value even when it fails the six-character check, only logging
     * the error; handleUartResponse uses it to copy a connection's pin code.
     */
    public void setPinCodeLogged(String pinCode) {
        if (!isValidPinCode(pinCode)) {
            Debug.logError("Invalid pin code, uid = " + mUUID);
        }
        mPinCode = pinCode;
    }

    @Override
    public String getUuid() {
        return mUUID;
    }

    public void clearFirmwareUpdatable() {
        firmwareUpdatable = false;
    }

    public boolean hasFaultStatus() {
        return hasFault;
    }

    /**
     * For relay triggers, the door control mode of the previous relay product is carried onto the
     * new one so door settings survive a product swap; when there is none, a backend
     * relay-settings sync is flagged instead. newProduct must not be null.
     */
    public void setProduct(IProduct newProduct) {

        if (newProduct.isRelayTrigger()) {
            RelaysTrigger.DoorControlMode mode = null;

            if (product != null && product.isRelayTrigger())
                mode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();

            if (mode != null) {
                ((tw.evvedor.product.accessories.RelaysTrigger) newProduct).setDoorControlMode(mode);
            } else {
                addNeedSyncBackendSyncRelaysSettingBit();
            }
        }
        product = newProduct;
    }

    public void clearPinCode() {
        mPinCode = null;
    }

    public boolean isFirmwareUpdatable() {
        return firmwareUpdatable;
    }

    public void setDoorBellExtFinished(boolean extFinished) {
        mIsSetupDoorBellExtFinished = extFinished;
    }

    public boolean eraseAllRemotes() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.eraseAllRemote(), false);
        return true;
    }

    /**
     * Creates the product first when needed, unlike the direct product.isRelayTrigger() checks
     * elsewhere, which need product already set.
     */
    public boolean isRelayTrigger2() {
        return getProductOrCreate().isRelayTrigger();
    }

    public void setGateExtFinished(boolean extFinished) {
        mIsSetupGateExtFinished = extFinished;
    }

    public final String getFirmwareUrl(IConnection connection, IProduct product) {
        BackendDatabase db = connection.getBackendDatabase();
        BackendRestCmdModel.CheckFirmwareInfo checkFirmwareInfo = BackendRestCmdModel.CheckFirmwareInfo.createInstance(connection, product.getProductName());

        if (checkFirmwareInfo == null) {
            return null;
        }

        ResponseOtaTutk otaTutk = db.getSuccessfulResponseOtaFwProduct(checkFirmwareInfo);
        if (otaTutk == null) {
            Debug.invalidPrecondition();
            return null;
        }

        return otaTutk.getFwUrl().replace("https://", "http://");
    }

    public boolean isDoorBellExtFinished() {
        return mIsSetupDoorBellExtFinished;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public boolean autoLearnGate() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.autoLearn(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateAutoLearn");
        return true;
    }

    public boolean isGateExtFinished() {
        return mIsSetupGateExtFinished;
    }

    /**
     * Rejects any value that fails the six-character check, logging it and keeping the current pin
     * code.
     */
    public void setPinCode(String pinCode) {
        if (!isValidPinCode(pinCode)) {
            Debug.logError("Invalid pin code, uid = " + mUUID);
            return;
        }
        mPinCode = pinCode;
    }

    public boolean closeGate() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.closeCmd(), false);
        PKApplication.onGateCmdSent(getUuid(), product.closeCmd().getDataStr());
        WrapperAnalytics.logDeviceCommand(mUUID, "gateClose");
        return true;
    }

    /**
     * Parses an ACK RS reply: the part after the colon, before any semicolon, is a comma list of
     * hex bytes. Relay triggers read only byte 0, where bit 0x80 sets auto-update and state 0 and
     * otherwise the byte goes to the door control mode. Other products read up to nine bytes by
     * position; a byte that fails to parse is logged and skipped while the rest still apply.
     */
    public final void parseStatusResponse(String response) {
        if (response.indexOf(";") >= 0) {
            response = response.split(";")[0];
        }
        String[] info = response.split(":");
        if (info.length != 2) return;
        boolean isOperation = false, isDualMotor = false, isPed = false, isStop = false, isOpen = false;
        int[] positions = new int[2];

        String[] params = info[1].split(",");

        for (int i = 0; i < params.length; ++i) {
            try {
                // Each field is parsed as hexadecimal, e.g. "B2" is 178.
                int value = Integer.valueOf(params[i], 16);
                int bit;
                if (product.isRelayTrigger()) {
                    if (i == 0) {
                        batteryLow = false;
                        bit = value & 0x80;
                        if (bit == 0x80) {
                            setAutoUpdateStatus(true);
                            gateState = 0;
                        } else {
                            setAutoUpdateStatus(false);
                            RelaysTrigger.DoorControlMode doorMode = ((tw.evvedor.product.accessories.RelaysTrigger) product).getDoorControlMode();
                            if (doorMode != null) {
                                doorMode.setDoorStateViaStatusByte0(value);
                                Debug.logVerbose("Factory: " + bit + ", PH2: " + (value & 0x04) + ", PH1: " + (value & 0x02) + ", PH0: " + (value & 0x01));
                            }
                        }
                    }
                } else {
                    switch (i) {
                        case 0: // gate status bit
                            // Byte 0: bit 0x80 sets auto-update and state 0, bit 0x01 is the light
                            // and bit 0x40 the low-battery flag; e.g. 0x41 gives light on, battery
                            // low and auto-update off.
                            bit = value & 0x80;
                            if (bit == 0x80) {
                                setAutoUpdateStatus(true);
                                gateState = 0;
                            } else {
                                setAutoUpdateStatus(false);
                            }
                            bit = value & 0x01;
                            if (bit == 0x01) {
                                lightStatus = 1;
                            } else {
                                lightStatus = 0;
                            }

                            bit = value & 0x40;
                            batteryLow = (bit == 0x40) || ((value & 0xC0) == 0xC0);
                            Debug.logSimple("Factory: " + (value & 0x80) + ", Battery: " + bit + ", PH2: " + (value & 0x04) + ", PH1: " + (value & 0x02) + ", Light: " + (value & 0x01));
                            break;
                        case 1:
                            // Byte 1: bit 0x80 is the fault flag and the low seven bits the
                            // battery level capped at 100, e.g. 0xE4 gives a fault and 100, and
                            // 0x7F gives 127, capped to 100.
                            bit = value & 0x80;
                            hasFault = bit == 0x80;
                            bit = value & 0x7f;
                            if (bit > 100) {
                                bit = 100;
                            }
                            try {
                                batteryLevel = Integer.valueOf(bit);
                            } catch (Exception e) {
                                batteryLevel = null;
                            }
                            break;
                        case 2:
                            // Byte 2 holds the movement flags used to derive gateState after the
                            // loop: 0x40 operation, 0x20 stop, 0x10 pedestrian and 0x08 dual
                            // motor.
                            bit = value & 0x40;
                            isOperation = bit == 0x40;
                            bit = value & 0x20;
                            isStop = bit == 0x20;
                            bit = value & 0x10;
                            isPed = bit == 0x10;
                            bit = value & 0x08;
                            isDualMotor = bit == 0x08;
                            Debug.logSimple("isOperation: " + (value & 0x40) + ", isStopped: " + (value & 0x20) + ", isPed: " + (value & 0x10));
                            break;
                        case 3: // gate position
                            // Byte 3: bit 0x80 is the open flag and the low seven bits the first
                            // motor's position, e.g. 0xB2 gives open at 50.
                            bit = value & 0x80;
                            isOpen = bit == 0x80;
                            positions[0] = value & 0x7f;
                            Debug.logSimple("isOpen: " + isOpen + ", position: " + positions[0]);
                            break;
                        case 4:
                            // Bytes 4 and 7 are per motor: bit 0x80 over-current, bit 0x40 limit,
                            // low six bits the current; the arrays come from switchMainConnection.
                            overCurrentStatus[0] = (value & 0x80) == 0x80;
                            limitStatus[0] = (value & 0x40) == 0x40;
                            motorCurrents[0] = value & 0x3f;
                            Debug.logSimple("mOverCurrentStatus: " + (value & 0x80) + ", mLimitStatus: " + (value & 0x40));
                            break;
                        case 5: // control speed
                            // Bytes 5 and 8 keep the speed with its lowest bit cleared, e.g. 0x65
                            // gives 0x64.
                            motorSpeeds[0] = value & 0xfe;
                            break;
                        case 6: // gate position
                            positions[1] = value & 0x7f;
                            break;
                        case 7:
                            overCurrentStatus[1] = (value & 0x80) == 0x80;
                            limitStatus[1] = (value & 0x40) == 0x40;
                            motorCurrents[1] = value & 0x3f;
                            break;
                        case 8: // control speed
                            motorSpeeds[1] = value & 0xfe;
                            break;
                    }
                }
            } catch (Exception ex) {
                Debug.logError(String.format("Invalid status value i %d temp %s [UID: %s]", i, params[i], mUUID));
            }
        }
        // Dual-motor gates average the two positions with integer division, e.g. 40 and 61 give
        // 50.
        int gatePosition = positions[0];

        if (isDualMotor) {
            gatePosition = (gatePosition + positions[1]) / 2;
        }

        // While a recheck is pending, a position at either end is not stored; the flag is cleared
        // and NeedRecheckGatePositionEvent is posted instead, so the clamped position from the
        // last full open, full close or pedestrian open remains.
        if (needRecheckPosition && (gatePosition <= 5 || gatePosition >= 95)) {
            Debug.logVerbose(mUUID + ", NeedRecheckGatePositionEvent");
            needRecheckPosition = false;
            EventBus.getDefault().post(new NeedRecheckGatePositionEvent(mUUID));
            return;
        }

        position = gatePosition;
        needRecheckPosition = false;

        // With auto-update on, the position is kept but gateState is left as set above and no
        // status event is posted.
        if (autoUpdateStatus) {
            return;
        }

        // Flag precedence: stop with pedestrian gives 7; during operation stop gives 5, open gives
        // 6 with pedestrian or 1 without, otherwise 3; when idle, open gives 2 and anything else
        // 4. Example: byte 2 of 0x40 with byte 3 of 0xB2 gives 1 at position 50. Relay triggers
        // never set these flags, so they end at 4 here.
        if (isStop && isPed) {
            gateState = 7;
        } else if (isOperation) {
            if (isStop) {
                gateState = 5;
            } else if (isOpen) {
                if (isPed) {
                    gateState = 6;
                } else {
                    gateState = 1;
                }
            } else {
                gateState = 3;
            }
        } else if (isOpen) {
            gateState = 2;
        } else {
            gateState = 4;
        }

        Debug.logVerbose("參數設定__收到陰影更新__發事件更新門機狀態 = " + gateState);

        // Posted sticky, so a subscriber registering later still receives the most recent
        // EventUpdateGateStatus, whichever device it was for.
        EventBus.getDefault().postSticky(new EventUpdateGateStatus(mUUID, gateState));
    }

    public boolean sendExternalPin() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.extDevCmd(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateExternalPin");
        return true;
    }

    public void setGateVersion(String gateVersion) {
        this.gateVersion = gateVersion;
    }

    public boolean systemLearnTest() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.systemLearn(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateLearnTest");
        return true;
    }

    public void setRestoringDefault(boolean restoringDefault) {
        this.restoringDefault = restoringDefault;
    }

    /**
     * One reply can hold several CRLF-separated lines; each is handled in order, and each non-null
     * label from handleUartResponse is posted as a PtUartResponseEvent with code 2.
     */
    @Override
    public void onReceiveResponse(String response) {
        List<String> commandList = splitResponseLines(response);

        for (String command : commandList) {
            String message = handleUartResponse(command);
            if (message != null) {
                EventBus.getDefault().post(new PtUartResponseEvent(mUUID, 2, message, false));
            }
        }
    }

    /**
     * After LIGHT ON or LIGHT OFF a light-status read is queued so lightStatus follows from the
     * reply; READ FUNCTION clears functionData, so it holds null until the ACK READ FUNCTION reply
     * stores the new data.
     */
    @Override
    public void onSendCommand(String command) {
        Debug.logSimple(mUUID + " command: " + command);
        if (command.contains("LIGHT ON") || command.contains("LIGHT OFF")) {
            requestLightStatus();
        }
        if (command.contains("READ FUNCTION")) {
            functionData = null;
        }
    }

    public boolean manualLearnGate() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.manualLearn(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateManualLearn");
        return true;
    }

    /**
     * Called on ACK FULL CLOSE: a position of 95 or more becomes 94, so getPositionPercent shows
     * 94 rather than 100, and the next status reply at an end only triggers
     * NeedRecheckGatePositionEvent.
     */
    public final void clampPositionHigh() {
        if (position >= 95) {
            position = 94;
            needRecheckPosition = true;
        }
    }

    public boolean openGate() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.openCmd(), false);
        PKApplication.onGateCmdSent(getUuid(), product.openCmd().getDataStr());
        WrapperAnalytics.logDeviceCommand(mUUID, "gateOpen");
        return true;
    }

    /**
     * Called on ACK FULL OPEN and ACK PED OPEN: a position of 5 or less becomes 6, so
     * getPositionPercent shows 6 rather than 0, with the same pending recheck.
     */
    public final void clampPositionLow() {
        if (position <= 5) {
            position = 6;
            needRecheckPosition = true;
        }
    }

    public boolean pedOpenGate() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.pedCmd(), false);
        PKApplication.onGateCmdSent(getUuid(), product.pedCmd().getDataStr());
        WrapperAnalytics.logDeviceCommand(mUUID, "gatePedOpen");
        return true;
    }

    /**
     * Sets firmwareUpdatable only when the server's version code is strictly higher than the
     * device's; an equal or lower version, a missing version or URL, or a file of the wrong kind
     * leaves the flag unchanged. PKRdt connections need a .bin URL and Aphcam connections a .hex
     * URL, while other connections accept any.
     */
    public final void checkOtaResponse(ResponseOtaTutk otaTutk) {
        if (mMainConnection == null || getDeviceInfo() == null) {
            Debug.invalidPrecondition();
            return;
        }

        final String fwVersion = otaTutk.getVersion();
        final String url = otaTutk.getFwUrl();

        if (fwVersion == null || url == null) {
            return;
        }

        if (mMainConnection instanceof PKRdtConnection) {
            if (!url.toLowerCase().contains(".bin")) {
                Debug.logError("invalid .bin file for upgrade product version, product = " + getProductOrCreate().getProductName());
                return;
            }
        } else if (mMainConnection instanceof AphcamConnection) {
            if (!url.toLowerCase().contains(".hex")) {
                Debug.logError("invalid .hex file for upgrade product version, product = " + getProductOrCreate().getProductName());
                return;
            }
        }

        // The device's version code comes from its device-information text, e.g. 1.2 on the device
        // against 1.3 on the server sets the flag, while 1.3 against 1.3 does not.
        double localVersion = new GateDeviceInfoReadCmd(getDeviceInfo()).exportGateVersionCode();
        double serverVersion = otaTutk.exportProductVersionCode();

        if (serverVersion <= localVersion) {
            return;
        }

        firmwareUpdatable = true;
    }

    public boolean decreaseLimit(int seconds) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.decreaseLimitPoint(seconds), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gatePressMinus");
        return true;
    }

    /**
     * Needs a main connection with its pin set. PKRdt and Aphcam connections restart their session
     * through their blocking background call, and unknown connection kinds fail; success means the
     * status is 1002 afterwards.
     */
    public final boolean restartSessionAndCheck() {
        if (mMainConnection == null || !mMainConnection.isSetPin()) {
            Debug.invalidPrecondition();
            return false;
        }

        if (mMainConnection instanceof PKRdtConnection) {
            ((PKRdtConnection) mMainConnection).onRestartSessWithWaitInBackground();
        } else if (mMainConnection instanceof AphcamConnection) {
            ((AphcamConnection) mMainConnection).onRestartSessWithWaitInBackground();
        } else if (!(mMainConnection instanceof Wbt01Connection)) {
            // Wbt01 connections need no session restart
            Debug.invalidPrecondition();
            return false;
        }

        return mMainConnection.getStatus() == 1002;
    }

    /**
     * Needs firmwareUpdatable from an earlier checkFirmwareUpgrade and a permitted feature
     * priority. Returns true once the worker thread starts; the outcome arrives only as firmware
     * update events.
     */
    public boolean startFirmwareUpdate() {
        if (!firmwareUpdatable || (mMainConnection == null)) {
            Debug.invalidPrecondition();
            return false;
        }
        if (!FeatureAccessPriority.isNonTuyaFeatureEnabled(this)) {
            Debug.logMessage("This feature cannot be accessed at the current priority. priority = " + getPriority());
            return false;
        }
        Thread thread = new Thread(() -> {
            runFirmwareUpdate();
        });

        thread.start();
        return true;
    }

    public boolean increaseLimit(int seconds) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.increaseLimitPoint(seconds), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gatePressPlus");
        return true;
    }

    /**
     * Clears the connection's sessions first. PKRdt connections then read the board info afresh,
     * wait up to 60 seconds for the firmware version, and need a non-empty reply, a backend log
     * code of "0" and a session value of "1". Aphcam connections run their stream start-and-stop
     * session check and also need "1"; other connections pass.
     */
    public final boolean checkUpgradePrecondition() {
        if (mMainConnection == null) {
            Debug.invalidPrecondition();
            return false;
        }

        mMainConnection.clearSessions();

        if (mMainConnection instanceof PKRdtConnection) {
            PKRdtConnection conn = (PKRdtConnection) mMainConnection;

            conn.clearFwVersion();
            conn.readBoardInfo();
            waitForFwVersion(60);

            if (conn.getResponseAsync().equals("")) {
                Debug.logError("Cannot readBoardInfo, Connection Status = "+conn.getStatus());
                return false;
            }

            if (!conn.getBackendLogResponseCode().equals("0")) {
                Debug.logError("Device not fill the precondition for Upgrade, backendLogResponseCode = " + conn.getBackendLogResponseCode());
                return false;
            }

            if (!conn.getSessions().equals("1")) {
                Debug.logError("Device not fill the precondition for Upgrade, session = " + conn.getSessions());
                return false;
            }
        } else if(mMainConnection instanceof AphcamConnection) {
            ((AphcamConnection)mMainConnection).onStartAndStopIPCamStreamForCheckSessionsInBackground();
            if (!mMainConnection.getSessions().equals("1")) {
                Debug.logError("Device not fill the precondition for Upgrade, session = " + mMainConnection.getSessions());
                return false;
            }
        }

        return true;
    }

    /**
     * Needs the module-upgrade flag that checkModuleFirmwareUpgrade clears and its checker sets,
     * plus a permitted feature priority; the connection performs the upgrade and its result is
     * returned.
     */
    public boolean startModuleFirmwareUpgrade() {
        if (mMainConnection == null || !mMainConnection.isModuleFwNeededUpgrade()) {
            Debug.invalidPrecondition();
            return false;
        }
        if (!FeatureAccessPriority.isNonTuyaSecondFeatureEnabled(this)) {
            Debug.logMessage("This feature cannot be accessed at the current priority. priority = " + getPriority());
            return false;
        }
        return mMainConnection.startUpgradeModuleFirmware();
    }

    public boolean remoteClear() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.remoteClear(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateRemoteClear");
        return true;
    }

    /**
     * Aphcam and Wbt01 connections skip this step, since runMcuFirmwareUpgrade hands them the URL
     * itself. PKRdt connections send the URL synchronously and succeed only on a JSON reply whose
     * RESULT is "0"; a missing URL, another result, a non-JSON reply or another connection kind
     * gives false.
     */
    public final boolean sendFirmwareUrl() {
        if (mMainConnection == null || product == null) {
            Debug.invalidPrecondition();
            return false;
        }

        if (mMainConnection instanceof AphcamConnection || mMainConnection instanceof Wbt01Connection) {
            return true;
        }

        String url = getFirmwareUrl(mMainConnection, product);
        if (url == null) {
            return false;
        }

        if (mMainConnection instanceof PKRdtConnection){
            String response = mMainConnection.sendUartCmdSync(new PkSetMcuFwURL(url));

            try {
                JSONObject reader = new JSONObject(response);
                String result = reader.getString("RESULT");

                if (result != null && result.equals("0")) {
                    return true;
                } else {
                    Debug.logError("PkSetMcuFwURL fail, response = " + response);
                }
            } catch (JSONException e) {
                Debug.logError("PkSetMcuFwURL with incorrect response, response = " + response);
            }
        }

        return (mMainConnection instanceof AphcamConnection);
    }

    /**
     * Keeps the persisted product name and type in step with the new product, so
     * getProductOrCreate rebuilds the same one after deserialization.
     */
    public void setProductAndType(IProduct newProduct) {
        setProduct(newProduct);
        mProductName = product.getProductName();
        mType = product.getTypeName();
    }

    public boolean remoteLearn() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.remoteLearn(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateRemoteLearn");
        return true;
    }

    /**
     * Each branch resets the async result first, so waitForResponseAsync polls until a fresh reply
     * arrives, for up to 610 seconds. PKRdt sends the upgrade command and reports the raw reply,
     * and a RESULT of "0" also clears the update flag and device info and stops the session.
     * Aphcam and Wbt01 send the URL-bearing command and report the integer reply as a success
     * event with that code, while any failure along the way reports -11. Other connection kinds
     * post nothing.
     */
    public final void runMcuFirmwareUpgrade() {
        if (mMainConnection instanceof PKRdtConnection) {
            mMainConnection.resetAsyncResult();
            mMainConnection.sendUartCmdAsync(new PkMcuFwUpgrade());
            waitForResponseAsync(610);

            String response = mMainConnection.getResponseAsync();

            if (response.equals("")) {
                Debug.logError("Cannot normal upgrade Gate firmware, Uid = " + mUUID);
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, response));
                return;
            }

            try {
                JSONObject reader = new JSONObject(response);
                String result = reader.getString("RESULT");

                if (result != null && result.equals("0")) {
                    Debug.logVerbose("Ota Upgrade Gate Success, UID = " + mUUID + ", responseAsync = " + response);
                    firmwareUpdatable = false;
                    mMainConnection.clearDeviceInfo();
                    mMainConnection.stopSess();
                } else {
                    Debug.logError("Ota Upgrade Gate Fail, UID = " + mUUID + ", responseAsync = " + response);
                }
            } catch (JSONException e) {
                Debug.logError("PkMcuFwUpgrade with incorrect response, UID = " + mUUID + ", responseAsync = " + response);
            }

            EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, response));
        } else if (mMainConnection instanceof AphcamConnection) {
            mMainConnection.resetAsyncResult();
            if (product == null) {
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -11));
                return;
            }
            String url = getFirmwareUrl(mMainConnection, product);
            if (url == null) {
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -11));
                return;
            }
            boolean result = ((AphcamConnection) mMainConnection).sendUpgradeGateFirmwareCmdAsync(url);
            if (!result) {
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -11));
                return;
            }
            waitForResponseAsync(610);
            String responseAsync = mMainConnection.getResponseAsync();
            try {
                int response = Integer.parseInt(responseAsync);
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, true, response));
            } catch (NumberFormatException e) {
                Debug.logError(e.toString());
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -11));
                return;
            }

        } else if (mMainConnection instanceof Wbt01Connection) {
            mMainConnection.resetAsyncResult();
            if (product == null) {
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -11));
                return;
            }
            String url = getFirmwareUrl(mMainConnection, product);
            if (url == null) {
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -11));
                return;
            }
            boolean result = ((Wbt01Connection) mMainConnection).startUpgradeGateFirmware(url);
            if (!result) {
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -11));
                return;
            }
            waitForResponseAsync(610);
            String responseAsync = mMainConnection.getResponseAsync();
            try {
                int response = Integer.parseInt(responseAsync);
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, true, response));
            } catch (NumberFormatException e) {
                Debug.logError(e.toString());
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(mUUID, 3, false, -11));
            }
        }
    }

    /**
     * Polls every 100 ms, so 60 seconds means at most 600 checks; it returns early once a version
     * appears and silently on timeout, leaving the caller to check the result. An interruption is
     * logged and polling continues.
     */
    public final void waitForFwVersion(int timeoutSeconds) {
        int maxCount = timeoutSeconds * 1000 / 100;

        for (int stepCount = 0; stepCount < maxCount; stepCount++) {
            if (mMainConnection.getFwVersion() != null) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Debug.logError(e.toString());
            }
        }
    }

    /**
     * restoringDefault is reset before the command goes out, so canEditSettings relies on the user
     * check alone from then on.
     */
    public boolean restoreDefault() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        restoringDefault = false;
        sendGateCmd(product.restoreDefault(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateRestoreDefault");
        return true;
    }

    /**
     * Turns one reply line into a label for PtUartResponseEvent, updating state on the way, or
     * returns null when nothing should be posted. PKRdt replies first copy a set, non-empty pin
     * code from the connection and are unwrapped from their JSON DATA field, and one that is not
     * valid JSON is logged and yields null. Matching uses substring tests, so order matters: PED
     * OPENING is tested before OPENING and PED OPENED before OPENED.
     */
    public final String handleUartResponse(String response) {
        if(response == null) return null;

        if (mMainConnection instanceof PKRdtConnection) {
            if (mMainConnection.isSetPin() && mMainConnection.getPinCode() != null && !mMainConnection.getPinCode().equals("")) {
                setPinCodeLogged(mMainConnection.getPinCode());
                saveDeviceIfSyncNeeded();
            }

            String result = response;

            try {
                JSONObject reader = new JSONObject(response);

                response = reader.get("DATA").toString();
            } catch (JSONException e) {
                StringBuilder reason = new StringBuilder();

                reason.append(mUUID)
                        .append(" get wrong result: [").append(result).append("], ")
                        .append("JSONException = ").append(e.toString());
                Debug.logMessage(reason.toString());
                return null;
            }
        }

        response = response.trim();
        String responseType = null;
        String[] info;
        int controlSpeed;

        // Device info is the text between the first colon and any second one, e.g. "ACK READ
        // DEVINFO:GX,1.2" passes "GX,1.2" to updateDeviceInfo, and the stored value is copied back
        // to the connection.
        if (response.contains("ACK READ DEVINFO")) {
            updateDeviceInfo(response.split(":")[1], true);
            if (mMainConnection != null) {
                mMainConnection.setDeviceInfo(mDeviceInfo);
            }
            saveDeviceIfSyncNeeded();
            return "READ DEVINFO";
        }

        // ACK STATUS replies split at the comma into text and position, e.g. "ACK STATUS
        // OPENING,45" gives state 1 at position 45. Factory default and a failed system learn set
        // auto-update and state 0 before the position is read; a non-numeric position yields null,
        // and text matching none of the states falls through to the checks below.
        if (response.contains("ACK STATUS")) {
            info = response.split(",");
            if (info.length != 2) return null;
            if (info[0].contains("FACTORY DEFAULT") || info[0].contains("SYSTEM LEARN FAIL")) {
                setAutoUpdateStatus(true);
                gateState = 0;
                return "READ STATUS";
            }
            setAutoUpdateStatus(false);
            try {
                controlSpeed = Integer.valueOf(info[1].trim()).intValue();

                if (needRecheckPosition && (controlSpeed <= 5 || controlSpeed >= 95)) {
                    Debug.logVerbose(mUUID + ", NeedRecheckGatePositionEvent");
                    needRecheckPosition = false;
                    EventBus.getDefault().post(new NeedRecheckGatePositionEvent(mUUID));
                    return null;
                }

                position = controlSpeed;
                needRecheckPosition = false;
            } catch (NumberFormatException e) {
                return null;
            }

            if (info[0].contains("STOPPED")) {
                gateState = 5;
                return "READ STATUS";
            } else if (info[0].contains("PED OPENING")) {
                gateState = 6;
                return "READ STATUS";
            } else if (info[0].contains("OPENING")) {
                gateState = 1;
                return "READ STATUS";
            } else if (info[0].contains("PED OPENED")) {
                gateState = 7;
                return "READ STATUS";
            } else if (info[0].contains("OPENED")) {
                gateState = 2;
                return "READ STATUS";
            } else if (info[0].contains("CLOSING") || info[0].contains("CLOSEING")) {
                gateState = 3;
                return "READ STATUS";
            } else if (info[0].contains("CLOSED")) {
                gateState = 4;
                return "READ STATUS";
            }
        }
        // ACK RS goes to parseStatusResponse; ACK LIGHT STATUS needs ON or OFF after the colon,
        // and anything else falls through.
        if (response.contains("ACK RS")) {
            parseStatusResponse(response);
            return "RS";
        } else if (response.contains("ACK LIGHT STATUS")) {
            info = response.split(":");
            if (info.length != 2) return null;
            if (info[1].contains("ON")) {
                lightStatus = 1;
                mLightOn = true;
                return "READ LIGHT STATUS";
            } else if (info[1].contains("OFF")) {
                lightStatus = 0;
                mLightOn = false;
                return "READ LIGHT STATUS";
            }
        }
        // ACK RP replies update gateParams and report READ FUNCTION, the same label as a
        // whole-function read.
        if (response.contains("ACK READ FUNCTION")) {
            WrapperAnalytics.logReadFunction(response, mDeviceInfo);
            functionData = response;
            return "READ FUNCTION";
        } else if (response.contains("ACK FUNCTION")) {
            return "WRITE FUNCTION";
        } else if (response.contains("ACK RP")) {
            WrapperAnalytics.logRpCommand(response, mDeviceInfo);
            parseParamResponse(response);
            return "READ FUNCTION";
        } else if (response.contains("ACK WP")) {
            // ACK WP,<n> is accepted only when n equals functionWriteIndex; WP asks for the next
            // write while writeAckValue plus writeBaseCount is below writeParamTotal, e.g. 1 + 10
            // < 12, and WRITE FUNCTION ends the sequence.
            if (response.indexOf(";") >= 0) {
                response = response.split(";")[0];
            }
            info = response.split(",");
            if (info.length != 2) return null;
            if (!PKApplication.isInteger(info[1])) return null;
            int value = Integer.valueOf(info[1]).intValue();
            if (functionWriteIndex != value) return null;
            writeAckValue = value;
            if (writeAckValue + writeBaseCount < writeParamTotal) {
                return "WP";
            }
            return "WRITE FUNCTION";
        } else if (response.contains("ACK RESTORE")) {
            return "RESTORE";
        } else if (response.contains("ACK FULL OPEN")) {
            clampPositionLow();
            return "FULL OPEN";
        } else if (response.contains("ACK FULL CLOSE")) {
            clampPositionHigh();
            return "FULL CLOSE";
        } else if (response.contains("ACK PED OPEN")) {
            clampPositionLow();
            return "PED OPEN";
        } else if (response.contains("ACK STOP")) {
            return "STOP";
        } else if (response.contains("ACK MANUAL LEARN")) {
            // Starting a manual or auto learn resets learnStatus to -1; SYSTEM LEARN COMPLETE sets
            // 8 and SYSTEM LEARN FAIL sets 9, both reported as READ LEARN STATUS.
            learnStatus = -1;
            return "MANUAL LEARN";
        } else if (response.contains("ACK AUTO LEARN")) {
            learnStatus = -1;
            return "AUTO LEARN";
        } else if (response.contains("SYSTEM LEARN COMPLETE")) {
            learnStatus = 8;
            return "READ LEARN STATUS";
        } else if (response.contains("SYSTEM LEARN FAIL")) {
            learnStatus = 9;
            return "READ LEARN STATUS";
        } else if (response.contains("ACK SET OPEN LIMIT")) {
            return "SET OPEN LIMIT";
        } else if (response.contains("ACK SET CLOSE LIMIT")) {
            return "SET CLOSE LIMIT";
        } else if (response.contains("ACK SYSTEM TEST")) {
            return "SYSTEM TEST";
        } else if (response.contains("ACK RELAY1")) {
            return "RELAY1";
        } else if (response.contains("ACK RELAY2")) {
            return "RELAY2";
        } else if (response.contains("ACK RELAY3")) {
            return "RELAY3";
        } else if (response.contains("ACK RELAY4")) {
            return "RELAY4";
        } else if (response.contains("ACK RC LIMIT")) {
            // Remote, sensor and OTA replies are returned whole so listeners of
            // PtUartResponseEvent can parse their payload.
            return response;
        } else if (response.contains("ACK RC LIST")) {
            return response;
        } else if (response.contains("ACK REMOTE LEARN")) {
            return response;
        } else if (response.contains("ACK RC FUNCTION")) {
            return response;
        } else if (response.contains("ACK RC ADD")) {
            return response;
        } else if (response.contains("ACK SENSOR LIMIT")) {
            return response;
        } else if (response.contains("NAK SENSOR LIMIT")) {
            return response;
        } else if (response.contains("ACK SENSOR LIST")) {
            return response;
        } else if (response.contains("ACK MCU OTA")) {
            return response;
        } else if (response.contains("REMOTE LEARNING") ||
                response.contains("SENSOR LEARNING") ||
                response.contains("REMOTE LEARN COMPLETE") ||
                response.contains("SENSOR LEARN COMPLETE") ||
                response.contains("REMOTE LEARN FAIL") ||
                response.contains("SENSOR LEARN FAIL")) {
            return response;
        } else {
            // Anything else is tried as a sensor read, sensor learn, learn status and sensor
            // delete reply, in that order; the first decoder that accepts it posts its callback
            // event, with reads and deletes also saving the device, and null is returned so no
            // UART response event goes out. Unmatched lines return the still-null responseType.
            GateSensorReadCmd readCmd = GateSensorReadCmd.decodeResponseData(response, getProductOrCreate());
            if (readCmd != null) {
                saveDeviceIfSyncNeeded();
                EventBus.getDefault().post(new UartCmdModel.GateSensorReadCallbackEvent(getUuid(), readCmd));
                return null;
            }
            GateSensorLearnCmd learnCmd = GateSensorLearnCmd.decodeResponseData(response);
            if (learnCmd != null) {
                EventBus.getDefault().post(new UartCmdModel.GateSensorLearnCallbackEvent(getUuid(), learnCmd));
                return null;
            }
            GateSensorLearnStatusReadCmd learnStatus = GateSensorLearnStatusReadCmd.decodeResponseData(response);
            if (learnStatus != null) {
                EventBus.getDefault().post(new UartCmdModel.GateSensorLearnStatusReadCallbackEvent(getUuid(), learnStatus));
                return null;
            }
            GateSensorDeleteCmd deleteCmd = GateSensorDeleteCmd.decodeResponseData(response, getProductOrCreate());
            if (deleteCmd != null) {
                saveDeviceIfSyncNeeded();
                EventBus.getDefault().post(new UartCmdModel.GateSensorDeleteCallbackEvent(getUuid(), deleteCmd));
                return null;
            }
        }

        return responseType;
    }

    /**
     * Polls every 100 ms until the async result is non-empty or the timeout passes, so 610 seconds
     * means at most 6100 checks; callers read getResponseAsync afterwards.
     */
    public final void waitForResponseAsync(int timeoutSeconds) {
        int maxCount = timeoutSeconds * 1000 / 100;

        for (int stepCount = 0;
             stepCount < maxCount && mMainConnection.getResponseAsync().equals("");
             stepCount++) {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Debug.logError(e.toString());
            }
        }
    }

    /**
     * Returns false, sending nothing, when the product has no delete command for sensorNo.
     */
    public boolean deleteSensor(int sensorNo) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        IpkCmd cmd = product.sensorDelete(sensorNo);
        if (cmd == null) {
            return false;
        }
        sendGateCmd(cmd, false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateSensorDelete");
        return true;
    }

    public boolean readFunction() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.readFunction(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "readFunction");
        return true;
    }

    /**
     * Drops all three connection references and resets both modes to 0 without detaching the UART
     * listener, unlike switchMainConnection.
     */
    public void resetConnections() {
        defaultConnectionMode = 0;
        mainConnectionMode = 0;
        mMainConnection = null;
        mNetConnection = null;
        mBtConnection = null;
    }

    public boolean learnSensor(int sensorNo) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        IpkCmd cmd = product.sensorLearn(sensorNo);
        if (cmd == null) {
            return false;
        }
        sendGateCmd(cmd, false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateSensorLearn");
        return true;
    }

    public boolean readGateStatus() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.readGateStatus(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "readGateStatus");
        return true;
    }

    /**
     * For UART version 1 the write restarts at index 1 and writeParamTotal becomes the number of
     * colon-separated parts, e.g. "a:b:c" gives 3; writeBaseCount is taken from the first such
     * call only, since nothing here resets it once it is non-zero.
     */
    public boolean writeFunction(String command) {
        if (product == null || !isMainConnected()) {
            return false;
        }
        if (command == null) {
            return false;
        }
        if (product != null && product.getUartVersion() == 1) {
            functionWriteIndex = 1; // 1-base
            String[] params = command.split(":");
            writeParamTotal = params.length;
            if (writeBaseCount == 0) {
                writeBaseCount = writeParamTotal;
            }
        }
        sendGateCmd(product.writeFunction(functionWriteIndex, command), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "writeFunction");
        return true;
    }

    /**
     * Unlike requestSensorLearnStatus, returns false when the product has no such command, and
     * logs the request to analytics.
     */
    public boolean readSensorLearnStatus() {
        if (product == null || !isMainConnected()) {
            return false;
        }
        IpkCmd cmd = product.sensorLearnStatusRead();
        if (cmd == null) {
            return false;
        }
        sendGateCmd(cmd, false);
        WrapperAnalytics.logDeviceCommand(mUUID, "gateSensorLearnStatusRead");
        return true;
    }

    /**
     * learnStatus itself is set by the learn lines handled in handleUartResponse, not by this
     * method.
     */
    public boolean readLearnStatus() {
        if (product == null | !isMainConnected()) {
            return false;
        }
        sendGateCmd(product.readLearnStatus(), false);
        WrapperAnalytics.logDeviceCommand(mUUID, "readLearnStatus");
        return true;
    }

    /**
     * Posted, not sticky, by parseStatusResponse and handleUartResponse when a position at an end
     * arrives while needRecheckPosition is set; it carries only the device UUID.
     */
    public static class NeedRecheckGatePositionEvent {

        public String uid;

        public NeedRecheckGatePositionEvent(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }
    }
}
