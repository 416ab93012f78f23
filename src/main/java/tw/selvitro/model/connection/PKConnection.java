/*
 * Keeps the state of one device connection, keyed by a UID, in an abstract base that leaves
 * session start, session stop and status reporting to subclasses. Values learned from the device
 * (device info, firmware version, addresses, Wi-Fi values, error code and text) are set through
 * setters and read back through getters. The clear methods put back their placeholder defaults. A
 * device-info read goes out as a UART command, or is answered from the cache with an EventBus
 * event. An online check runs as a TutkConnectionOnlineCheck action on a queue shared by every
 * instance, and its result or timeout becomes updateConnectionStatus calls, with a bounded number
 * of retries.
 */
package tw.selvitro.model.connection;

import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tutk.IOTC.IOTCAPIs;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.command.PkUartV1;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.product.IProduct;
import tw.lanmeto.action.ActionWithStartCallback;
import tw.lanmeto.action.IndependentActionQueue;
import tw.lanmeto.action.callback.IActionFinishedWithCustomResponseCallback;
import tw.lanmeto.action.callback.IActionStartCallback;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

public abstract class PKConnection implements IConnection {

    /**
     * The value is in seconds, so 600 gives the ten minutes in the trailing note.
     */
    public static final int UPGRADE_GATE_FW_TIMEOUT_SEC = 600; // 10min
    /**
     * The "?" placeholder is both the initial value of mSessions and the value clearSessions
     * restores.
     */
    protected static final String DEFAULT_SESSIONS = "?";
    public static final String DEFAULT_NOTIFY_LOGIN = "?";
    private static final String LOGGING_INTERCEPTOR_TAG = "Connection";
    /**
     * Each online check gets this value in its ActionInfo. The action's own timeout (getMsTimeout)
     * and the IOTC_Check_Device_On_Line call both read it, so both wait 60000 ms, which is 60
     * seconds.
     */
    private static final int TUTK_ONLINE_CHECK_TIMEOUT_MS = 60000;
    static int mSessionCount;
    static int mThreadCount;
    /**
     * Because the queue is static, the online checks of all connection instances go through this
     * one queue. Its tag is also what getLoggingInterceptorTag returns.
     */
    private static final IndependentActionQueue actionQueue = new IndependentActionQueue(LOGGING_INTERCEPTOR_TAG, 6);
    protected final IBasicApplication mBasicApplication;
    /**
     * Each connection has one IOTCAPIs object. Every check start replaces its online-result
     * listener, so the latest check's action receives the result.
     */
    private final IOTCAPIs mIOTCAPIs = new IOTCAPIs();
    @NonNull
    protected final BackendDatabase mBackendDatabase;
    @NonNull
    protected final SharedPreferencesDatabase mSharedPreferencesDatabase;
    protected String m_strUID;
    protected String mUuidType = "";
    /**
     * getResponseAsync returns this value and resetAsyncResult sets it back to an empty string,
     * unlike mSyncResponse, which getResponse returns.
     */
    protected String mResponse = "";
    //同步指令結果
    protected String mSyncResponse = "";
    //動作結果
    protected int mActionResult = -1;
    /**
     * Starts at 1000, and resetStatus puts it back to 1000.
     */
    protected int mPreviousConnectionStatus = 1000;
    protected boolean mIsVerified = false;

    protected String mDeviceInfo = null;

    protected IUartListener mUartListener = null;
    protected String mFwVersion = null;
    protected boolean mIsModuleFwNeededUpgrade = false;
    protected boolean mIsGateFwNeededUpgrade = false;
    protected boolean mIsChowBoxTypeDevice = false;
    /**
     * Marked nullable even though it starts as an empty string, because setIpAddress also accepts
     * null.
     */
    @Nullable
    protected String mIpAddress = "";
    protected String mMacAddress = "";
    @Nullable
    protected String mSessions = DEFAULT_SESSIONS;
    @Nullable
    protected String mNotifyLogin = DEFAULT_NOTIFY_LOGIN;
    protected String mBackendLogResponseCode = "?";
    protected String mWifiSignal = "?";
    protected String mWifiSsid = "?";
    protected String mP2pErrorCode = "?";
    protected String mP2pErrorDescription = "?";
    @Nullable
    private Date mLatestVerifyConnectionDate;
    /**
     * Non-null only while an online check is queued or running. startTutkConnectionOnlineCheck
     * uses it as a guard, and the check's onFinished callback clears it.
     */
    protected TutkConnectionOnlineCheck mTutkConnectionOnlineCheck;

