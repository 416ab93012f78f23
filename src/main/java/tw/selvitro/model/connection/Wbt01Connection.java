/*
 * Drives a WBT01 gate module through AWS IoT MQTT: commands go out as text on the thing's Rx
 * topic, and replies come back on its Tx topic, its position topic and its device-shadow topics.
 * The constructor and the endpoint setup callback supply the AWSIotEndpoint, and startSess
 * subscribes to the shadow and Tx topics once that endpoint reports Connected. Every incoming
 * message passes through onMqttNewMessageCallback, which dispatches by topic; parsed shadows go to
 * onAwsShadowUpdate, which replays shadow fields to the UART listener as ACK-style lines, checks
 * the PIN and moves the connection status. The cached shadow, mConnectionStatus, the PIN pair and
 * the simulated gate positions are shared by these paths, and updateConnectionStatus clears the
 * cached shadow and positions whenever the status means the device is gone.
 */
package tw.selvitro.model.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttSubscriptionStatusCallback;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Response;
import tw.mibezo.AWSIotEndpoint;
import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.backend.ResponseOtaTutk;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB100Editor;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.command.PkDevInfoV1;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.events.PtFirmwareGetErrEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.events.PtWifiRefreshEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.HttpURLConnectionModel;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public class Wbt01Connection extends PKConnection implements IGateConnection, INetConnection {
    public static final String DEFAULT_AWS_ENDPOINT_STR = "iot-endpoint.example";
    /**
     * Region passed to AWSIotEndpoint.initWithLocalCertificate by startSess and restartSess when
     * no endpoint exists yet for mAwsEndpointStr.
     */
    public static final String DEFAULT_AWS_REGION_STR = "eu-central-1";

    //region subclass for shadow
    public static class AwsOTAStatusChangedEvent {
        /**
         * Raw "OTA STATE" value from the reported shadow; compare it with the
         * AwsShadowResponse.OTA_* constants.
         */
        private int status;
        private boolean isOnline;
        /**
         * Posted at the end of each full onAwsShadowUpdate; isOnline is true only when the
         * shadow's "Connected" entry is Boolean.TRUE, so a missing entry reads as false.
         */
        public AwsOTAStatusChangedEvent(int status, boolean isOnline) {
            this.status = status;
            this.isOnline = isOnline;
        }

        public boolean getOnlineStatus() {
            return isOnline;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Base event that carries the device uid, so subscribers can tell which connection changed;
     * the two subclasses mark the cause.
     */
    public static class AwsDeviceStatusChangedEvent {
        private String uid;

        public AwsDeviceStatusChangedEvent(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }
    }

    /**
     * Posted after a message on the position topic, and only while a shadow is cached, after that
     * cached shadow has been replayed with the new position merged in.
     */
    public static class AwsPositionChangedEvent extends AwsDeviceStatusChangedEvent {
        public AwsPositionChangedEvent(String uid) {
            super(uid);
        }
    }

    /**
     * Posted when onAwsShadowUpdate stores a response object other than the one already cached;
     * replays of the cached object from the position topic do not post it.
     */
    public static class AwsShadowChangedEvent extends AwsDeviceStatusChangedEvent {
        public AwsShadowChangedEvent(String uid) {
            super(uid);
        }
    }

    /**
     * Gson model of a shadow document: the "state" map holds sections keyed by name, and
     * newInstance lifts the "reported" section into stateReported.
     */
    public static class AwsShadowResponse {
        public static final int OTA_STANDBY = 0;
        /**
         * The only OTA state that lets onAwsShadowUpdate keep processing a shadow that does not
         * report the device as connected.
         */
        public static final int OTA_INPROGRESS = 1;
        public static final int OTA_SUCCESS = 16;

        @Expose
        @SerializedName ("state")
        private Map<String, StateReported> state;
        @Expose
        @SerializedName ("timestamp")
        private int timeStamp;
        /**
         * Not serialized; set only by newInstance, which returns null rather than an instance
         * whose reported section is missing.
         */
        private StateReported stateReported;
        private Date latestUpdatedDate;

        @NonNull
        public StateReported getStateReported() {
            return stateReported;
        }

        /**
         * Returns null for null input and for any exception during parsing: malformed JSON, no
         * "state" or "reported" entry, no "WBT PIN" entry (decodePin fails on null), or a pin
         * chunk that is not hex. Partial documents therefore come back as null.
         */
        @Nullable
        static public AwsShadowResponse newInstance(@Nullable String json) {
            if (json == null)  {
                Debug.logError("AWS相關__WBT__AwsShadowResponse = null");
                return null;
            }

            try {
                AwsShadowResponse awsShadowResponse =  (new Gson()).fromJson(json, AwsShadowResponse.class);
                awsShadowResponse.stateReported = awsShadowResponse.state.get("reported");
                // The decoded PIN is computed once here and stored in the field that checkPin
                // compares against mPinCode and mNewPinCode.
                awsShadowResponse.getStateReported().decodePin = StateReported.decodePin(awsShadowResponse.getStateReported().wbtPin);
                Debug.logVerbose("AWS相關__WBT__AwsShadowResponse__newInstance__2_2 = " + new Gson().toJson(awsShadowResponse));
                return awsShadowResponse;
            } catch (Exception e) {
                Debug.logVerbose("AWS相關__WBT__AwsShadowResponse json parse ERROR =" + e.getMessage());
                return null;
            }
        }

        //region subclass for state
        public static class StateReported {
            @Expose
            @SerializedName ("DEV INFO")
            private String devInfo;
            @Expose
            @SerializedName ("DEV PARAM")
            private String devParam;
            /**
             * Comma-separated hex bytes. exportMergedDevStatus reads bit 0x40 of index 2 as the
             * operating flag, and uses indices 3 and 6 as the two gate bytes: the low 7 bits hold
             * the position and bit 7 is kept.
             */
            @Expose
            @SerializedName ("DEV STATUS")
            private String devStatus;
            @Expose
            @SerializedName ("IP")
            private String ip;
            /**
             * A Boolean, not a boolean, so a shadow without "Connected" leaves it null;
             * onAwsShadowUpdate then leaves mIsDeviceOnlineByShadow unchanged.
             */
            @Expose
            @SerializedName ("Connected")
            private Boolean isOnline;
            /**
             * Falls back to 0, which equals OTA_STANDBY, when the key is absent.
             */
            @Expose
            @SerializedName ("OTA STATE")
            private int otaState;
            /**
             * Values 1 and 2 are mapped to mUartVersion 0 and 1 by onAwsShadowUpdate; any other
             * value is logged and leaves mUartVersion as it was.
             */
            @Expose
            @SerializedName ("UART VER")
            private int uartVersion;
            @Expose
            @SerializedName ("WBT PIN")
            private String wbtPin;
            @Expose
            @SerializedName ("WiFi MAC")
            private String wifiMac;
            @Expose
            @SerializedName ("WIFI SSID")
            private String wbtSsid;
            @Expose
            @SerializedName ("WBT VER")
            private String wbtVersion;

            /**
             * Filled by newInstance and read directly by checkPin; getDecodePin ignores it and
             * decodes wbtPin again.
             */
            @Nullable
            private String decodePin;

            public String getDevInfo() {
                return devInfo;
            }

            public String getDevParam() {
                return devParam;
            }

            public String getDevStatus() {
                return devStatus;
            }

            public String getIp() {
                return ip;
            }

            public Boolean getOnline() {
                return isOnline;
            }

            public int getOTAState() {
                return otaState;
            }

            public int getUartVersion() {
                return uartVersion;
            }

            public String getWifiMac() {
                return wifiMac;
            }

            public String getWbtVersion() {
                return wbtVersion;
            }

            public String getWbtSsid() {
                return wbtSsid;
            }

            public String getWbtPin() {
                return wbtPin;
            }

            /**
             * Decodes on every call and throws if wbtPin is null.
             */
            public String getDecodePin() {
                return decodePin(wbtPin);
            }

            /**
             * Each comma-separated hex chunk becomes one byte: keep the low 8 bits, invert them,
             * add 1 at even indexes and subtract 1 at odd ones, then turn the byte into a string.
             * Example: chunk "BE" at index 0 is 190, its inverted byte is 0x41 (65), and adding 1
             * gives 66. A chunk that is not hex throws NumberFormatException.
             */
            public static String decodePin(String encodedPin) {
                String[] encodedPinArray = encodedPin.split(",");
                StringBuilder tempBuilder = new StringBuilder();

                for (int i = 0; i < encodedPinArray.length; i++) {
                    // The mask keeps only the low byte, so a chunk such as "1FF" is treated as
                    // 0xFF.
                    int hexValue = Integer.parseInt(encodedPinArray[i], 16) & 0x00FF;
                    byte rotateValue = (byte) ~hexValue;

                    // The adjustment is byte arithmetic, so it wraps: 127 + 1 becomes -128, and
                    // -128 - 1 becomes 127.
                    if (i % 2 == 0) {
                        rotateValue += 1;
                    } else {
                        rotateValue -= 1;
                    }

                    // Each byte is decoded on its own with the platform default charset.
                    String str = new String(new byte[]{(byte) rotateValue});
                    tempBuilder.append(str);
                }

                return tempBuilder.toString();
            }

            //endregion
        }
        //endregion
    }



    //endregion

    @Nullable
    private AwsShadowResponse awsShadowResponse;
    /**
     * Three-way state: null means unknown (restartSess resets it to this), true is set when the
     * shadow reports Connected, and false makes startSess go straight to 1008 without touching
     * MQTT.
     */
    private Boolean mIsDeviceOnlineByShadow = null;
    /**
     * Set by ACK RESTORE and by an ACK RS whose first status byte has bit 0x80; cleared by SYSTEM
     * LEARN COMPLETE or by an ACK RS without that bit.
     */
    private boolean mIsFactoryDefaultStatus = false;

    /**
     * Status codes as labelled in updateConnectionStatus: 1000 Init, 1001 Connecting, 1002
     * Connected, 1003 Wrong Password, 1004 Fail, 1005 Disconnected, 1006 Stop, 1008 Device
     * Offline.
     */
    private int mConnectionStatus = 1000;
    private String mConnectionMsg = "";

    /**
     * Null until exportModuleFwVersionCode parses the firmware version string.
     */
    private @Nullable Double mModuleFwVersionCode;
    /**
     * Taken from the latest firmware check response and sent by startUpgradeModuleFirmware as
     * "ota:" followed by the URL.
     */
    private String mLatestFirmwareURL;

    /**
     * One callback instance serves every subscription, so all topics land in
     * onMqttNewMessageCallback, which tells them apart by comparing the topic string.
     */
    private AWSIotMqttNewMessageCallback mqttNewMessageCallback = (topic, data) -> onMqttNewMessageCallback(topic, data);
    /**
     * Holds 0 or 1, derived from the shadow's UART VER of 1 or 2; it is 0 until a shadow says
     * otherwise.
     */
    private int mUartVersion = 0;

    /**
     * Registered with AWSIotEndpoint.addSetupCallback in the constructor; a valid certificate
     * result from loading or saving leads to onSetupEndpointCertificateSuccess.
     */
    private AWSIotEndpoint.AWSIotEndpointSetupCallback endpointSetupCallback;


    /**
     * The thing name starts as the uid, so all topic names derive from the uid until
     * setAwsThingName changes them.
     */
    public Wbt01Connection(@NonNull IBasicApplication basicApplication, @NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid, @NonNull String endpointStr) {
        super(basicApplication, backendDatabase, sharedPreferencesDatabase, uid);

        endpointSetupCallback = new AWSIotEndpoint.AWSIotEndpointSetupCallback() {
            @Override
            public void onInitIoTClientWithLoadCertificateFinished(@NonNull AWSIotEndpoint endpoint, boolean isValid) {
                // Only a valid certificate result adopts the endpoint; an invalid one leaves
                // iotEndpoint as it was.
                if (isValid) {
                    onSetupEndpointCertificateSuccess(endpoint);
                }
            }

            @Override
            public void onInitializeError(Exception e) {

            }

            @Override
            public void onInitIoTClientWithSaveCertificateFinished(@NonNull AWSIotEndpoint endpoint, boolean isValid, @Nullable Exception e) {
                if (isValid) {
                    onSetupEndpointCertificateSuccess(endpoint);
                }
            }
        };

        mUuidType = "WBT01";

        mAwsEndpointStr = endpointStr;
        mAwsThingName = uid;

        // May be null when no endpoint is registered for this string yet; the check below guards
        // against that.
        iotEndpoint = AWSIotEndpoint.getEndpoint(endpointStr);
        AWSIotEndpoint.addSetupCallback(endpointSetupCallback);
        // Covers an endpoint whose setup already finished before this object existed, so it is
        // adopted immediately.
        if (iotEndpoint != null && iotEndpoint.isInitFinished()) {
            onSetupEndpointCertificateSuccess(iotEndpoint);
        }
    }

    //region MQTT function
    private @Nullable AWSIotEndpoint iotEndpoint;
    /**
     * Key used to look up the shared endpoint again in startSess, restartSess, the reconnect path
     * and onSetupEndpointCertificateSuccess.
     */
    private @NonNull String mAwsEndpointStr;
    /**
     * Prefix of every topic name. Changing it with setAwsThingName after subscribing means later
     * unsubscribe calls target the new names, not the old ones.
     */
    private @NonNull String mAwsThingName;

    /**
     * For thing name "ABC" this gives "$aws/things/ABC/shadow"; callers append "/get",
     * "/get/accepted" or "/update/accepted".
     */
    private String exportShadowTopicHeader() {
        return "$aws/things/" + mAwsThingName + "/shadow";
    }

    /**
     * Topic this class publishes commands to: "c=" commands, "scan", "wifi:", "pin=", "ota:" and
     * "mcu:".
     */
    private String exportWbt01Rx() {
        return mAwsThingName + "/wbt01Rx";
    }

    /**
     * Topic the device answers on; its messages are handled in the Tx branch of
     * onMqttNewMessageCallback.
     */
    private String exportWbt01Tx() {
        return mAwsThingName + "/wbt01Tx";
    }

    /**
     * Carries a single position value, such as "45%", that is applied to both gates.
     */
    private String exportPosition() {
        return mAwsThingName + "/position";
    }

    private String exportGateControl() {
        return mAwsThingName + "/gateControl";
    }


    /**
     * Subscribes only when the endpoint exists, has finished init and is Connected. Otherwise
     * nothing is queued and the status callback is never called, so the caller must subscribe
     * again later; a ConnectionLost endpoint is also looked up again and told to reconnect.
     */
    private void awsMqttSubscribeToTopic(@NonNull String topic, @NonNull AWSIotMqttQos awsIotMqttQos, @NonNull AWSIotMqttNewMessageCallback awsIotMqttNewMessageCallback, @Nullable AWSIotMqttSubscriptionStatusCallback awsIotMqttSubscriptionStatusCallback) {
        if (iotEndpoint == null || !iotEndpoint.isInitFinished() || iotEndpoint.getStatus() != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            Debug.logError(m_strUID + ", Invalid iotEndpoint, is Online = " + mBasicApplication.isOnline());
            if (iotEndpoint != null) {
                if (iotEndpoint.getStatus() == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost) {
                    iotEndpoint = AWSIotEndpoint.getEndpoint(mAwsEndpointStr);
                    iotEndpoint.connect2();
                }
            }
            return;
        }

        try {
            iotEndpoint.getMqttManager().subscribeToTopic(topic, awsIotMqttQos, awsIotMqttSubscriptionStatusCallback, awsIotMqttNewMessageCallback);
        } catch (AmazonClientException e) {
            Debug.logError("AWS相關__WBT__開始訂閱TOPIC__失敗 = " + e.getMessage());
        }
    }

    /**
     * Silently does nothing unless the endpoint is initialised and Connected, so subscriptions
     * cannot be removed while disconnected.
     */
    private void awsMqttUnsubscribeTopic(@NonNull String topic) {
        if (iotEndpoint == null || !iotEndpoint.isInitFinished() || iotEndpoint.getStatus() != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            return;
        }

        try {
            iotEndpoint.getMqttManager().unsubscribeTopic(topic);
            Debug.logVerbose("AWS相關__WBT__解除訂閱TOPIC__成功 = " + topic);
        } catch (Exception e) {
            Debug.logError("AWS相關__WBT__解除訂閱TOPIC__失敗 = " + e.getMessage());
        }
    }

    /**
     * Drops the message when the endpoint is missing or not initialised. When it is initialised
     * but not Connected, it also sets status 1004, which clears the cached shadow and the gate
     * positions.
     */
    private void awsMqttPublishString(@NonNull String data, @NonNull String topic, @NonNull AWSIotMqttQos awsIotMqttQos) {
        Debug.logVerbose("AWS相關__WBT__發命令 UUID = " + m_strUID);

        if (iotEndpoint == null || !iotEndpoint.isInitFinished()) {
            Debug.logError("Invalid iotEndpoint");
            return;
        }

        if (iotEndpoint.getStatus() != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            Debug.logError("Invalid MqttClientConnectionState = " + iotEndpoint.getStatus());
            updateConnectionStatus(1004, null);
            return;
        }

        // the command itself is not logged, it may carry a PIN or a Wi-Fi password
        Debug.logVerbose("AWS相關__WBT__發命令 EndPoint = " + iotEndpoint + "\nTopic = " + topic);

        // No exception from publishString is caught here; sendCmd catches them for its own
        // commands.
        iotEndpoint.getMqttManager().publishString(data, topic, awsIotMqttQos);
    }


    /**
     * Null or empty data becomes an empty string; otherwise the bytes are decoded with the
     * platform default charset.
     */
    private void onMqttNewMessageCallback(String topic, byte [] data) {
        final String strData = (data != null && data.length > 0) ? new String(data) : "";
        Debug.logVerbose("AWS相關__WBT__MQTT回傳訊息 = " + topic);
        Debug.logVerbose("AWS相關__WBT__MQTT回傳訊息2 = " + strData);

        // An empty payload posts the same code-2 PtUartResponseEvent that onAwsShadowUpdate posts
        // after a shadow update.
        if (strData.isEmpty() || strData.equals("")) {
            EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2, "", false));
        }

        if (!strData.isEmpty()) {
            // Checked on every topic before dispatch, so RC CTRL or RC ACTION text also posts the
            // code-2 event.
            if (strData.contains("RC CTRL") || strData.contains("RC ACTION")) {
                EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2, "", false));
            }
        }



        // A successful parse resets isOperation, so the next exportMergedDevStatus derives the
        // operating flag again from the new status byte. A document newInstance cannot parse, such
        // as a partial update without WBT PIN, triggers a full shadow get instead.
        if (topic.equals(exportShadowTopicHeader() + "/update/accepted")) {
            AwsShadowResponse awsShadowResponse = AwsShadowResponse.newInstance(strData);
            if (awsShadowResponse != null) {
                Debug.logSimple(m_strUID + ", aws shadow update.\n" + awsShadowResponse.toString());
                isOperation = null;
                onAwsShadowUpdate(awsShadowResponse);
            } else {
                awsMqttPublishString("{}", exportShadowTopicHeader() + "/get", AWSIotMqttQos.QOS0);
            }
        } else if (topic.equals(exportShadowTopicHeader() + "/get/accepted")) {
            AwsShadowResponse awsShadowResponse = AwsShadowResponse.newInstance(strData);
            if (awsShadowResponse != null) {
                Debug.logSimple(m_strUID + ", aws shadow get.\n" + awsShadowResponse.toString());
                isOperation = null;
                onAwsShadowUpdate(awsShadowResponse);
            }

            // One-shot unsubscribe armed by subscribeAwsMQTTShadowGet, readDeviceInfo(true) or the
            // setter; it fires after the first get reply, whether or not that reply parsed.
            if (mIsNeedUnsubscribeTopic == true) {
                mIsNeedUnsubscribeTopic = false;
                unsubscribeAwsMQTTShadowGet();
            }
        } else if (topic.equals(exportWbt01Tx())) {
            Debug.logSimple(m_strUID + ", \n[" + topic + "] " + strData);

            // Any Tx message counts as proof that the device answers, so the status moves to 1002
            // unless the PIN was rejected (1003).
            if (mConnectionStatus != 1003) {
                updateConnectionStatus(1002, null);
            }

            // Commits the pending PIN and returns early, so the UART listener does not receive the
            // ACK PIN line.
            if (strData.equals("ACK PIN") && mNewPinCode != null && mNewPinCode.isEmpty() == false) {
                mPinCode = mNewPinCode;
                mNewPinCode = null;
                mIsVerified = true;
                updateConnectionStatus(1002, null);
                EventBus.getDefault().post((new PtUartResponseEvent(m_strUID, 1, "", false)));
                return;
            } else if (strData.contains("ACK RESTORE")) {
                Debug.logVerbose("AWS相關__WBT__MQTT回傳 還原出廠狀態成功 = " + strData);
                mIsFactoryDefaultStatus = true;
                if (mUartListener != null) {
                    mUartListener.onReceiveResponse(strData + "\r\n");
                }
            } else if (strData.contains("ACK RS")) { // Hex模式
                Debug.logVerbose("AWS相關__WBT__MQTT回傳 RS讀取系統狀態成功 = " + strData);

                String[] splitAckRsArray = strData.split(":");
                if (splitAckRsArray.length == 2) {
                    String splitAckRsData = splitAckRsArray[1];
                    String[] splitRsData = splitAckRsData.split(",");

                    if (splitRsData.length > 0) {
                        int iDevStatus = Integer.valueOf(splitRsData[0], 16);

                        if ((iDevStatus & 0x80) == 0x80) {
                            mIsFactoryDefaultStatus = true;
                            Debug.logVerbose("目前設備為FactoryDefault狀態");
                        } else {
                            mIsFactoryDefaultStatus = false;
                            Debug.logVerbose("目前設備為 " + splitRsData[0] + " 狀態");
                        }
                    }
                }

                if (mUartListener != null) {
                    mUartListener.onReceiveResponse(strData + "\r\n");
                }
            } else if (strData.contains("SYSTEM LEARN COMPLETE")) {
                Debug.logVerbose("AWS相關__WBT__MQTT回傳 系統學習完成 = " + strData);
                mIsFactoryDefaultStatus = false;
                if (mUartListener != null) {
                    mUartListener.onReceiveResponse(strData + "\r\n");
                }
            }


            else if (strData.equals("NAK PIN")) {
                mNewPinCode = null;
            } else if (strData.contains("ACK SCAN:")) {
                onReceivedAwsWifiListData(strData);
            } else if (strData.contains("ACK WIFI")) {
                // Status 1008 forces a connection event and drops the cached shadow and positions.
                updateConnectionStatus(1008, null);
            } else if (strData.contains("ACK OTA")) {
                // OTA acknowledgements need no handling
            } else if (strData.contains("ACK SENSOR ADD")) {
                // Sensor results are posted as code-1 events carrying the fixed text, not
                // forwarded to the UART listener.
                EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 1, "ACK SENSOR ADD", false));
            } else if (strData.contains("NAK SENSOR ADD")) {
                EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 1, "NAK SENSOR ADD", false));
            } else {
                // The branches test with contains, in order, so a message matching an earlier
                // marker never reaches this point. Open and close acks set the simulated positions
                // before any shadow reports movement.
                if (strData.contains("ACK FULL OPEN") || strData.contains("ACK PED OPEN")) {
                    simulateGatePositionViaAckOpenGateCmd();
                }
                if (strData.contains("ACK FULL CLOSE")) {
                    simulateGatePositionViaAckCloseGateCmd();
                }

                // Lines the code does not handle itself are passed on with "\r\n" appended, the
                // same framing as the other forwarded replies.
                if (mUartListener != null) {
                    // 其他指令，直接回傳給UartListener
                    mUartListener.onReceiveResponse(strData + "\r\n");
                }
            }
        } else if (topic.equals(exportPosition())) {
            // A payload such as "45%" sets both gate positions to 45; a value that does not parse
            // is logged and the positions stay as they were.
            Debug.logSimple(m_strUID + ", \n[" + topic + "] " + new String(data));

            try {
                mGate0Position = mGate1Position = Integer.parseInt(new String(data).replace("%", ""));
            } catch (Exception e) {
                Debug.logError(e.toString());
            }



            if (mConnectionStatus != 1003) {
                updateConnectionStatus(1002, null);
            }

            // Replays the cached shadow so the merged status carries the new position; being the
            // same object, it does not post AwsShadowChangedEvent.
            if (awsShadowResponse != null) {
                onAwsShadowUpdate(awsShadowResponse);
                EventBus.getDefault().post(new AwsPositionChangedEvent(m_strUID));
            }
        } else {
            Debug.logMessage("unknown topic = " + topic + ", data = " + new String(data));
        }
    }

    /**
     * Order matters: store the shadow, settle online status, replay status, info and parameters to
     * the listener, map the UART version, check the PIN, then post events. An offline shadow
     * outside OTA stops after the status change.
     */
    private void onAwsShadowUpdate(@Nullable AwsShadowResponse shadowResponse) {
        if (shadowResponse == null) {
            return;
        }

        // The previous reference is kept only for the identity check that decides whether
        // AwsShadowChangedEvent is posted.
        AwsShadowResponse originalAwsShadowResponse = awsShadowResponse;
        awsShadowResponse = shadowResponse;

        // update isOnline by shadow
        {
            Boolean isOnline = shadowResponse.getStateReported().getOnline();
            Debug.logVerbose("AWS相關__WBT__shadow內容更新__是否在線 = " + isOnline);

            Debug.logVerbose("AWS相關__WBT__shadow內容更新__是否在線 = " + m_strUID);
            if (isOnline != null && isOnline) {
                mIsDeviceOnlineByShadow = true;
                // Status 1002 is set here before the PIN check; checkPin further down may move it
                // to 1003.
                updateConnectionStatus(1002, null);
            } else {
                // Only an explicit false updates the flag; a missing "Connected" keeps the
                // previous value.
                if (isOnline != null) {
                    mIsDeviceOnlineByShadow = false;
                }

                if (shadowResponse.getStateReported().getOTAState() != AwsShadowResponse.OTA_INPROGRESS) {
                    // Status 1008 makes updateConnectionStatus set awsShadowResponse back to null,
                    // so the shadow stored just above is discarded.
                    updateConnectionStatus(1008, null);
                    return;
                }
            }
        }

        {
            String devStatusString = exportMergedDevStatus();
            if (mUartListener != null && devStatusString != null && devStatusString.isEmpty() == false) {
                // At most one ACK RS replay per 300 ms: shadows at 0, 200 and 400 ms give replays
                // at 0 and 400, since 200 - 0 is not over 300.
                if (latestResponseGateStatusDate == null || (new Date()).getTime() - latestResponseGateStatusDate.getTime() > 300) {
                    latestResponseGateStatusDate = new Date();

                    // The thread calls exportMergedDevStatus again when it runs, so it sends the
                    // status at that moment, and its order relative to the other replay threads is
                    // not fixed.
                    new Thread(() -> {
                        if (mUartListener == null) {
                            return;
                        }

                        mUartListener.onReceiveResponse("ACK RS" + ":" + exportMergedDevStatus() + "\r\n");
                    }).start();
                }
            }
        }

        mDeviceInfo = awsShadowResponse.getStateReported().getDevInfo();

        // Replayed as "ACK READ DEVINFO:<info>" on its own thread; an exception from the listener
        // is only logged.
        if (mUartListener != null && awsShadowResponse.getStateReported().getDevInfo() != null && awsShadowResponse.getStateReported().getDevInfo().isEmpty() == false) {
            new Thread(() -> {
                if (mUartListener == null || awsShadowResponse == null) {
                    return;
                }
                try {
                    mUartListener.onReceiveResponse("ACK READ DEVINFO:" + awsShadowResponse.getStateReported().getDevInfo() + "\r\n");
                } catch (Exception e) {
                    Debug.logError(e.toString());
                }
            }).start();
        }

        // Replayed as "ACK RP,1:<param>"; the lambda reads the field again when it runs, so it
        // sees whatever shadow is cached then.
        if (mUartListener != null && awsShadowResponse.getStateReported().getDevParam() != null && awsShadowResponse.getStateReported().getDevParam().isEmpty() == false) {
            new Thread(() -> {
                if (mUartListener == null) {
                    return;
                }
                try {
                    mUartListener.onReceiveResponse("ACK RP,1:" + awsShadowResponse.getStateReported().getDevParam() + "\r\n");
                } catch (Exception e) {
                    Debug.logError(e.toString());
                }
            }).start();
        }



        if (awsShadowResponse.getStateReported().getUartVersion() == 1) {
            mUartVersion = 0;
        } else if (awsShadowResponse.getStateReported().getUartVersion() == 2) {
            mUartVersion = 1;
        } else {
            Debug.logError("Unsupport UART Version");
        }

        // The shadow's WBT VER becomes mFwVersion.
        mFwVersion = awsShadowResponse.getStateReported().getWbtVersion();

        // Runs after the new shadow is cached, because checkPin compares against that shadow's
        // decoded PIN.
        checkPin();
        setWifiSsid(awsShadowResponse.getStateReported().getWbtSsid());
        setIpAddress(awsShadowResponse.getStateReported().getIp());


        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2, "", false));
        EventBus.getDefault().post(new AwsOTAStatusChangedEvent(shadowResponse.getStateReported().getOTAState(), Boolean.TRUE.equals(shadowResponse.getStateReported().getOnline())));

        // Compares references: every shadow parsed by newInstance is a new object and posts the
        // event, while a replay of the cached object does not.
        if (originalAwsShadowResponse != shadowResponse) {
            EventBus.getDefault().post(new AwsShadowChangedEvent(m_strUID));
        }
    }

    /**
     * Subscribes to the three device topics. The get reply is requested only after the
     * get/accepted subscription succeeds, so the first shadow is not published before anyone
     * listens; false keeps that subscription after the reply.
     */
    public void awsMqttSubscribeToThings() {
        Debug.logVerbose("AWS相關__WBT__開始訂閱TOPIC__1 = " + m_strUID);
        awsMqttSubscribeToTopic(exportShadowTopicHeader() + "/update/accepted", AWSIotMqttQos.QOS0, mqttNewMessageCallback, null);
        awsMqttSubscribeToTopic(exportShadowTopicHeader() + "/get/accepted", AWSIotMqttQos.QOS0, mqttNewMessageCallback, new AWSIotMqttSubscriptionStatusCallback() {
            @Override
            public void onSuccess() {
                Debug.logVerbose("AWS相關__WBT__開始訂閱TOPIC__2 = " + m_strUID);
                readDeviceInfo(false);
            }

            @Override
            public void onFailure(Throwable exception) {
            }
        });
        awsMqttSubscribeToTopic(exportWbt01Tx(), AWSIotMqttQos.QOS0, mqttNewMessageCallback, null);
    }

    /**
     * Subscribed separately from the device topics, with no action on success or failure.
     */
    public void awsMqttSubscribeToGatePosition() {
        awsMqttSubscribeToTopic(exportPosition(), AWSIotMqttQos.QOS0, mqttNewMessageCallback, new AWSIotMqttSubscriptionStatusCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Throwable exception) {
            }
        });
    }

    public void awsMqttUnsubscribeThings() {
        awsMqttUnsubscribeTopic(exportShadowTopicHeader() + "/update/accepted");
        awsMqttUnsubscribeTopic(exportShadowTopicHeader() + "/get/accepted");
        awsMqttUnsubscribeTopic(exportWbt01Tx());
    }

    /**
     * The positions are cleared even when the unsubscribe was skipped because the endpoint is not
     * connected.
     */
    public void awsMqttUnsubscribeGatePosition() {
        awsMqttUnsubscribeTopic(exportPosition());

        mGate0Position = null;
        mGate1Position = null;
    }

    /**
     * One-shot flag: while true, the next get/accepted message unsubscribes from that topic.
     */
    private boolean mIsNeedUnsubscribeTopic = false;

    /**
     * The flag is set before subscribing. If the endpoint is not connected, the subscribe does
     * nothing and the flag stays set until a later get reply or a reset.
     */
    public void subscribeAwsMQTTShadowGet(AWSIotMqttSubscriptionStatusCallback awsIotMqttSubscriptionStatusCallback) {
        mIsNeedUnsubscribeTopic = true;
        awsMqttSubscribeToTopic(exportShadowTopicHeader() + "/get/accepted", AWSIotMqttQos.QOS0, mqttNewMessageCallback, awsIotMqttSubscriptionStatusCallback);
    }

    public void unsubscribeAwsMQTTShadowGet() {
        mIsNeedUnsubscribeTopic = false;
        awsMqttUnsubscribeTopic(exportShadowTopicHeader() + "/get/accepted");
    }
    //endregion MQTT function


    //region Get/Set function
    private final static String DEFAULT_PIN_CODE = "YVCNJG";
    /**
     * DEFAULT_PIN_CODE marks "no PIN set" for isSetPin; mPinCode is what incoming shadows are
     * checked against.
     */
    private String mPinCode = DEFAULT_PIN_CODE;
    /**
     * Pending PIN from setNewPin, committed on ACK PIN or when a shadow's decoded PIN matches it,
     * and set to null after a commit or a NAK PIN.
     */
    private String mNewPinCode = DEFAULT_PIN_CODE;


    public boolean isFactoryDefaultStatus() {
        return mIsFactoryDefaultStatus;
    }

    public int getUartVersion() {
        return mUartVersion;
    }

    /**
     * Renames every topic at once; subscriptions made under the old name remain active.
     */
    public void setAwsThingName(@NonNull String newTopicName) {
        mAwsThingName = newTopicName;
    }

    public @NonNull String getAwsEndpointStr() {
        return mAwsEndpointStr;
    }

    /**
     * Returns 3 while connected or waiting on a wrong PIN (1002, 1003), and -1 in every other
     * status.
     */
    @Override
    public int getMode() {
        int result = -1;

        if (mConnectionStatus == 1002 || mConnectionStatus == 1003) {
            result = 3;
        }

        return result;
    }

    public @Nullable AwsShadowResponse getAwsShadowResponse() {
        return awsShadowResponse;
    }

    /**
     * Reads the same one-shot flag that controls the get/accepted unsubscribe.
     */
    public boolean getIsMainPageSyncDeviceInfoStatus() {
        return mIsNeedUnsubscribeTopic;
    }

    public void setIsMainPageSyncDeviceInfoStatus(boolean isMainPageSyncDeviceInfoStatus) {
        mIsNeedUnsubscribeTopic = isMainPageSyncDeviceInfoStatus;
    }


    /**
     * Unboxes mModuleFwVersionCode, so call it only after a firmware check has parsed the version.
     */
    public double getModuleFwVersion() {
        return mModuleFwVersionCode;
    }

    @Override
    public int getStatus() {
        return mConnectionStatus;
    }

    @Override
    public int getActionResult() {
        return mActionResult;
    }
    //endregion Get/Set function


    //region Uart command private function
    private void checkPin() {
        // Acts only in status 1002 or 1003 and with a cached shadow. A match with mPinCode
        // verifies; a match with the pending PIN commits it and posts code 1; otherwise the
        // connection becomes unverified with status 1003 and code 0 is posted.
        if (mConnectionStatus != 1003 && mConnectionStatus != 1002) {
            Debug.logMessage("Invalid mConnectionStatus. mConnectionStatus = " + mConnectionStatus);
            return;
        }

        if (awsShadowResponse == null) {
            Debug.logMessage("awsShadowResponse = null");
            return;
        }

        if (mPinCode.equals(awsShadowResponse.getStateReported().decodePin) == true) {
            mIsVerified = true;
            updateConnectionStatus(1002, null);
        } else if (mNewPinCode != null && mNewPinCode.equals(awsShadowResponse.getStateReported().decodePin)) {
            mPinCode = mNewPinCode;
            mNewPinCode = null;
            mIsVerified = true;
            updateConnectionStatus(1002, null);
            EventBus.getDefault().post((new PtUartResponseEvent(m_strUID, 1, "", false)));
        } else {
            mIsVerified = false;
            // Status 1003 always passes updateConnectionStatus's change filter, so every failed
            // check posts a connection event again.
            updateConnectionStatus(1003, null);
            EventBus.getDefault().post( (new PtUartResponseEvent(m_strUID, 0, "",false) ) );
        }
    }

    /**
     * cmdStr must be JSON whose "DATA" value, an object or a JSON string, holds "PKCMD". Example:
     * {"DATA":{"PKCMD":"RS\r\n"}} gives "RS", published as "c=RS" on the Rx topic. Status reads
     * are answered from the shadow through readDeviceInfo instead of being published.
     */
    private String sendCmd(String cmdStr, boolean isAwsMQTT) {
        String result = null;

        try {
            JSONObject jsonObject = new JSONObject(cmdStr);
            JSONObject dataJsonObject = new JSONObject(jsonObject.get("DATA").toString());
            // The extracted command text is also the return value, so callers get back what was
            // sent, not a device reply.
            result = dataJsonObject.get("PKCMD").toString().replace("\r\n", "");

            if (result.contains("RS")) {
                awsMqttPublishString("c=" + result, exportWbt01Rx(), AWSIotMqttQos.QOS0);
            } else if (result.contains("READ STATUS") || result.contains("READ LIGHT STATUS") || result.contains("READ DEVINFO")) {
                readDeviceInfo();
            } else {
                awsMqttPublishString("c=" + result, exportWbt01Rx(), AWSIotMqttQos.QOS0);
            }
        } catch (Exception e) {
            Debug.needTodoWith("WBT01 support, cmd = " + cmdStr);
            Debug.logError(e.toString());
        }

        return result;
    }

    private void sendCmdAsync(String cmdStr) {
        sendCmd(cmdStr, true);
    }

    /**
     * Returns the command text sent, or null; replies arrive later through the MQTT callback.
     */
    private String sendCmdSync(String cmdStr) {
        return sendCmd(cmdStr, false);
    }
    //endregion Uart command private function

    //region Uart parse private function
    private String receivedAllPageB100CharacteristicValue;

    /**
     * Pages look like "ACK SCAN:N=<pages>;P=<page>;<entries>". Page 1 replaces the buffer, later
     * pages append, and the page where P equals N posts the parsed list. Example with N=2: page 1
     * is stored, page 2 is appended and posted.
     */
    private void onReceivedAwsWifiListData(@NonNull String strData) {
        boolean isResponseWifiListNow = false;

        String resultDataStr = strData.replace("ACK SCAN:", "");
        String nData = CharEditor.getTagValueStr(resultDataStr, "N");
        String pData = CharEditor.getTagValueStr(resultDataStr, "P");

        if (nData == null || pData == null) {
            Debug.logError("Invalid dataStr = " + resultDataStr);
            return;
        }

        try {
            int nInt = Integer.parseInt(nData);
            int pInt = Integer.parseInt(pData);

            // The header is rebuilt from the parsed numbers, so it is removed only when written
            // without leading zeros; "N=02;" is left in the data.
            resultDataStr = resultDataStr.replace("N=" + nInt + ";" + "P=" + pInt + ";" , "");

            if (pInt == 1) {
                receivedAllPageB100CharacteristicValue = resultDataStr;
            } else {
                receivedAllPageB100CharacteristicValue += resultDataStr;
            }

            if (nInt == pInt) {
                isResponseWifiListNow = true;
            }
        } catch (NumberFormatException e) {
            Debug.logError("AWS_WIFI_LIST_PARSE_ERR = " + resultDataStr);
        }

        if (isResponseWifiListNow) {
            EventBus.getDefault().post(new PtWifiRefreshEvent(CharB100Editor.exportToWifiList(receivedAllPageB100CharacteristicValue)));
        }
    }
    //endregion Uart parse private function


    @Nullable
    private Boolean isOperation = null;
    /**
     * Position overrides in the 0..127 range written into status bytes 3 and 6 while isOperation
     * is true; null means the shadow's own values are used.
     */
    private @Nullable Integer mGate0Position = null;
    private @Nullable Integer mGate1Position = null;
    /**
     * If gate 0's reported position is 95 or more, for example byte "E4" (0xE4 & 0x7F = 100), both
     * overrides become 94 and the gate is marked as operating. Malformed status strings are
     * ignored.
     */
    private void simulateGatePositionViaAckCloseGateCmd() {
        if (awsShadowResponse == null) {
            return;
        }

        try {
            int gate_0_position = Integer.parseInt(awsShadowResponse.getStateReported().getDevStatus().split(",")[3], 16) & 0x007F;
            if (gate_0_position >= 95) {
                mGate0Position = mGate1Position = 94;
                isOperation = true;
                // Called for its side effect: it writes the overridden bytes back into the cached
                // shadow; the returned string is not needed here.
                exportMergedDevStatus();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Mirror of the close case: a reported position of 5 or less, for example byte "80" (0x80 &
     * 0x7F = 0), sets both overrides to 6 and marks the gate as operating.
     */
    private void simulateGatePositionViaAckOpenGateCmd() {
        if (awsShadowResponse == null) {
            return;
        }

        try {
            int gate_0_position = Integer.parseInt(awsShadowResponse.getStateReported().getDevStatus().split(",")[3], 16) & 0x007F;
            if (gate_0_position <= 5) {
                mGate0Position = mGate1Position = 6;
                isOperation = true;
                exportMergedDevStatus();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the cached DEV STATUS with the position overrides merged in, or an empty string when
     * no shadow is cached. The merge is written back into the shadow, so it stays until a new
     * shadow replaces it.
     */
    private String exportMergedDevStatus() {
        String devStatusString = "";

        if (awsShadowResponse == null) {
            return devStatusString;
        }

        devStatusString = awsShadowResponse.getStateReported().getDevStatus();

        String[] devStatusStrArray = devStatusString.split(",");

        if (isOperation == null) {
            // Derived only when unset: byte "4A" gives 0x4A & 0x40 = 0x40, so operating. Incoming
            // shadow messages and the open and close simulations reset or set it.
            isOperation = (Integer.parseInt(devStatusStrArray[2], 16) & 0x40) != 0;
        }

        if (mGate0Position != null && mGate1Position != null && isOperation == true) {
            try {
                // Keeps bit 7 of each gate byte and replaces the low bits with the override: byte
                // "85" with override 94 gives 0x80 | 0x5E = 0xDE, written as "DE".
                int gate_0_position = Integer.parseInt(devStatusStrArray[3], 16) & 0x0080;
                int gate_1_position = Integer.parseInt(devStatusStrArray[6], 16) & 0x0080;

                devStatusStrArray[3] = String.format("%02X", gate_0_position | mGate0Position);
                devStatusStrArray[6] = String.format("%02X", gate_1_position | mGate1Position);

                StringBuilder tempBuilder = new StringBuilder();

                for (String chunk : devStatusStrArray) {
                    if (tempBuilder.length() > 0) {
                        tempBuilder.append(",");
                    }

                    tempBuilder.append(chunk);
                }

                // Written back into the cached shadow, so later replays and reads see the merged
                // bytes.
                awsShadowResponse.getStateReported().devStatus = tempBuilder.toString();

                if (isOperation == false) {
                    mGate0Position = null;
                    mGate1Position = null;
                }
            } catch (Exception e) {
                Debug.logError(e.toString());
            }
        }

        return awsShadowResponse.getStateReported().getDevStatus();
    }

    /**
     * Time of the last ACK RS replay; used by the 300 ms throttle in onAwsShadowUpdate.
     */
    @Nullable
    private Date latestResponseGateStatusDate = null;
    @Nullable
    private Date latestGetShadowDate = null;

    //region module VersionCode
    private @Nullable Double exportModuleFwVersionCode() {
        // Parses the version as a double, for example "0.62" gives 0.62. A string such as "1.2.3"
        // makes parseDouble throw, and the exception reaches the caller.
        String moduleFwVersionStr = getFwVersion();
        if (moduleFwVersionStr == null) {
            return null;
        }

        mModuleFwVersionCode = Double.parseDouble(moduleFwVersionStr);
        return mModuleFwVersionCode;
    }

    /**
     * Stores the firmware URL first, then sets mIsModuleFwNeededUpgrade to false when the response
     * lacks a version or URL, or when no local version is known. Otherwise it compares the local
     * version with the one from the table.
     */
    private void onCheckModuleFwInBackground(@NonNull ResponseOtaTutk responseOtaTutk, int checkNumber) {
        String version = responseOtaTutk.getVersion();
        mLatestFirmwareURL = responseOtaTutk.getFwUrl();

        Debug.logVerbose("WBTConnection__模組版本更新檢查結果__1");

        if (version == null || mLatestFirmwareURL == null) {
            mIsModuleFwNeededUpgrade = false;
            return;
        }

        Double moduleFwVersionCode = exportModuleFwVersionCode();
        if (moduleFwVersionCode == null) {
            mIsModuleFwNeededUpgrade = false;
            Debug.logVerbose("WBTConnection__模組版本更新檢查結果__2");
            return;
        }

        // The 0.5 floor applies only to check type 4; the type-3 check skips it.
        if (moduleFwVersionCode < 0.5 && checkNumber == 4) {
            Debug.logVerbose("WBTConnection__模組版本更新檢查__7 目前版號0.5以下 不支援OTA");
            mIsModuleFwNeededUpgrade = false;
            Debug.logError("Cannot support WBT Module Upgrade, currentFwVer = " + moduleFwVersionCode.toString());
            return;
        }

        double tableModuleFwVersionCode = responseOtaTutk.exportWBTVersionCode();
        Debug.logVerbose("WBTConnection__模組版本更新檢查結果__3(目前小板版號) = " + moduleFwVersionCode);
        Debug.logVerbose("WBTConnection__模組版本更新檢查結果__4(最新小板版號) = " + tableModuleFwVersionCode);

        // Upgrade is flagged only when the table is strictly newer: table 0.7 against current 0.6
        // sets it, while equal versions do not.
        if (tableModuleFwVersionCode <= moduleFwVersionCode) {
            Debug.logVerbose("WBTConnection__韌體更新檢查結果__5 不須更新模組版本");
        } else { // 韌體需更新
            mIsModuleFwNeededUpgrade = true;
            Debug.logVerbose("WBTConnection__韌體更新檢查__6 需要更新模組版本");
        }
    }
    //endregion module VersionCode

    //region override Connection function
    @Override
    public synchronized void startSess() {
        // A device the shadow already reported offline goes straight to 1008. Otherwise the
        // session sets status 1001, makes sure an endpoint exists (starting certificate init if
        // needed), then subscribes, reconnects or waits, depending on the MQTT status.
        Debug.logSimple(m_strUID);
        Debug.logVerbose("AWS相關__WBT__startSess()");

        // 檢查雲端是否在線
        if (mIsDeviceOnlineByShadow != null && mIsDeviceOnlineByShadow == false) {
            // Assigned directly, so no connection event is posted and the cached shadow is not
            // cleared.
            mConnectionStatus = 1008;
            return;
        }

        updateConnectionStatus(1001, null);

        // 連線成功取得PIN後，自動送取裝置資訊
        if (mConnectionStatus == 1002 && awsShadowResponse != null) {
            readDeviceInfo();
        }

        // Looked up separately from iotEndpoint; the reconnect branch below checks and drives this
        // registry instance.
        AWSIotEndpoint selectEndpoint = AWSIotEndpoint.getEndpoint(mAwsEndpointStr);

        if (selectEndpoint == null) {
            Debug.logVerbose("AWS相關__WBT__startSess()__selectEndpoint = null");
            // Starts certificate loading and returns. When setup finishes, the callback adopts the
            // endpoint, but subscribing needs another startSess.
            AWSIotEndpoint.initWithLocalCertificate(mBasicApplication.getContext(), new String[]{mAwsEndpointStr}, DEFAULT_AWS_REGION_STR, false, mBasicApplication.getContext().getFilesDir().getPath(), mSharedPreferencesDatabase.loadAWSClientId());
            return;
        }

        if (iotEndpoint == null) {
            return;
        }

        Debug.logVerbose("AWS相關__WBT__startSess()__" + "MQTT狀態 = " + iotEndpoint.getStatus());

        switch (iotEndpoint.getStatus()) {
            case Connected:
                // Subscribing to get/accepted also triggers the first shadow read; the position
                // topic needs its own subscribe call.
                awsMqttSubscribeToThings();
                return;
            case ConnectionLost:
                // Reconnects only when the registry's endpoint is not already connected or on its
                // way there, so repeated calls do not stack connection attempts.
                if (selectEndpoint.getStatus() != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected && selectEndpoint.getStatus() != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting && selectEndpoint.getStatus() != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting) {
                    selectEndpoint.getMqttManager().resetReconnect();
                    selectEndpoint.connect2();
                }
                return;
            case Connecting:
            case Reconnecting:
                // Statuses not listed fall out of the switch without any action.
                updateConnectionStatus(1001, null);
                return;
        }
    }

    @Override
    public void verifyConnection() {
        super.verifyConnection();
        // The PIN check runs on the cached shadow, with no new shadow read.
        checkPin();
    }

    @Override
    public synchronized void stopSess() {
        Debug.logSimple(m_strUID);

        // Already disconnected: repeated stops do nothing, subscriptions included.
        if (mConnectionStatus == 1005) {
            return;
        }

        // Only active statuses move to 1005, which posts PtDisconnectEvent and drops the cached
        // shadow; statuses such as 1004 or 1008 are left as they are, but the topics are still
        // unsubscribed.
        if (mConnectionStatus == 1001 || mConnectionStatus == 1002 || mConnectionStatus == 1003) {
            updateConnectionStatus(1005, null);
        }

        awsMqttUnsubscribeThings();
        awsMqttUnsubscribeGatePosition();

        Debug.logVerbose("AWS相關__WBT__斷開連線__終止所有訂閱");
    }

    @Override
    public void resetStatus() {
        super.resetStatus();
        // Assigned directly, so no connection event is posted; the PIN values are kept.
        mConnectionStatus = 1000;
        mIsVerified = false;
    }


    @Override
    public boolean startUpgradeModuleFirmware() {
        // Returns true and clears the upgrade flag even when awsMqttPublishString dropped the
        // message because the endpoint was not connected.
        awsMqttPublishString("ota:" + mLatestFirmwareURL, exportWbt01Rx(), AWSIotMqttQos.QOS0);
        mIsModuleFwNeededUpgrade = false;
        return true;
    }

    public boolean startUpgradeGateFirmware(String pid) {
        // Sends "mcu:" with the product id on the Rx topic, with the same unconditional true and
        // flag reset as the module upgrade.
        awsMqttPublishString("mcu:" + pid, exportWbt01Rx(), AWSIotMqttQos.QOS0);
        mIsGateFwNeededUpgrade = false;
        return true;
    }

    @Override
    public boolean otaModuleFwUpgradeChecker() {
        // basic connection check
        if (super.otaModuleFwUpgradeChecker() == false) {
            return false;
        }

        // The return value says only whether the check was queued. The response is processed on a
        // new thread, then PtDevInfoUpdateEvent code 2 tells listeners to read the upgrade flag
        // again.
        return BackendRestCmdModel.enqueueCmdCheckFirmware(mBackendDatabase, this, 4, event -> {

            Response response = event.getResponse();

            if (HttpURLConnectionModel.checkHttpCmdResponse(event) == false) {
                return;
            }

            if (response != null && response.body() instanceof ResponseOtaTutk) {
                new Thread(() -> {
                    onCheckModuleFwInBackground((ResponseOtaTutk) response.body(), 4);
                    EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
                }).start();
            } else {
                Debug.invalidPrecondition();
            }
        });
    }

    public boolean otaChowboxModuleFwUpgradeChecker(String pid) {
        Debug.logVerbose("WBTConnection__ChowBox__韌體更新檢查__1");
        // basic connection check
        if (super.otaModuleFwUpgradeChecker() == false) {
            return false;
        }
        // Same flow as otaModuleFwUpgradeChecker but with check type 3 and the product id. A
        // failed request with backend error -1105 posts PtFirmwareGetErrEvent carrying the HTTP
        // message, or an empty string if it has none.
        return BackendRestCmdModel.enqueueCmdCheckFirmware(mBackendDatabase, this, 3, event -> {

            Response response = event.getResponse();

            if (HttpURLConnectionModel.checkHttpCmdResponse(event) == false) {
                Debug.logVerbose("WBTConnection__ChowBox__韌體更新檢查__2 = " + (response != null ? String.valueOf(response.code()) : "null"));
                Debug.logVerbose("WBTConnection__ChowBox__韌體更新檢查__2 = " + event.getResponse());
                if (event.getErrorResponseBody() != null && event.getErrorResponseBody().getErrorCode() == -1105) {
                    Debug.logVerbose("WBTConnection__ChowBox__韌體更新檢查__2 = " + event.getErrorResponseBody());
                    Debug.logError("CheckFirmware, ErrorCode = " + event.getErrorResponseBody().getErrorCode() + ", errMsg = " + event.getResponse().message() + ", Device product = " + pid);
                    String errMsg = event.getResponse().message() == null ? "" : event.getResponse().message();
                    EventBus.getDefault().post(new PtFirmwareGetErrEvent(event.getErrorResponseBody().getErrorCode(), errMsg));
                }

                return;
            }

            if (response != null && response.body() instanceof ResponseOtaTutk) {
                new Thread(() -> {
                    onCheckModuleFwInBackground((ResponseOtaTutk) response.body(), 3);
                    Debug.logVerbose("WBTConnection__ChowBox__韌體更新檢查__4");
                    EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
                }).start();
            } else {
                Debug.invalidPrecondition();
                Debug.logVerbose("WBTConnection__ChowBox__韌體更新檢查__3");
            }
        }, pid);
    }
    //endregion override Connection function


    //region override INetConnection function
    @Override
    public void listWifiAp() {
        // The device answers on the Tx topic with ACK SCAN pages.
        awsMqttPublishString("scan", exportWbt01Rx(), AWSIotMqttQos.QOS0);
    }

    @Override
    public void updateConnectionStatus(int connectStatus, @Nullable String errorMessage) {
        // Two null messages count as the same; a non-null old message is compared with equals.
        boolean isSameOldErrorMessage = (mConnectionMsg == null && errorMessage == null) || (mConnectionMsg != null && mConnectionMsg.equals(errorMessage));

        // Statuses 999, 1003, 1007 and 1008 are always processed; any other status goes through
        // only when the status or the message changes. Calling with 1002 and null twice does
        // nothing the second time.
        if (
                connectStatus == 999 ||
                        connectStatus == 1003 ||
                        connectStatus == 1007 ||
                        connectStatus == 1008 ||
                        mConnectionStatus != connectStatus ||
                        !isSameOldErrorMessage
                ) {

            mPreviousConnectionStatus = mConnectionStatus;
            mConnectionStatus = connectStatus;
            mConnectionMsg = errorMessage;
            // The action result mirrors the latest status.
            mActionResult = connectStatus;
            boolean isNeedClearLastAwsShadow = false;

            String statusStr;

            switch (connectStatus) {
                case 1004:
                    statusStr = "Fail";
                    isNeedClearLastAwsShadow = true;
                    break;
                case 1002:
                    statusStr = "Connected";
                    break;
                case 1000:
                    statusStr = "Init";
                    break;
                case 1001:
                    statusStr = "Connecting";
                    break;
                case 1003:
                    statusStr = "Wrong Password";
                    break;
                case 1006:
                    statusStr = "Stop";
                    isNeedClearLastAwsShadow = true;
                    break;
                case 1005:
                    statusStr = "Disconnected";
                    isNeedClearLastAwsShadow = true;
                    EventBus.getDefault().post(new PtDisconnectEvent(m_strUID, 2, 1005));
                    break;
                case 1008: // 設備不在線
                    statusStr = "Device Offline";
                    isNeedClearLastAwsShadow = true;
                    break;
                default:
                    statusStr = "";
            }

            // Statuses 1004, 1005, 1006 and 1008 mean the device data can no longer be trusted, so
            // the cached shadow and gate positions are dropped.
            if (isNeedClearLastAwsShadow) {
                awsShadowResponse = null;
                mGate0Position = null;
                mGate1Position = null;
            }

            // Offline is reported as error code "-90" with no description; other statuses use
            // their number as the code and "label, message" as the description, for example
            // "Connected, null".
            if (connectStatus == 1008) {
                // 雲端設備不在線
                logConnectDev(-90);
                setErrorCode("-90");
            } else {
                setErrorCode("" + connectStatus);
                setErrorDescription(statusStr + ", " + mConnectionMsg);

                if (mConnectionMsg != null) {
                    Debug.logError(m_strUID + ", " + statusStr + ", " + mConnectionMsg);
                } else {
                    Debug.logSimple(m_strUID + ", " + statusStr);
                }
            }

            EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2));
        }
    }

    @Override
    public void setWifi(@Nullable IWifiAp iWifiAP) {
        if (!(iWifiAP instanceof PkBluetoothWifiAp)) {
            Debug.logError("Invalid wifiAP");
            return;
        }

        // Builds "wifi:I=<ssid>;M=<mode>;S=<security>;E=<encryption>;K=<password>" from the access
        // point's fields; an ACK WIFI reply then moves the status to 1008.
        String cmdString = String.format("I=%s;M=%s;S=%s;E=%s;K=%s", iWifiAP.getSsid(), ((PkBluetoothWifiAp)iWifiAP).getOperationMode(), ((PkBluetoothWifiAp)iWifiAP).getSecurityType(), ((PkBluetoothWifiAp)iWifiAP).getEncryptionType(), iWifiAP.getPassword());
        awsMqttPublishString("wifi:" + cmdString, exportWbt01Rx(), AWSIotMqttQos.QOS0);
    }
    //endregion override INetConnection function


    //region override IGateConnection function
    @Override
    public boolean isSetPin() {
        // True once any PIN other than the default is stored, whether or not it has been verified.
        return !mPinCode.equals(DEFAULT_PIN_CODE);
    }

    @Override
    public void setPinCode(byte[] pinCode) {
        // Null or empty resets to the default PIN and clears verification.
        if (pinCode == null || pinCode.length == 0) {
            mPinCode = DEFAULT_PIN_CODE;
            mIsVerified = false;
            return;
        }

        // Lengths other than 6 are ignored; a 6-byte PIN is decoded with the platform charset and
        // leaves the verified flag unchanged.
        if (pinCode.length != 6) {
            return;
        }

        mPinCode = new String(pinCode);
    }

    @Override
    public String getPinCode() {
        return mPinCode;
    }

    @Override
    public void setNewPin(String pinCode) {
        // The PIN stays pending until ACK PIN or a matching shadow commits it; NAK PIN discards
        // it.
        mNewPinCode = pinCode;
        awsMqttPublishString("pin=" + pinCode, exportWbt01Rx(), AWSIotMqttQos.QOS0);
    }
    //endregion override IGateConnection function

    //region override PKConnection function
    @Override
    public void readDeviceInfo() {
        // Asks for the full shadow by publishing "{}" to the get topic; the answer arrives on
        // get/accepted. It checks only that the endpoint is initialised, not that it is Connected.
        latestGetShadowDate = new Date();

        if (iotEndpoint == null || !iotEndpoint.isInitFinished()) {
            Debug.logError("Invalid iotEndpoint");
            return;
        }

        try {
            // While the device is marked offline, it restarts the session instead of publishing.
            if (mConnectionStatus == 1008) {
                restartSess();
                Debug.logVerbose("AWS相關__WBT__發命令__讀取設備資訊__重新連線 = " + mConnectionStatus);
                return;
            }

            iotEndpoint.getMqttManager().publishString("{}", exportShadowTopicHeader() + "/get", AWSIotMqttQos.QOS0);
            Debug.logVerbose("AWS相關__WBT__發命令__讀取設備資訊 = " + m_strUID);
        } catch (AmazonClientException e) {
            Debug.logVerbose("AWS相關__WBT__發命令__讀取設備資訊__失敗 = " + e.getMessage());
        }
    }

    /**
     * @param isManual true to unsubscribe from the shadow get topic once its response has arrived
     */
    public void readDeviceInfo(boolean isManual) {
        // Unlike the overload without arguments, it does not restart an offline session, and
        // publish failures are dropped without a log.
        latestGetShadowDate = new Date();

        if (iotEndpoint == null || !iotEndpoint.isInitFinished()) {
            Debug.logError("Invalid iotEndpoint");
            return;
        }

        mIsNeedUnsubscribeTopic = isManual;
        try {
            iotEndpoint.getMqttManager().publishString("{}", exportShadowTopicHeader() + "/get", AWSIotMqttQos.QOS0);
            Debug.logVerbose("AWS相關__WBT__發命令__讀取設備資訊 = " + m_strUID);
        } catch (AmazonClientException e) {
        }
    }

    public void readBoardInfo() {
        String fwVersion = getFwVersion();
        // Runs only when no firmware version is known yet; the PkDevInfoV1 command then goes
        // through sendCmd's routing.
        if (fwVersion == null) {
            PkDevInfoV1 pkDevInfoV1 = new PkDevInfoV1();

            sendCmdAsync(pkDevInfoV1.toJSONStr());
        }
    }

    @Override
    public String sendUartCmdSync(IpkCmd cmd) {
        // Returns the command text sent, not the device's reply.
        return sendCmdSync(cmd.toJSONStr());
    }

    @Override
    public void sendUartCmdAsync(IpkCmd cmd) {
        sendCmdAsync(cmd.toJSONStr());
    }
    //endregion override PKConnection function

    @Override
    public void restartSess() {
        // Without an endpoint, it only starts certificate init and does not restart the session.
        AWSIotEndpoint selectEndpoint = AWSIotEndpoint.getEndpoint( mAwsEndpointStr);

        if (selectEndpoint == null) {
            Debug.logVerbose("AWS相關__WBT__初始化EndPoint = " + selectEndpoint);
            AWSIotEndpoint.initWithLocalCertificate(mBasicApplication.getContext(), new String[]{mAwsEndpointStr}, DEFAULT_AWS_REGION_STR, false, mBasicApplication.getContext().getFilesDir().getPath(), mSharedPreferencesDatabase.loadAWSClientId());
            return;
        }

        // Clears the offline mark so the restarted startSess cannot short-circuit to 1008.
        mIsDeviceOnlineByShadow = null;
        super.restartSess();
    }

    /**
     * Checks that the given endpoint finished init, then adopts the registry's endpoint for
     * mAwsEndpointStr, which may be a different instance. No subscription or status change happens
     * here.
     */
    private void onSetupEndpointCertificateSuccess(@NonNull AWSIotEndpoint endpoint) {
        if (!endpoint.isInitFinished()) {
            Debug.logVerbose("AWS相關__WBT_尚未初始化憑證 = " + m_strUID);
            Debug.invalidPrecondition();
            return;
        }

        if (mAwsEndpointStr != null) {
            iotEndpoint = AWSIotEndpoint.getEndpoint(mAwsEndpointStr);
        }
        Debug.logVerbose("AWS相關__WBT__初始化憑證成功");
    }
}