    public PKConnection(@NonNull IBasicApplication basicApplication, @NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String m_strUID) {
        mBasicApplication = basicApplication;
        mBackendDatabase = backendDatabase;
        mSharedPreferencesDatabase = sharedPreferencesDatabase;
        this.m_strUID = m_strUID;
    }
    
    public abstract void updateConnectionStatus(int previousStatus, String errorMessage);

    public void setBackendLogResponseCode(String backendLogResponseCode) {
        mBackendLogResponseCode = backendLogResponseCode;
    }

    @Override
    public boolean isVerified() {
        return mIsVerified;
    }

    @Override
    public void clearDeviceInfo() {
        mDeviceInfo = null;
    }

    @Override
    public void clearFwVersion() {
        mFwVersion = null;
    }

    @Override
    public void clearIsModuleFwNeededUpgrade() {
        mIsModuleFwNeededUpgrade = false;
    }

    @Override
    public void clearSessions() {
        mSessions = DEFAULT_SESSIONS;
    }

    public void clearWifiSsid() {
        mWifiSsid = "?";
    }

    @NonNull
    @Override
    public BackendDatabase getBackendDatabase() {
        return mBackendDatabase;
    }

    public String getBackendLogResponseCode() {
        return mBackendLogResponseCode;
    }

    @Override
    public String getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public String getDeviceMac() {
        // A null MAC is swapped for an empty string and stored, so this getter never returns null.
        // getMacAddress returns the raw field.
        if (mMacAddress == null) mMacAddress = "";
        return mMacAddress;
    }

    @Override
    public String getErrorCode() {
        return mP2pErrorCode;
    }

    @Override
    public String getErrorDescription() {
        return mP2pErrorDescription;
    }

    @Nullable
    @Override
    public String getFwVersion() {
        return mFwVersion;
    }

    @Nullable
    @Override
    public String getIpAddress() {
        return mIpAddress;
    }

    @Nullable
    @Override
    public Date getLatestVerifyConnectionDate() {
        return mLatestVerifyConnectionDate;
    }

    @Override
    public String getMacAddress() {
        return mMacAddress;
    }

    @Nullable
    @Override
    public String getNotifyLogin() {
        return mNotifyLogin;
    }

    @Override
    public int getPreviousStatus() {
        return mPreviousConnectionStatus;
    }

    @Override
    public String getResponse() {
        return mSyncResponse;
    }

    @Override
    public String getResponseAsync() {
        return mResponse;
    }

    @Nullable
    @Override
    public String getSessions() {
        return mSessions;
    }

    @NonNull
    @Override
    public SharedPreferencesDatabase getSharedPreferencesDatabase() {
        return mSharedPreferencesDatabase;
    }

    @Override
    public String getUID() {
        return m_strUID;
    }

    @Nullable
    @Override
    public IUartListener getUartListener() {
        return mUartListener;
    }

    @Override
    public String getUuidType() {
        return mUuidType;
    }

    @Override
    public String getWifiSignal() {
        return mWifiSignal;
    }

    @Override
    public String getWifiSsid() {
        return mWifiSsid;
    }

    @Override
    public boolean isChowBoxTypeDevice() {
        return mIsChowBoxTypeDevice;
    }

    @Override
    public boolean isModuleFwNeededUpgrade() {
        return mIsModuleFwNeededUpgrade;
    }

    @Override
    public void listWifiAp() {

    }

    /**
     * Turns an IOTC connect result into text and stores both: the code as a string through
     * setErrorCode and the text through setErrorDescription, then logs it at ASSERT, which setLog
     * writes as an error. For example, -90 gives code "-90" and the description "All Server
     * response can not find device [Device Offline].(-90)". A code with no case of its own falls
     * into the generic "Failed to connect device" text.
     */
    public void logConnectDev(int connectionResult) {
        String result;

        // connectionResult is an IOTC error code
        switch (connectionResult) {
            case -1:
                result = String.format("Server not response when connecting.(%d)", connectionResult);
                break;

            case -2:
                result = String.format("Can't resolved server's Domain name when connecting.(%d)", connectionResult);
                break;

            case -16:
                result = String.format("Can't Get local IP when connecting.(%d)", connectionResult);
                break;

            case -90:
                result = String.format("All Server response can not find device [Device Offline].(%d)", connectionResult);
                break;

            case -24:
                result = String.format("The device is not on listening when connecting.(%d)", connectionResult);
                break;

            case -10:
                result = String.format("UID is not registered when connecting.(%d)", connectionResult);
                break;

            case -48:
                result = String.format("The device exceed the max session when connecting.(%d)", connectionResult);
                break;

            case -18:
                result = String.format("Exceed the max session number when connecting.(%d)", connectionResult);
                break;

            case -13:
                result = String.format("Timeout when connecting.(%d)", connectionResult);
                break;

            case -20:
                result = String.format("IOTC_Connect_ByXX() is calling when connecting.(%d)", connectionResult);
                break;

            case -19:
                result = String.format("Device is NOT online when connecting.(%d)", connectionResult);
                break;

            case -12:
                // Unlike the other cases, -12 also runs the application's IOTC initialization
                // again and calls startSess before recording. Its message has no code appended.
                mBasicApplication.initIOTCRDT();
                startSess();
                result = String.format("Don't call IOTC_Initialize() when searching.");
                break;

            case -15:
                result = String.format("Wrong UID when connecting.(%d)", connectionResult);
                break;

            default:
                result = String.format("Failed to connect device when connecting.(%d)", connectionResult);
                break;
        }

        setErrorCode(connectionResult + "");
        setErrorDescription(result);
        setLog(Log.ASSERT, result);
    }

    /**
     * Counts retries down one per timeout. For example, a call with 2 while the main activity is
     * in the foreground starts a new check with 1, that check's timeout starts one with 0, and the
     * next timeout sets status 1008. If the main activity is not in the foreground, status 1008 is
     * set at once, whatever count is left.
     */
    public void onTutkConnectionOnlineCheckTimeout(int timeRetryCount) {
        if (timeRetryCount <= 0 || !mBasicApplication.isForegroundMainActivity()) {
            Debug.logError("Online check timeout, uid = " + m_strUID);
            updateConnectionStatus(1008, null);
        } else {
            Debug.logMessage("Online check timeout, uid = " + m_strUID + ", remainingRetryCount = " + timeRetryCount);

            if (getStatus() != 1002 && getStatus() != 1001) {
                startTutkConnectionOnlineCheck(timeRetryCount - 1);
            }
        }
    }

    @Override
    public boolean otaModuleFwUpgradeChecker() {
        if (getFwVersion() == null) {
            readFwVersion();
            return false;
        } else {
            mIsModuleFwNeededUpgrade = false;
            return true;
        }
    }

    @Override
    public void readDeviceInfo() {
        // Cached device info short-circuits the read: instead of a new UART command, a
        // PtUartResponseEvent naming "READ DEVINFO" is posted with the cached data left in place.
        if (mDeviceInfo != null) {
            EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2,
                    "READ DEVINFO", false));
            return;
        }
        // With no cache and isSetPin() false, nothing is sent and no event is posted.
        if (isSetPin()) {
            sendUartCmdAsync(new PkUartV1(mSharedPreferencesDatabase, "READ DEVINFO"));
        }
    }

    @Override
    public void readFwVersion() {
        // Firmware version is requested through the device-info read, so cached device info makes
        // this post the cached event and send no command.
        readDeviceInfo();
    }

    @CallSuper
    @Override
    public synchronized void releaseSess() {
        mIsVerified = false;

        stopSess();
    }

    @Override
    public void resetAsyncResult() {
        mResponse = "";
    }

    @CallSuper
    @Override
    public void resetStatus() {
        mPreviousConnectionStatus = 1000;
    }

    @Override
    public void restartSess() {
        Debug.logSimple("restartSess -> " + m_strUID);
        stopSess();

        Debug.logSimple("restartSess -> " + m_strUID + " startSess");
        startSess();
    }

    @Override
    public void setDeviceInfo(String deviceInfo) {
        mDeviceInfo = deviceInfo;
        // The update event is posted on every call, even when the new value equals the old one or
        // is null.
        EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 0));
    }

    @Override
    public void setErrorCode(String code) {
        mP2pErrorCode = code;
    }

    @Override
    public void setErrorDescription(String description) {
        mP2pErrorDescription = description;
    }

    @Override
    public void setIpAddress(@Nullable String ipAddress) {
        mIpAddress = ipAddress;
    }

    public void setIsChowBoxTypeDevice(boolean isChowBoxTypeDevice) {
        mIsChowBoxTypeDevice = isChowBoxTypeDevice;
    }

    /**
     * Prefixes the message with the UID and picks a Debug method by Android log level. ERROR and
     * ASSERT both go to logErrorAt. A level outside the six listed writes nothing.
     */
    public void setLog(int level, String log) {
        String nLog = m_strUID + " " + log;
        switch (level) {
            case Log.VERBOSE:
                Debug.logVerboseAt(nLog, 1);
                break;

            case Log.DEBUG:
                Debug.writeLog(nLog, 1);
                break;

            case Log.INFO:
                Debug.writeDebug(nLog);
                break;

            case Log.WARN:
                Debug.logMessageAt(nLog, 1);
                break;

            case Log.ERROR:
                Debug.logErrorAt(nLog, 1);
                break;

            case Log.ASSERT:
                Debug.logErrorAt(nLog, 1);
                break;
        }
    }

    @Override
    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    @Override
    public void setNotifyLogin(@Nullable String messages) {
        mNotifyLogin = messages;
    }

    @Override
    public void setSessions(@Nullable String sessions) {
        mSessions = sessions;
    }

    @Override
    public void setUartListener(IUartListener iUartListener) {
        mUartListener = iUartListener;
    }

    @Override
    public void setWifiSignal(String signal) {
        mWifiSignal = signal;
    }

    @Override
    public void setWifiSsid(String wifiSsid) {
        mWifiSsid = wifiSsid;
    }

    @Override
    public synchronized void startSess() {

    }

    /**
     * The order of checks matters. An already pending check makes this return without doing
     * anything, and so does a new retry count. With the application offline, status 1008 is set
     * and nothing is queued. Otherwise a check for this UID with a 60-second timeout and no start
     * callback is queued. timeRetryCount is captured by the callback and passed on when a timeout
     * needs a retry.
     */
    public void startTutkConnectionOnlineCheck(int timeRetryCount) {
        if (mTutkConnectionOnlineCheck != null) return;

        if(!mBasicApplication.isOnline()) {
            updateConnectionStatus(1008, null);
            return;
        }

        mTutkConnectionOnlineCheck = new TutkConnectionOnlineCheck(mBasicApplication, mIOTCAPIs,
                new TutkConnectionOnlineCheck.ActionInfo(TUTK_ONLINE_CHECK_TIMEOUT_MS, getUID()),
                null, new IActionFinishedWithCustomResponseCallback<TutkConnectionOnlineCheck.ActionInfo, TutkConnectionOnlineCheck.ActionResponse>() {
            @Override
            public void onFailure(@NonNull IActionInfo<TutkConnectionOnlineCheck.ActionInfo> iActionInfo, @NonNull Throwable throwable) {
                // A failure is only reported. It neither changes the status nor schedules a retry.
                Debug.invalidPrecondition();
            }

            @Override
            public void onFinished(@NonNull IActionInfo<TutkConnectionOnlineCheck.ActionInfo> iActionInfo) {
                // Clearing the field is what allows the next startTutkConnectionOnlineCheck call
                // to queue a new check.
                mTutkConnectionOnlineCheck = null;
            }

            @Override
            public void onResponse(@NonNull IActionInfo<TutkConnectionOnlineCheck.ActionInfo> iActionInfo, @Nullable IActionResponse<TutkConnectionOnlineCheck.ActionResponse> iActionResponse, int responseCode) {
                // Once the status is 1002 or 1001, a late result is ignored, and
                // onTutkConnectionOnlineCheckTimeout starts no retry for those statuses either. A
                // wrong password (1003) is the session's own answer, which "online" must not cover.
                if (getStatus() == 1002 || getStatus() == 1001 || getStatus() == 1003) {
                    return;
                }

                // Response code 4 goes down the same retry path as an IOTC timeout. Any other code
                // except 1, or a missing response, is reported and dropped without a status
                // change.
                if (responseCode == 4) {
                    onTutkConnectionOnlineCheckTimeout(timeRetryCount);
                    return;
                } else if (responseCode != 1 || iActionResponse == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                TutkConnectionOnlineCheck.ActionResponse actionResponse = iActionResponse.getResponse();
                int iotcErrorCode = actionResponse.getIotcErrorCode();
                String uid = actionResponse.getUid();

                // The flags are tested in this order: online (code 0 or above) gives 999, -90
                // gives 1008 and -13 retries. The remaining negative codes fall through to the
                // error mapping below.
                if (actionResponse.isOnline) {
                    updateConnectionStatus(999, null);
                } else if (actionResponse.isOffline) {
                    updateConnectionStatus(1008, null);
                } else if (actionResponse.isTimeout) {
                    onTutkConnectionOnlineCheckTimeout(timeRetryCount);
                } else {
                    // -48 maps to 1007 with a message carrying the UID echoed in the response. For
                    // example, uid "ABC" gives updateConnectionStatus(1007, "Max session when
                    // connecting [ABC]"). -18 and any other unmapped code both map to 1004.
                    if (iotcErrorCode == -48) {
                        Debug.logError("Invalid error code = " + iotcErrorCode);
                        updateConnectionStatus(1007, "Max session when connecting [" + uid + "]");
                    } else if (iotcErrorCode == -18) {
                        Debug.logError("Invalid error code = " + iotcErrorCode);
                        Debug.logError("IOTC connection received -18, Uid = " + m_strUID);
                        updateConnectionStatus(1004, null);
                    } else {
                        Debug.logError("Invalid error code = " + iotcErrorCode);
                        updateConnectionStatus(1004, null);
                    }
                }
            }
        });

        // The queue runs the action later, so this method returns before any result arrives.
        actionQueue.enqueue(mTutkConnectionOnlineCheck);
    }

    @Override
    public boolean startUpgradeModuleFirmware() {
        return false;
    }

    @Override
    public void setProduct(IProduct product) {

    }

    @Override
    public synchronized void stopSess() {
    }

    @Override
    public void verifyConnection() {
        // The timestamp is updated on every call, but the event is posted only when the session is
        // verified.
        mLatestVerifyConnectionDate = new Date();

        if (mIsVerified) {
            EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 0, "",
                    false));
        }
    }

    @Override
    public void waitResponseAsync(int msTimeout) {
        // The wait ends on notify, on timeout or on interrupt. An interrupt is only logged, not
        // passed on. As with Object.wait, a timeout of 0 waits until notified.
        try {
            wait(msTimeout);
        } catch (InterruptedException e) {
            Debug.logError(e.toString());
        }
    }

    @Override
    public String getWifi() {
        return null;
    }

    /**
     * A queued action that first waits for IOTC initialization to succeed and then asks the IOTC
     * service whether the UID is online. The asynchronous answer comes back through the IOTCAPIs
     * listener and is stored as the action result with setActionResult.
     */
    public static final class TutkConnectionOnlineCheck extends ActionWithStartCallback<TutkConnectionOnlineCheck.ActionInfo, TutkConnectionOnlineCheck.ActionResponse> {

        @NonNull
        private IBasicApplication basicApplication;
        @NonNull
        private IOTCAPIs iotcAPIs;

        public TutkConnectionOnlineCheck(@NonNull IBasicApplication basicApplication, @NonNull IOTCAPIs iotcAPIs, @NonNull ActionInfo actionInfo, @Nullable IActionStartCallback<ActionInfo> startCallback, @Nullable IActionFinishedWithCustomResponseCallback<ActionInfo, ActionResponse> callback) {
            super(actionInfo, startCallback, callback);
            this.basicApplication = basicApplication;
            this.iotcAPIs = iotcAPIs;
        }

        @Override
        public long getMsTimeout() {
            // Reads the same millisecond value that onStartAction passes to the IOTC check, so the
            // action and the IOTC call time out together.
            return getIActionInfo().getActionInfo().tutkMsTimeout;
        }

        @Override
        public void onStartAction(@NonNull StackTraceElement[] stackTraceSnapshot) {
            // Tries initialization again every 200 ms while it returns a negative value. An
            // interrupt is logged and the loop goes on. The loop exits without starting a check
            // once the action is no longer running, for example after a queue timeout.
            while (basicApplication.initIOTCRDT() < 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Debug.logErrorWithTrace(e.toString(), stackTraceSnapshot);
                }

                if (!isRunning()) return;
            }

            String uuid = getIActionInfo().getActionInfo().uuid;
            // The listener has to be installed before the check call so that the answer has
            // somewhere to land. The raw uid bytes, not the string built here, go into the
            // ActionResponse.
            iotcAPIs.setOnLineResultCBListener((iotcErrorCode, uid) -> {
                String uidStr = new String(uid);
                setActionResult(new ActionResponse(iotcErrorCode, uid));
            });
            // The UID is passed both as a string and as bytes, and the same timeout as
            // getMsTimeout is used.
            IOTCAPIs.IOTC_Check_Device_On_Line(uuid, getIActionInfo().getActionInfo().tutkMsTimeout, uuid.getBytes(), iotcAPIs);
        }

        @Nullable
        @Override
        public String getLoggingInterceptorTag() {
            return LOGGING_INTERCEPTOR_TAG;
        }

        /**
         * Holds the two inputs of one check: the IOTC timeout in milliseconds and the UID to look
         * up.
         */
        public static class ActionInfo {

            private int tutkMsTimeout;
            @NonNull
            private String uuid;

            public ActionInfo(int tutkMsTimeout, @NonNull String uuid) {
                this.tutkMsTimeout = tutkMsTimeout;
                this.uuid = uuid;
            }

            public int getTutkMsTimeout() {
                return tutkMsTimeout;
            }

            @NonNull
            public String getUuid() {
                return uuid;
            }
        }

        /**
         * Works out its three flags once, from the error code alone. Their ranges do not overlap,
         * so at most one flag is true. A negative code other than -90 or -13, such as -48, leaves
         * all three false, and the caller then maps it by the code.
         */
        public static class ActionResponse {
            private int iotcErrorCode;
            private String uid;
            private boolean isOnline;
            private boolean isOffline;
            private boolean isTimeout;

            public ActionResponse(int iotcErrorCode, byte[] uid) {
                this.iotcErrorCode = iotcErrorCode;
                // String.trim strips leading and trailing characters up to U+0020, so NUL or space
                // padding in the byte buffer does not end up in the UID.
                this.uid = new String(uid).trim();
                // Any non-negative code, for example 0, counts as online.
                this.isOnline = iotcErrorCode >= 0;
                // -90: device not found, -13: timeout
                this.isOffline = iotcErrorCode == -90;
                this.isTimeout = iotcErrorCode == -13;
            }

            public int getIotcErrorCode() {
                return iotcErrorCode;
            }

            public String getUid() {
                return uid;
            }

            public boolean isOffline() {
                return isOffline;
            }

            public boolean isOnline() {
                return isOnline;
            }

            public boolean isTimeout() {
                return isTimeout;
            }
        }
    }

}
