/*
 * Keeps one device connection over the IOTC and RDT libraries, keyed by m_strUID. startSess
 * launches a ThreadSession, which connects by UID, opens an RDT channel and loops on reads, while
 * a companion send thread drains mCommandQueue; every command written and every reply read is a
 * JSON string XORed with the six-byte pin. Replies are dispatched on their CMD field: SCAN builds
 * a Wi-Fi list, DEV fills device info and firmware version, PIN confirms a pin change, and
 * anything else releases a waiting synchronous sendCmd and may update UART device info. Status
 * codes pass through updateConnectionStatus, which records them and posts EventBus events. Module
 * firmware OTA checks and upgrades are built on these commands, and the nested AirKissEncoder and
 * PairWifiViaAirKiss encode Wi-Fi credentials as UDP broadcast packet lengths and listen for the
 * device's reply.
 */
package tw.selvitro.model.connection;

import android.app.Application;
import android.content.Context;
import android.net.LinkProperties;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.backend.ResponseOtaTutk;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.command.PkDevInfoV1;
import tw.selvitro.model.command.PkFwUpgradeV1;
import tw.selvitro.model.command.PkScanV1;
import tw.selvitro.model.command.PkSetFwURLV1;
import tw.selvitro.model.command.PkSetPinV1;
import tw.selvitro.model.command.PkSetWiFiV1;
import tw.selvitro.model.command.PkUartV1;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.events.PtFirmwareUpdateFinishedEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.events.PtWifiRefreshEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.HttpURLConnectionModel;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.utils.StringRegularExpression;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.model.wifiApInfo.PKRdtWifiAp;
import tw.selvitro.model.wifiApInfo.PkWifiAp;
import tw.lanmeto.action.ActionWithStateChangeCallback;
import tw.lanmeto.action.callback.SimpleStateAndCustomResponseCallback;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.action.data.IActionState;
import tw.lanmeto.log.Debug;

public class PKRdtConnection extends PKConnection implements IGateConnection, INetConnection {

    /**
     * Minimum gap between two READ DEVINFO requests that verifyConnection sends once the
     * connection is verified.
     */
    private static final long READ_DEVICE_INFO_INTERVAL_MS = 1000;

    private static boolean DEBUG;

    private static final String LOGGING_INTERCEPTOR_TAG = "RdtConnection";

    /**
     * Current session thread, or null when there is none. startSess replaces it, and the thread
     * clears it on exit only while it is still the current one, under this object's monitor.
     */
    protected ThreadSession m_threadSession = null;

    /**
     * XOR key for every command sent and every response read. Six zero bytes are treated as no pin
     * by isSetPin.
     */
    private byte[] mPinCode = new byte[6];
    /**
     * Pin staged by setNewPin. The send thread copies it into mPinCode only after the PIN command
     * has been written, so that command itself still goes out under the old key.
     */
    private byte[] mNewPinCode = new byte[6];

    /**
     * Raised by the synchronous path of sendCmd and lowered by onReceiveResponse when a reply
     * whose CMD is not SCAN, DEV or PIN arrives.
     */
    private boolean mCmdWaitResponseFlag = false;
    /**
     * Status code. updateConnectionStatus labels 1000 Init, 1001 Connecting, 1002 Connected, 1003
     * Wrong Password, 1004 Fail, 1005 Disconnected and 1006 Stop.
     */
    private int mConnectionStatus = 1000;
    private St_SInfo mSinfo = null;
    /**
     * True while a send loop is running. stopSendThread polls it to give the loop time to leave
     * before interrupting it.
     */
    private volatile boolean mReadySendCmd = false;
    /**
     * Unbounded FIFO. sendCmd only puts to it and the send thread only takes from it, so commands
     * queued while no session runs wait for the next session's send thread.
     */
    private LinkedBlockingQueue<String> mCommandQueue = new LinkedBlockingQueue<>();

    /**
     * Number of live send loops. A value other than 1 at loop start is logged as an error.
     */
    private int mSendThreadCount = 0;
    private int mExceptionCount = 0;
    private String mConnectionMsg = "";
    /**
     * Commands written but not yet answered. The receive loop skips negative read results while
     * this is zero or below.
     */
    private int mWaitCmdCount = 0;
    private int mUartVersion = 0;
    /**
     * Cached result of exportModuleFwVersionCode. It is cleared by clearFwVersion, by a changed FW
     * in a DEV reply and after a successful module upgrade.
     */
    @Nullable
    private Double mModuleFwVersionCode;

    /**
     * Time of the last READ DEVINFO request sent by verifyConnection, or null before the first
     * one.
     */
    @Nullable
    private Date latestReadDeviceInfoDate = null;

    private static final int RDT_READ_IDLE = 1000;
    /**
     * Milliseconds that each RDT_Read in the receive loop waits.
     */
    private static final int RDT_READ_TIMEOUT = 5000;
    /**
     * Timeout passed to RDT_Create when the channel is opened.
     */
    private static final int RDT_CONNECT_TIMEOUT = 5000;
    /**
     * stopSendThread allows COMMAND_TIMEOUT / 4 = 25 polls of 40 ms, about one second, for the
     * send loop to end.
     */
    private static final int COMMAND_TIMEOUT = 100;
    /**
     * Consecutive -10007 reads allowed before the receive loop checks the session, and the retry
     * count passed by startOnlineCheck.
     */
    private static final int RDT_RETRY_COUNT = 2;

    public PKRdtConnection(@NonNull IBasicApplication basicApplication,
                           @NonNull BackendDatabase backendDatabase,
                           @NonNull SharedPreferencesDatabase sharedPreferencesDatabase,
                           @NonNull String strUID) {
        super(basicApplication, backendDatabase, sharedPreferencesDatabase, strUID);
        mUuidType = "OURANOS";
    }

    /**
     * XORs each byte with the key, cycling through it, so the same call both encodes and decodes.
     * It writes into buf itself and returns that array. With a six-byte key, byte 7 uses key byte
     * 1 again (7 % 6 = 1). The key must be non-empty because of the modulo.
     */
    private byte[] encodeDecode(byte[] buf, byte[] serial) {

        byte[] ret = buf;
        for (int i = 0, j = 0, l = buf.length; i < l; i++, j++) {

            ret[j] = (byte) (buf[i] ^ serial[j % serial.length]);
        }

        return ret;
    }

    /**
     * Queues the command for the send thread. In async mode it returns null at once. Otherwise it
     * polls until onReceiveResponse lowers mCmdWaitResponseFlag and returns the stored reply, or
     * returns "Fail Response" after the wait runs out.
     */
    private String sendCmd(String cmd, boolean isAsync) {
        Debug.logSimple("PKRdtConnection->sendCmd: length " + cmd.length()
                + ", isAsync: " + isAsync);

        try {

            // put does not block on this unbounded queue. If the thread is interrupted, the
            // command is dropped without notice.
            mCommandQueue.put(cmd);

        } catch (InterruptedException e) {
        }

        if (isAsync)
            return null;

        // Preset so that a timed-out synchronous call returns this text instead of an older reply.
        mSyncResponse = "Fail Response";
        mCmdWaitResponseFlag = true;
        int timeout = 0;
        // wait response
        for (; mCmdWaitResponseFlag && timeout < 50 * 3; timeout++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return mSyncResponse;
    }

    private void sendCmdAsync(String cmd) {
        sendCmd(cmd, true);
    }

    private String sendCmdSync(String cmd) {
        return sendCmd(cmd, false);
    }

    /**
     * Starts the online check on each given connection with RDT_RETRY_COUNT, that is 2.
     */
    public static void startOnlineCheck(@NonNull List<PKRdtConnection> pkRdtConnections) {

        for (PKRdtConnection pkRdtConnection : pkRdtConnections) {
            pkRdtConnection.startTutkConnectionOnlineCheck(RDT_RETRY_COUNT);
        }
    }

    /**
     * Wraps the encoder in an ActionInfo, starts the pairing action and returns it, so the caller
     * can follow its callbacks or stop it.
     */
    @NonNull
    public static PairWifiViaAirKiss startPairWifiViaAirKiss(@NonNull Application application,
                                                             @NonNull AirKissEncoder airKissEncoder,
                                                             @Nullable PairWifiViaAirKiss.ActionCallback actionCallback) {

        PairWifiViaAirKiss pairWifiViaAirKiss
                = new PairWifiViaAirKiss(application,
                new PairWifiViaAirKiss.ActionInfo(airKissEncoder),
                actionCallback);

        pairWifiViaAirKiss.start();

        return pairWifiViaAirKiss;
    }

    /**
     * Also drops the cached numeric version, so the next exportModuleFwVersionCode reparses
     * whatever version string is then current.
     */
    @Override
    public void clearFwVersion() {
        super.clearFwVersion();
        mModuleFwVersionCode = null;
    }

    /**
     * Turns the module FW string into a number of the form major + minor × 0.1, caching it. It
     * returns null when no version is known or when the string does not have exactly two
     * dot-separated sections.
     */
    @Nullable
    public Double exportModuleFwVersionCode() {

        String moduleFwVersion = getFwVersion();
        if (moduleFwVersion == null)
            return null;

        // The null check on the version string comes before the cache, so a cleared version yields
        // null even if a cached code remains.
        if (mModuleFwVersionCode != null)
            return mModuleFwVersionCode;

        // "2.5" splits into "2" and "5"; "2.5.1" gives three sections and is rejected.
        String[] versionSections = moduleFwVersion.split("\\.");
        if (versionSections.length != 2) {
            Debug.logError("Invalid ModuleFwVersion, version = " + moduleFwVersion);
            return null;
        }

        Integer majorNumber = StringRegularExpression.exportFirstPositiveDecimalNumber(versionSections[0]);
        Integer minorNumber = StringRegularExpression.exportFirstPositiveDecimalNumber(versionSections[1]);

        // A section from which no number can be taken counts as 0. For "2.5": 2 + 5 × 0.1 = 2.5.
        double result = 0;
        result += majorNumber != null ? majorNumber : 0;
        // minor 要轉換為 .x
        result += minorNumber == null ? 0 : minorNumber * 0.1;

        return mModuleFwVersionCode = result;
    }

    @Override
    public int getActionResult() {
        return mActionResult;
    }

    /**
     * Link properties captured by the running session, or null when no session exists.
     */
    @Nullable
    public LinkProperties getConnectedCellphoneLinkProperties() {

        if (m_threadSession == null)
            return null;

        return m_threadSession.getConnectedCellphoneLinkProperties();
    }

    /**
     * Returns the session mode reported by IOTC_Session_Check, or -1 when there is no session
     * thread or its SID is negative. Modes 0, 1 and 2 are logged as P2P, RLY and LAN, and any
     * other value is returned without a log.
     */
    @Override
    public int getMode() {
        if (m_threadSession == null) {
            Debug.logMessage("invalid m_threadSession");
            return -1;
        }

        int sid = m_threadSession.getSID();
        if (sid < 0) {
            Debug.logMessage("Invalid SID of connection, SID = " + sid);
            return -1;
        }

        if (mSinfo == null)
            mSinfo = new St_SInfo();

        IOTCAPIs.IOTC_Session_Check(sid, mSinfo);
        if (mSinfo.Mode == 0)
            setLog(2, "Device info " + mSinfo.RemoteIP + ":" + mSinfo.RemotePort + "[" + mSinfo.UID + "] Mode=P2P\n");
        else if (mSinfo.Mode == 1)
            setLog(2, "Device info " + mSinfo.RemoteIP + ":" + mSinfo.RemotePort + "[" + mSinfo.UID + "] Mode=RLY\n");
        else if (mSinfo.Mode == 2)
            setLog(2, "Device info " + mSinfo.RemoteIP + ":" + mSinfo.RemotePort + "[" + mSinfo.UID + "] Mode=LAN\n");

        return mSinfo.Mode;
    }

    @Override
    public String getPinCode() {

        return new String(mPinCode);
    }

    @Override
    public int getStatus() {
        return mConnectionStatus;
    }

    public int getUartVersion() {

        return mUartVersion;
    }

    /**
     * False only when the pin equals six zero bytes, which is the value setPinCode stores for null
     * or empty input.
     */
    @Override
    public boolean isSetPin() {

        return !Arrays.equals(mPinCode, new byte[6]);
    }

    /**
     * Sends a scan request only while the connection is in status 1002. The result arrives later
     * through the SCAN branch of onReceiveResponse as a PtWifiRefreshEvent.
     */
    @Override
    public void listWifiAp() {

        if (m_threadSession == null)
            return;
        if (mConnectionStatus != 1002)
            return;

        String cmd = (new PkScanV1()).toJSONStr();
        sendCmdAsync(cmd);
    }

    /**
     * Restarts the session and blocks until the connection has left the init and connecting states.
     */
    public void onRestartSessWithWaitInBackground() {

        Debug.logSimple("Start restart session");
        // Waits, with no time limit, for the old session thread to clear m_threadSession on exit.
        // It blocks the calling thread, so it suits only a worker thread.
        stopSess();
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (m_threadSession != null);
        startSess();

        // Returns once the status leaves 1000 and 1001, which includes failure statuses such as
        // 1004, so callers must check getStatus themselves, as startUpgradeModuleFirmware does.
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (getStatus() == 1000 || getStatus() == 1001);
        Debug.logSimple("End restart session,  connection Status = " + getStatus());
    }

    /**
     * After the base-class check passes, it uses a cached OTA response if one exists and otherwise
     * asks the backend. Both paths run onCheckModuleFwInBackground on a new thread and then post a
     * PtDevInfoUpdateEvent with type 2.
     */
    @Override
    public boolean otaModuleFwUpgradeChecker() {

        if (!super.otaModuleFwUpgradeChecker())
            return false;

        // With a cached response the method returns true without waiting for the check to finish.
        final ResponseOtaTutk responseOtaTutk = mBackendDatabase.getSuccessfulResponseOtaFwWifi();
        if (responseOtaTutk != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onCheckModuleFwInBackground(responseOtaTutk);
                    EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
                }
            }).start();
            return true;
        }

        // The return value comes from enqueueing the request. The response handler drops
        // unsuccessful HTTP results and bodies that are not ResponseOtaTutk.
        return BackendRestCmdModel.enqueueCmdCheckFirmware(mBackendDatabase,
                this,
                1,
                event -> {
                    retrofit2.Response response = event.getResponse();
                    if (!HttpURLConnectionModel.checkHttpCmdResponse(event))
                        return;

                    if (response == null || !(response.body() instanceof ResponseOtaTutk)) {
                        Debug.invalidPrecondition();
                        return;
                    }

                    new Thread(() -> {
                        onCheckModuleFwInBackground((ResponseOtaTutk) response.body());
                        EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
                    }).start();
                });
    }

    /**
     * Marks the module as needing an upgrade only when the backend offers a newer version and a
     * URL, the current version is at least 2.0, and the device accepts the firmware URL with
     * RESULT "0".
     */
    private void onCheckModuleFwInBackground(@NonNull ResponseOtaTutk responseOtaTutk) {

        String wifiVersion = responseOtaTutk.getVersion();
        String wifiFwLatestUrl = responseOtaTutk.getFwUrl();
        if (wifiVersion == null || wifiFwLatestUrl == null)
            return; //不需更新

        Double currentFwVersionCode = exportModuleFwVersionCode();
        if (currentFwVersionCode == null)
            return;

        double wifiFwLatestCode = responseOtaTutk.exportWifiVersionCode();
        // For example, a current version of 2.5 and a latest of 2.5 stops here, while 2.5 against
        // 2.6 goes on.
        if (wifiFwLatestCode <= currentFwVersionCode)
            return;

        // Versions below 2.0 are logged and left as they are, even when a newer one exists.
        if (currentFwVersionCode < 2.0) {
            Debug.logError("Cannot support Wifi Module Upgrade, currentFwVer = " + currentFwVersionCode.toString());
            return;
        }

        String wifiFwLatestUrlV1stage = wifiFwLatestUrl.replace("https://", "http://");
        // Blocks up to about 3 s. On timeout the text "Fail Response" is not JSON, so it lands in
        // the catch below and is logged.
        String response = sendUartCmdSync(new PkSetFwURLV1(wifiFwLatestUrlV1stage));
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);

            String result = jsonObject.getString("RESULT");
            if (result == null || !result.equals("0")) {

                Debug.logError("PkSetFwURLV1 fail, response = " + response);
            } else {
                mIsModuleFwNeededUpgrade = true;
                EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
            }

        } catch (Exception e) {
            Debug.logError("PkSetFwURLV1 with incorrect response, response = " + response);
        }
    }

    /**
     * Asks for board info only while no FW version is known. The DEV reply then fills the version.
     */
    public void readBoardInfo() {

        if (getFwVersion() == null) {

            String cmd = (new PkDevInfoV1()).toJSONStr();
            sendCmdAsync(cmd);
        }
    }

    @Override
    public void readFwVersion() {

        readBoardInfo();
    }

    /**
     * Sets the status field directly rather than through updateConnectionStatus, so no connection
     * event is posted for this reset.
     */
    @Override
    public synchronized void releaseSess() {
        super.releaseSess();
        mConnectionStatus = 1000;
    }

    /**
     * Matches by substring anywhere in cmd, case-sensitive, so any command containing one of these
     * words returns true.
     */
    public static boolean isImmediateControlCmd(String cmd) {
        return cmd.contains("LIGHT ON")
                || cmd.contains("LIGHT OFF")
                || cmd.contains("LIGHT TOGGLE")
                || cmd.contains("FULL OPEN")
                || cmd.contains("FULL CLOSE")
                || cmd.contains("PED OPEN")
                || cmd.contains("PED CLOSE")
                || cmd.contains("STOP")
                || cmd.contains("EXTERNAL")
                || cmd.contains("RELAY1")
                || cmd.contains("RELAY2")
                || cmd.contains("RELAY3")
                || cmd.contains("RELAY4");
    }

    /**
     * Like releaseSess, the status is assigned directly with no event, and verification is cleared
     * so that the next reply has to verify again.
     */
    @Override
    public void resetStatus() {
        super.resetStatus();

        mConnectionStatus = 1000;
        mIsVerified = false;
    }

    @Override
    public void sendUartCmdAsync(IpkCmd cmd) {

        sendCmdAsync(cmd.toJSONStr());
    }

    @Override
    public String sendUartCmdSync(IpkCmd cmd) {

        return sendCmdSync(cmd.toJSONStr());
    }

    /**
     * Sends the PIN command under the current key and only stages the new pin. The send thread
     * switches mPinCode after the write succeeds.
     */
    @Override
    public void setNewPin(String pinCode) {
        mNewPinCode = pinCode.getBytes();

        PkSetPinV1 setPinCommand = new PkSetPinV1(pinCode);
        sendCmdAsync(setPinCommand.toJSONStr());
    }

    /**
     * Null or empty input clears the pin to six zero bytes and unverifies the connection. Any
     * other length besides 6 is ignored without a change.
     */
    @Override
    public void setPinCode(byte[] pinCode) {

        if (pinCode == null || pinCode.length == 0) {
            mPinCode = new byte[6];
            mIsVerified = false;
        } else if (pinCode.length != 6) {
            return;
        } else {
            mPinCode = pinCode;
        }
    }

    /**
     * A null product is rejected and leaves the previous UART version in place.
     */
    @Override
    public void setProduct(IProduct product) {

        if (product == null) {
            Debug.invalidPrecondition();
            return;
        }

        mUartVersion = product.getUartVersion();
    }

    /**
     * Sends the credentials only when a session exists, the status is 1002 and the access point is
     * a PKRdtWifiAp. In every other case it returns without sending.
     */
    @Override
    public void setWifi(@Nullable IWifiAp wifiAp) {

        if (m_threadSession == null)
            return;

        if (mConnectionStatus != 1002)
            return;

        if (!(wifiAp instanceof PKRdtWifiAp)) {
            Debug.invalidPrecondition();
            return;
        }

        PKRdtWifiAp pkRdtWifiAp = (PKRdtWifiAp) wifiAp;
        Debug.logSimple("ssid: " + pkRdtWifiAp.getSsid()
                + ", auth: " + pkRdtWifiAp.getAUTH()
                + ", password: ***");

        PkSetWiFiV1 setWifiCommand = new PkSetWiFiV1(pkRdtWifiAp.getSsid(), pkRdtWifiAp.getAUTH(), pkRdtWifiAp.getPassword());

        sendCmdAsync(setWifiCommand.toJSONStr());
    }

    /**
     * Starts a new session thread unless one is already connecting, connected or waiting on a pin
     * (1001, 1002, 1003).
     */
    @Override
    public synchronized void startSess() {
        super.startSess();

        Debug.logVerbose("m_strUID: " + m_strUID
                + ", m_threadSession: " + m_threadSession
                + ", mSendThreadCount: " + mSendThreadCount
                + ", mConnectionStatus: " + mConnectionStatus);

        if (mConnectionStatus == 1001 ||
                mConnectionStatus == 1002 ||
                mConnectionStatus == 1003) {
            return;
        }

        // A live previous thread is stopped first. The old thread will not clear m_threadSession
        // on exit because it is no longer the current one.
        if (m_threadSession != null && !m_threadSession.isBStoped())
            stopSess();

        // The status becomes 1001 before the thread is created, so a racing startSess call returns
        // at the check above.
        updateConnectionStatus(1001, null);

        m_threadSession = new ThreadSession();
        m_threadSession.start();
    }

    /**
     * Returns false when no upgrade is pending. Otherwise it runs the upgrade on a new thread and
     * returns true at once; the outcome arrives as a PtFirmwareUpdateFinishedEvent.
     */
    @Override
    public boolean startUpgradeModuleFirmware() {

        if (!mIsModuleFwNeededUpgrade) {
            Debug.invalidPrecondition();
            return false;
        }

        new Thread(() -> {

            // Without a connection it restarts the session and, if that still fails, reports
            // failure with code -1001.
            if (getStatus() != 1002) {
                onRestartSessWithWaitInBackground();
                // 確認是否連線成功
                if (getStatus() != 1002) {
                    EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(m_strUID, 1, false, -1001));
                    return;
                }
            }

            resetAsyncResult();

            sendUartCmdAsync(new PkFwUpgradeV1());

            // 2 × 60 × 10 = 1200 polls of 100 ms, so it waits up to 120 s for the device's answer.
            int timeout = 2 * 60 * 10;
            for (int i = 0; i < timeout && getResponseAsync().equals(""); i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            String responseAsync = getResponseAsync();
            // On timeout the session is restarted. The empty reply then fails JSON parsing below,
            // is logged, and the finished event still carries "".
            if (responseAsync.equals("")) {
                Debug.logError("Cannot normal upgrade Module firmware, Uid = " + getUID());
                onRestartSessWithWaitInBackground();
            }

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseAsync);
                String result = jsonObject.getString("RESULT");
                // A RESULT other than "0" re-runs the version check from the cached OTA response.
                // Without that cache it returns before posting the finished event.
                if (result == null || !result.equals("0")) {

                    Debug.logError("Ota Upgrade Module Fail, UID = " + getUID()
                            + ", responseAsync = " + responseAsync);
                    final ResponseOtaTutk responseOtaTutk = mBackendDatabase.getSuccessfulResponseOtaFwWifi();
                    if (responseOtaTutk == null) {
                        Debug.invalidPrecondition();
                        return;
                    }

                    onCheckModuleFwInBackground(responseOtaTutk);
                    EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
                } else {
                    // 更新成功
                    Debug.logVerbose("Ota Upgrade Module Success, UID = " + getUID()
                            + ", responseAsync = " + responseAsync);
                    mIsModuleFwNeededUpgrade = false;
                    mFwVersion = null;
                    mModuleFwVersionCode = null;
                    // Version data is cleared and the session stopped, so the next session reads
                    // the new FW from a fresh DEV reply.
                    stopSess();
                }

            } catch (JSONException e) {

                Debug.logError("PkFwUpgradeV1 with incorrect response, responseAsync = " + responseAsync);
            }

            // Posted for any outcome that reaches here, with the raw reply for subscribers to
            // read.
            EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(m_strUID, 1, responseAsync));
        }).start();

        return true;
    }

    @Override
    public synchronized void stopSess() {
        if (m_threadSession != null)
            m_threadSession.setBStoped(true);

        Debug.logVerbose("m_strUID: " + m_strUID);

        super.stopSess();
    }

    /**
     * Records the new status and message, applies the side effects of each status and posts a
     * PtConnectionEvent.
     */
    @Override
    public void updateConnectionStatus(int newConnectionStatus, String newConnectionMsg) {
        String strConnectionStatus = "";

        // Two nulls count as unchanged. For example, at 1001 with no message, a second 1001 with
        // null is dropped, while a repeated 1002 is always published.
        boolean msgUnchanged = (mConnectionMsg == null && newConnectionMsg == null) ||
                (mConnectionMsg != null && mConnectionMsg.equals(newConnectionMsg));

        // An unchanged status with an unchanged message is ignored, except for these statuses
        if (newConnectionStatus != 999 &&
                newConnectionStatus != 1002 &&
                newConnectionStatus != 1003 &&
                newConnectionStatus != 1007 &&
                newConnectionStatus != 1008 &&
                mConnectionStatus == newConnectionStatus &&
                msgUnchanged) {
            return;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date logDate = new Date(System.currentTimeMillis());

        // The previous status is kept, and mActionResult mirrors the new code for getActionResult.
        mPreviousConnectionStatus = mConnectionStatus;
        mConnectionStatus = newConnectionStatus;
        mConnectionMsg = newConnectionMsg;
        mActionResult = newConnectionStatus;
        switch (newConnectionStatus) {

            // Statuses 1000 and 1002 post an extra PtConnectionEvent here, so subscribers receive
            // two events for them.
            case 1000:
                EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 1,
                        getClass().getSimpleName(), newConnectionStatus, newConnectionMsg, logDate.toString()));

                strConnectionStatus = "Init";
                break;
            case 1001:
                strConnectionStatus = "Connecting";
                setErrorDescription(strConnectionStatus);
                break;
            case 1002:
                strConnectionStatus = "Connected";
                setErrorDescription(strConnectionStatus);
                EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 1,
                        getClass().getSimpleName(), newConnectionStatus, newConnectionMsg, logDate.toString()));
                break;
            // A wrong-password status also clears verification, so a later reply must verify
            // again.
            case 1003:
                setErrorDescription("Wrong Password");
                mIsVerified = false;
                strConnectionStatus = "Wrong Password";
                break;
            // Statuses 1004, 1005 and 1006 flag the session thread as stopped, which also releases
            // its RDT and IOTC ids via setBStoped.
            case 1004:
                if (m_threadSession != null)
                    m_threadSession.setBStoped(true);
                strConnectionStatus = "Fail";
                break;
            case 1005:
                EventBus.getDefault().post(new PtDisconnectEvent(m_strUID, 1, 1005));

                if (m_threadSession != null)
                    m_threadSession.setBStoped(true);

                strConnectionStatus = "Disconnected";
                break;
            case 1006:
                mIsVerified = false;
                if (m_threadSession != null)
                    m_threadSession.setBStoped(true);

                strConnectionStatus = "Stop";
                break;
        }

        // Only calls that carry a message are logged, together with the status label.
        if (newConnectionMsg != null) {
            Debug.logError(m_strUID + ", " + strConnectionStatus + ", " + newConnectionMsg);
        }

        EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 1,
                getClass().getSimpleName(), newConnectionStatus, newConnectionMsg, logDate.toString()));
    }

    /**
     * An unverified connection asks for device info, and the reply drives verification. A verified
     * one sends READ DEVINFO no more than once per second; for example, calls at 600 ms and 1200
     * ms after the last read skip and send, respectively.
     */
    @Override
    public void verifyConnection() {
        super.verifyConnection();

        if (!mIsVerified) {
            sendCmdAsync(new PkDevInfoV1().toJSONStr());
        } else if (latestReadDeviceInfoDate == null
                || (new Date()).getTime() - latestReadDeviceInfoDate.getTime() > READ_DEVICE_INFO_INTERVAL_MS) {

            sendUartCmdAsync(new PkUartV1(mSharedPreferencesDatabase, "READ DEVINFO"));
            latestReadDeviceInfoDate = new Date();
        }
    }

    /**
     * Builds the AirKiss sequence as a list of small integers. PairWifiViaAirKiss sends each one
     * as the length of a UDP packet.
     */
    public static class AirKissEncoder {

        public String mSSID;
        public String mPassword;

        /**
         * Fixed capacity of 32768 values. Longer credentials overflow append with an
         * ArrayIndexOutOfBoundsException.
         */
        private transient int[] mEncodedData = new int[1024 * 32];
        private int mLength = 0;
        /**
         * A value from 0 to 126, sent among the data and later looked for in the device's reply.
         */
        private char mRandomChar = (char) (new Random().nextInt(127)); // the deliver char

        /**
         * The order leading, magic, prefix, data is the order in which the values are sent.
         */
        public AirKissEncoder(String ssid, String password) {

            mSSID = ssid;
            mPassword = password;

            leadingPart();
            magicCode(ssid.getBytes(), password.getBytes());
            prefixCode(password.getBytes());

            // The payload password + random char + ssid is repeated 19 times. With ssid "ab",
            // password "cd" and a one-byte char, the 5 bytes form chunks of 4 and 1, giving 6 + 3
            // = 9 values per pass and 171 in total, after 184 + 64 + 80 = 328 header values: 499
            // overall.
            for (int i = 0; i < 19; i++) {
                byte[] data = (password + mRandomChar + ssid).getBytes();
                byte[] data_seq = new byte[4];
                int j = 0;
                for (; j < data.length / 4; j++) {
                    System.arraycopy(data, j * 4, data_seq, 0, 4);
                    sequence(j, data_seq);
                }
                // A final partial chunk keeps its real length and takes the next sequence index.
                if (data.length % 4 != 0) {
                    data_seq = new byte[data.length % 4];
                    System.arraycopy(data, j * 4, data_seq, 0, data.length % 4);
                    sequence(j++, data_seq);

                }
            }
        }

        public char getRandomChar() {

            return mRandomChar;
        }

        /**
         * Returns a copy trimmed to the values written, so callers cannot change the encoder's
         * buffer.
         */
        public int[] getEncodedData() {

            return Arrays.copyOf(mEncodedData, mLength);
        }

        /**
         * Bitwise CRC over the bytes, least significant bit first, starting from 0: each step
         * shifts right and XORs 0x8C when the low bits of the crc and the data differ. The result
         * is 0 to 255.
         */
        private int CRC8(byte[] datas) { // CRC8

            byte crc = 0;
            byte i;
            for (int j = 0, l = datas.length; j < l; j++) {
                byte data = datas[j];
                for (i = 8; i != 0; i--) {
                    if (((crc & 0xFF) ^ (data & 0xFF)) % 2 != 0) {
                        crc = (byte) ((crc & 0xFF) >>> 1);
                        crc ^= 0x8c;
                    }
                    else
                        crc = (byte) ((crc & 0xFF) >>> 1);
                    data = (byte) ((data & 0xFF) >>> 1);
                }
            }
            return crc & 0xFF;
        }

        /**
         * Appends without a bounds check against the 32768-entry buffer.
         */
        private void append(int data) { // append to array

            mEncodedData[mLength++] = data;
        }

        /**
         * 46 repetitions of 1, 2, 3, 4, which is 184 values.
         */
        private void leadingPart() {// leading part

            for (int i = 0; i < 46; i++) {
                for (int j = 1; j < 5; j++) {
                    append(j);
                }
            }
        }

        /**
         * Sends the total length (ssid + password + random char) and the ssid CRC as four nibbles,
         * tagged 0x00, 0x10, 0x20 and 0x30 in the high bits, and repeats the group 16 times.
         */
        private void magicCode(byte ssid[], byte password[]) {

            int magicPrefix = 0;

            // For example, ssid "ab" and password "cd" give length 5, so the first value's high
            // nibble is 0 and becomes 8, and the second is 5 | 0x10 = 0x15.
            int length = (ssid.length + password.length + 1);
            int crc = CRC8(ssid);

            int[] magiccode_seq = new int[4];
            magiccode_seq[0] =length>>>4&0xF|magicPrefix; // length
            if (magiccode_seq[0] == 0)//PWD_Total_Len不能为0
            	magiccode_seq[0]=8;

            magiccode_seq[1] =length&0xF|1<<4;

            magiccode_seq[2] =crc>>>4&0xF|2<<4; // ssid crc
            magiccode_seq[3] =crc&0xF|3<<4;

            for (int n = 0; n < 16; n++) {
                for (int i = 0; i < 4; i++) {
                    append(magiccode_seq[i]);
                }
            }
        }

        /**
         * Sends the password length and its CRC as nibbles tagged 0x40 to 0x70, 20 times, which is
         * 80 values.
         */
        private void prefixCode(byte password[]) {// define the pwd total len
            // prefix_seq_0: 0x4 prefix_seq_1: 0x5 prefix_seq_2: 0x6
            // prefix_seq_3: 0x7
            int prefix_seq[] = new int[4];
            int pwd_tol_len = password.length;
            prefix_seq[0] =pwd_tol_len>>>4&0xF|4<<4;
            prefix_seq[1] =pwd_tol_len&0xF|5<<4;

            // The CRC covers only the low byte of the length. A password of 2 bytes gives 0x40 and
            // 0x52 for the first two values.
            byte[] buf1 = new byte[]{(byte) (pwd_tol_len & 0xFF)};
            int crc = CRC8(buf1);

            prefix_seq[2] =crc>>>4&0xF|6<<4;
            prefix_seq[3] =crc&0xF|7<<4;

            for (int n = 0; n < 20; n++) {
                for (int i = 0; i < 4; i++) {
                    append(prefix_seq[i]);
                }
            }
        }

        /**
         * Emits one chunk as CRC, index and data, with the CRC over the index byte followed by the
         * data.
         */
        private void sequence(int seq, byte data[]) {

            // [crc,seq_head,data_l,data_h]
            byte[] crc_temp = new byte[data.length + 1];
            crc_temp[0] = (byte) (seq&0xFF);
            System.arraycopy(data, 0, crc_temp, 1, data.length);
            int crc = CRC8(crc_temp);

            // Bit 0x80 marks the CRC and index values, and bit 0x100 marks data bytes, keeping the
            // three kinds apart.
            append(crc | 0x80);
            append(seq | 0x80);

            for (byte s : data) {
                append((s&0xFF) | 0x100);
            }
        }
    }

    /**
     * Broadcasts the encoded values as packet lengths to port 10000 in rounds, while another
     * thread listens on the same port for a packet from another host that contains the random
     * char. Either thread ends the action through setActionResult.
     */
    public static class PairWifiViaAirKiss extends ActionWithStateChangeCallback<PairWifiViaAirKiss.ActionInfo, PairWifiViaAirKiss.ActionState, PairWifiViaAirKiss.Response> {

        private static final String HOST = "255.255.255.255";
        private static final int PORT = 10000;
        /**
         * Milliseconds between packets. After round n the sender also pauses PAIR_TIMING × n × 40
         * ms.
         */
        private static final int PAIR_TIMING = 5;
        private static final int UDP_RECEIVE_SERVER_SOCKET_TIMEOUT_SEC = 60;
        private static final long WAKE_LOCK_ACQUIRE_TIMEOUT_MS = 10 * 60 * 1_000L;

        private DatagramSocket mSocket;
        @NonNull
        private Application application;

        private PowerManager powerManager;
        private PowerManager.WakeLock wakeLock;

        private WifiManager wifiManager;
        private WifiManager.MulticastLock multicastLock;

        private DatagramSocket udpServerSocket;
        /**
         * Addresses of this device's own non-loopback interfaces. Only the keys are read, to
         * ignore packets sent from this device.
         */
        @NonNull
        private HashMap<String, Integer> localIPMap;
        /**
         * Copied from the encoder, so the receiver can match the reply byte.
         */
        private char randomChar;

        /**
         * Written by the sender thread and read by the receiver for the state it reports.
         */
        private int runCount;
        private long startTime;

        private Thread sendUDPBroadcastThread;
        private Thread receiveUDPBroadcastThread;

        /**
         * Interface addresses are read once here. A failure to list them leaves the map empty and
         * is only logged.
         */
        public PairWifiViaAirKiss(@NonNull Application application, @NonNull ActionInfo info, @Nullable ActionCallback callback) {
            super(info, callback, callback);

            this.application = application;
            randomChar = info.getEncoder().getRandomChar();
            localIPMap = new HashMap<>();
            try {
                Enumeration<NetworkInterface> NetworkInterfaceList = NetworkInterface.getNetworkInterfaces();
                int index = 0;

                while (NetworkInterfaceList.hasMoreElements()) {
                    NetworkInterface networkInterface = NetworkInterfaceList.nextElement();
                    Enumeration<InetAddress> inetAddressList = networkInterface.getInetAddresses();

                    while (inetAddressList.hasMoreElements()) {
                        InetAddress inetAddress = inetAddressList.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String hostAddress = inetAddress.getHostAddress();
                            localIPMap.put(hostAddress, index);

                            index++;
                        }
                    }
                }
            } catch (SocketException e) {
                Debug.logMessage(e.toString());
            }
        }

        /**
         * Maps the three failure codes of ActionCallback to names and leaves other codes to the
         * base class.
         */
        @NonNull
        @Override
        public String convertActionResultStr(int result) {

            switch (result) {
                case ActionCallback.RESULT_ACTION_FAIL_NETWORK_ISSUE:
                    return "RESULT_ACTION_FAIL_NETWORK_ISSUE";
                case ActionCallback.RESULT_ACTION_FAIL_SETUP_ISSUE:
                    return "RESULT_ACTION_FAIL_SETUP_ISSUE";
                case ActionCallback.RESULT_ACTION_FAIL_SETTING_ISSUE:
                    return "RESULT_ACTION_FAIL_SETTING_ISSUE";
            }

            return super.convertActionResultStr(result);
        }

        /**
         * Takes the wake and multicast locks, opens both sockets and starts the sender and
         * receiver threads. A socket failure ends the action with RESULT_ACTION_FAIL_NETWORK_ISSUE
         * before either thread starts.
         */
        @Override
        public void onStartAction(@NonNull StackTraceElement[] callerStackTraceElements) {

            // 確保手機不會休眠
            powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
            // The wake lock times out on its own after 10 minutes if releaseResource is not
            // reached first.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    getClass().getName());
            wakeLock.acquire(WAKE_LOCK_ACQUIRE_TIMEOUT_MS);

            wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock(getClass().getName());
            // Reference-counted, so each acquire needs one release; releaseResource releases it
            // once and clears the field.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();

            try {
                mSocket = new DatagramSocket();
                mSocket.setBroadcast(true);
                // The port is shared, so that a device on this host hears the broadcasts on it too.
                udpServerSocket = new DatagramSocket(null);
                udpServerSocket.setReuseAddress(true);
                udpServerSocket.bind(new InetSocketAddress(PORT));
                // A 60 s receive timeout keeps the listener from blocking forever.
                udpServerSocket.setSoTimeout(UDP_RECEIVE_SERVER_SOCKET_TIMEOUT_SEC * 1000);
            } catch (SocketException exception) {
                setActionResult(ActionCallback.RESULT_ACTION_FAIL_NETWORK_ISSUE, () -> new Response(exception));
                return;
            }

            startTime = System.currentTimeMillis();
            // Sends every encoded value as one packet per round, checking isRunning between
            // packets so a finished action stops within one packet.
            sendUDPBroadcastThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    final DatagramPacket packet;
                    try {
                        // One zero-length packet is built once and reused. Only its data length
                        // changes per value.
                        packet = new DatagramPacket(new byte[0], 0, InetAddress.getByName(HOST), PORT);
                    } catch (UnknownHostException exception) {
                        setActionResult(ActionCallback.RESULT_ACTION_FAIL_SETUP_ISSUE, () -> new Response(exception));
                        return;
                    }

                    AirKissEncoder encoder = getIActionInfo().getActionInfo().getEncoder();
                    int[] encodedData = encoder.getEncodedData();

                    runCount = 0;
                    while (isRunning()) {
                        runCount += 1;

                        setActionState(new ActionState(runCount, ActionState.STATE_RUN_START, System.currentTimeMillis() - startTime));

                        for (int i = 0; i < encodedData.length; i++) {
                            boolean isTimeout = false;
                            try {
                                // A new zero-filled array of the required length, since only the
                                // length carries information.
                                packet.setData(new byte[encodedData[i]], 0, encodedData[i]);
                                mSocket.send(packet);
                            } catch (SocketTimeoutException e) {
                                isTimeout = true;
                            } catch (IOException e) {

                                setActionResult(ActionCallback.RESULT_ACTION_FAIL_SETTING_ISSUE, () -> new Response(e));
                                return;
                            }

                            if (!isRunning())
                                return;

                            if (!isTimeout) {
                                try {
                                    Thread.sleep(PAIR_TIMING);
                                } catch (InterruptedException e) {
                                    Debug.logError(e.toString());
                                }
                            }

                            if (!isRunning())
                                return;
                        }

                        if (!isRunning())
                            return;

                        // A full round without success is reported as RUN_FAIL before the backoff
                        // pause.
                        setActionState(new ActionState(runCount, ActionState.STATE_RUN_FAIL, System.currentTimeMillis() - startTime));

                        try {
                            // The pause grows with each round: round 1 waits 5 × 1 × 40 = 200 ms,
                            // round 3 waits 600 ms.
                            Thread.sleep(PAIR_TIMING * runCount * 40);
                        } catch (InterruptedException e) {
                            Debug.logVerbose("stop action, " + e.toString());
                        }
                    }
                }
            });
            sendUDPBroadcastThread.start();

            // Waits for a packet from another host whose buffer contains the random char, and then
            // reports success.
            receiveUDPBroadcastThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // Reused buffer of 15000 bytes for every receive.
                    byte[] lbuf = new byte[15000];

                    DatagramPacket dpRecv = new DatagramPacket(lbuf, lbuf.length);

                    byte[] data;

                    while (isRunning()) {
                        try {
                            // A timeout or error is only printed. The loop goes on, reusing the
                            // previous packet's contents.
                            udpServerSocket.receive(dpRecv);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (!isRunning())
                            return;

                        // The address is null only if no packet has been received yet, so the
                        // first 60 s with nothing received ends the action.
                        if (dpRecv.getAddress() == null) {
                            setActionResult(ActionCallback.RESULT_ACTION_FAIL_NETWORK_ISSUE, null);
                            return;
                        }

                        String hostAddress = dpRecv.getAddress().getHostAddress();
                        // This device's own broadcasts arrive on the shared port too and are
                        // skipped.
                        if (localIPMap.containsKey(hostAddress)) {
                            continue;
                        }

                        // The whole buffer is scanned. Because the char is in 0..126, comparing it
                        // with a signed byte matches exactly that value.
                        data = dpRecv.getData();
                        for (byte datum : data) {
                            if (datum == randomChar) {
                                setActionState(new ActionState(runCount, ActionState.STATE_RUN_SUCCESS, System.currentTimeMillis() - startTime));
                                // Result 1 reports success to the callback.
                                setActionResult(1, null);
                                return;
                            }
                        }
                    }
                }
            });
            receiveUDPBroadcastThread.start();
        }

        /**
         * Closing the listening socket makes its blocked receive throw, and the thread then sees
         * isRunning false. The locks are released and both threads interrupted.
         */
        @Override
        public void releaseResource() {
            super.releaseResource();

            if (udpServerSocket != null) {
                udpServerSocket.close();
                udpServerSocket = null;
            }

            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }

            if (multicastLock != null) {
                multicastLock.release();
                multicastLock = null;
            }

            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }

            if (sendUDPBroadcastThread != null && sendUDPBroadcastThread.isAlive()) {
                sendUDPBroadcastThread.interrupt();
                sendUDPBroadcastThread = null;
            }

            if (receiveUDPBroadcastThread != null && receiveUDPBroadcastThread.isAlive()) {
                receiveUDPBroadcastThread.interrupt();
                receiveUDPBroadcastThread = null;
            }

            powerManager = null;
            wifiManager = null;
        }

        @Nullable
        @Override
        public String getLoggingInterceptorTag() {
            return LOGGING_INTERCEPTOR_TAG;
        }

        /**
         * Carries the encoder whose data and random char the action uses.
         */
        public static class ActionInfo {

            @NonNull
            private AirKissEncoder encoder;

            public ActionInfo(@NonNull AirKissEncoder encoder) {
                this.encoder = encoder;
            }

            @NonNull
            public AirKissEncoder getEncoder() {
                return encoder;
            }
        }

        /**
         * A state report with the round number, one of the three STATE_ values and the
         * milliseconds since the action started.
         */
        public static class ActionState {

            public static final int STATE_RUN_START = 1;
            public static final int STATE_RUN_SUCCESS = 2;
            public static final int STATE_RUN_FAIL = 3;

            private int runCount;
            private int state;
            private long cumulativeTimeMillis;

            public ActionState(int runCount, int state, long cumulativeTimeMillis) {
                this.runCount = runCount;
                this.state = state;
                this.cumulativeTimeMillis = cumulativeTimeMillis;
            }

            public long getCumulativeTimeMillis() {
                return cumulativeTimeMillis;
            }

            public int getRunCount() {
                return runCount;
            }

            public int getState() {
                return state;
            }
        }

        /**
         * Carries the exception that ended the action, or null when there was none.
         */
        public static class Response {

            @Nullable
            Throwable throwable;

            public Response(@Nullable Throwable throwable) {
                this.throwable = throwable;
            }

            @Nullable
            public Throwable getThrowable() {
                return throwable;
            }
        }

        /**
         * Callback type of the action. The three negative codes are its failure results, and 1
         * means success.
         */
        public static abstract class ActionCallback extends SimpleStateAndCustomResponseCallback<ActionInfo, ActionState, Response> {

            public static final int RESULT_ACTION_FAIL_NETWORK_ISSUE = -1001;
            public static final int RESULT_ACTION_FAIL_SETUP_ISSUE = -1002;
            public static final int RESULT_ACTION_FAIL_SETTING_ISSUE = -1003;

            @Override
            public abstract void onResponse(@NonNull IActionInfo<ActionInfo> actionInfo, @Nullable IActionResponse<Response> actionResponse, int result);

            @Override
            public abstract void onFailure(@NonNull IActionInfo actionInfo, @NonNull Throwable t);

            @Override
            public void onStateChange(@NonNull IActionInfo<ActionInfo> actionInfo, @NonNull IActionState<ActionState> actionState) {
                super.onStateChange(actionInfo, actionState);
            }
        }
    }

    /**
     * Session thread for this connection. It decodes each read, parses it as JSON and dispatches
     * it on CMD, keeping the phone's link properties as of the last reply.
     */
    public class ThreadSession extends ThreadCmdSend {

        @Nullable
        private LinkProperties mConnectedCellphoneLinkProperties;

        /**
         * Properties are captured at creation and refreshed on each reply that has a CMD.
         */
        public ThreadSession() {
            mConnectedCellphoneLinkProperties = mBasicApplication.getCellphoneLinkProperties();
        }

        @Nullable
        public LinkProperties getConnectedCellphoneLinkProperties() {

            return mConnectedCellphoneLinkProperties;
        }

        /**
         * Called after the RDT channel opens, before any reply is read.
         */
        @Override
        public void onReady() {

            EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 1));
        }

        /**
         * Verifies the connection on the first reply that decodes to JSON and otherwise reports
         * status 1003. Once past that step, a reply is routed by its CMD.
         */
        @Override
        public void onReceiveResponse(byte[] buf, int n) {

            // Only the first n bytes are real data, and the copy keeps encodeDecode from changing
            // the shared receive buffer.
            buf = Arrays.copyOfRange(buf, 0, n);
            buf = encodeDecode(buf, mPinCode);
            String msg = new String(buf);

            Debug.logSimple(m_strUID + " response: " + msg);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(msg);

                // A reply shorter than 6 characters is rejected. Otherwise the first reply that
                // parses marks the connection verified and moves it to 1002.
                if (!mIsVerified) {
                    if (msg.length() < 6) {
                        updateConnectionStatus(1003, "Decode response fail");

                        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 0, "", false));
                        return;
                    }

                    mIsVerified = true;
                    EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 0, "", false));
                    updateConnectionStatus(1002, null);
                }

            } catch (JSONException e) {

                // A reply that does not parse as JSON under the current pin unverifies the
                // connection and reports status 1003.
                mIsVerified = false;
                updateConnectionStatus(1003, "Decode response fail");
                EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 0, "", false));
                return;
            }

            // Replies without a CMD stop here, after the verification step.
            String cmd = null;
            try {
                cmd = jsonObject.get("CMD").toString();
            } catch (JSONException e) {
                return;
            }

            mConnectedCellphoneLinkProperties = mBasicApplication.getCellphoneLinkProperties();

            // Builds one entry per distinct SSID. An empty SSID becomes "UNKNOWN" before the
            // duplicate check, so several empty names collapse into one entry.
            if (cmd.equalsIgnoreCase("SCAN")) { // Listen to Scan

                try {
                    ArrayList<IWifiAp> wifis = new ArrayList<>();
                    String strData = jsonObject.get("DATA").toString();
                    if (strData == null)
                        return;

                    JSONArray jsonArray = new JSONArray(strData);
                    if (jsonArray.length() == 0)
                        return;

                    // A missing SSID or AUTH in any item throws and drops the whole list without
                    // posting.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        jsonObject = jsonArray.getJSONObject(i);

                        // 重複名稱排除
                        String strSSID = jsonObject.getString("SSID");
                        if (strSSID.isEmpty())
                            strSSID = "UNKNOWN";

                        String strAUTH = jsonObject.getString("AUTH");
                        String strSignal = null;
                        if (jsonObject.has("LEVEL")) {
                            strSignal = jsonObject.getString("LEVEL");
                        }

                        boolean isDuplicated = false;
                        for (IWifiAp wifi : wifis) {
                            if (wifi.getSsid().equals(strSSID)) {
                                isDuplicated = true;
                                break;
                            }
                        }

                        if (isDuplicated)
                            continue;

                        // LEVEL is optional. When it is present it is read as an integer and
                        // converted to a percentage.
                        if (strSignal == null)
                            wifis.add(new PKRdtWifiAp(strSSID, strAUTH));
                        else
                            wifis.add(new PKRdtWifiAp(strSSID, strAUTH, PkWifiAp.convertSignalDBToPercentage(Integer.valueOf(strSignal))));
                    }

                    EventBus.getDefault().post(new PtWifiRefreshEvent(wifis));

                } catch (JSONException e) {
                    return;
                }

            } else if (cmd.equalsIgnoreCase("DEV")) {
                // A missing DATA or FW unverifies the connection and breaks out of the block. The
                // PtDevInfoUpdateEvent below is still posted.
                parseDev:
                {
                    JSONObject jsonDEV;
                    try {
                        String strData = jsonObject.get("DATA").toString();

                        if (strData == null)
                            throw new JSONException("data is null");

                        jsonDEV = new JSONObject(strData);

                        String strFwVersion = jsonDEV.getString("FW");

                        // A changed FW drops the cached version code and the pending-upgrade flag.
                        if (mFwVersion == null || !mFwVersion.equals(strFwVersion)) {
                            mFwVersion = strFwVersion;
                            mModuleFwVersionCode = null;

                            Double moduleFwVersionCode = exportModuleFwVersionCode();
                            // Modules below 3.0 have their IP, sessions and notify values cleared.
                            // The fields read below may then set them again.
                            if (moduleFwVersionCode != null && moduleFwVersionCode < 3.0) {
                                setIpAddress(null);
                                setSessions(null);
                                setNotifyLogin(null);
                            }
                            mIsModuleFwNeededUpgrade = false;
                        }
                    } catch (JSONException e) {
                        mIsVerified = false;
                        updateConnectionStatus(1003, "get board device information fail");
                        break parseDev;
                    }

                    try {
                        String strMAC = jsonDEV.getString("MAC");

                        // A MAC that is not 12 characters is replaced with a placeholder of the
                        // same shape.
                        if (strMAC.length() != 12)
                            strMAC = "xxxxxxxxxxxx";

                        // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6:", and the trailing colon is
                        // then cut.
                        strMAC = strMAC.replaceAll("(.{2})", "$1" + ':');
                        strMAC = strMAC.substring(0, strMAC.length() - 1);

                        setMacAddress(strMAC);

                    } catch (JSONException e) {
                    }

                    // Each optional field is read in its own try, so a missing one does not skip
                    // the others.
                    try {
                        String strIP = jsonDEV.getString("IP");
                        setIpAddress(strIP);

                    } catch (JSONException e) {
                    }

                    try {
                        String strNotify = jsonDEV.getString("NOTIFY");
                        setNotifyLogin(strNotify);

                    } catch (JSONException e) {
                    }

                    try {
                        String strBackendLogResponseCode = jsonDEV.getString("LOG");
                        setBackendLogResponseCode(strBackendLogResponseCode);

                    } catch (JSONException e) {
                    }

                    // CONNECTION is read as a string and parsed again for each of SSID, SIGNAL and
                    // SESSIONS.
                    try {
                        JSONObject jsonConnection = new JSONObject(jsonDEV.getString("CONNECTION"));
                        String strSSID = jsonConnection.getString("SSID");
                        setWifiSsid(strSSID);

                    } catch (JSONException e) {
                    }

                    try {
                        JSONObject jsonConnection = new JSONObject(jsonDEV.getString("CONNECTION"));
                        String strSignal = jsonConnection.getString("SIGNAL");
                        setWifiSignal(strSignal);

                    } catch (JSONException e) {
                    }

                    try {
                        JSONObject jsonConnection = new JSONObject(jsonDEV.getString("CONNECTION"));
                        String strSessions = jsonConnection.getString("SESSIONS");
                        setSessions(strSessions);

                    } catch (JSONException e) {
                    }
                }

                // Type 0 reports device info, posted whether or not the parsing above succeeded.
                EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 0));

            } else if (cmd.equalsIgnoreCase("PIN")) {

                // RESULT "0" posts a PtUartResponseEvent of type 1. Any other value only hits
                // invalidPrecondition.
                try {
                    String result = jsonObject.getString("RESULT");
                    if (result == null || !result.equals("0")) {

                        Debug.invalidPrecondition();
                    } else
                        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 1, "", false));
                } catch (JSONException e) {
                }
            } else {

                // Stores the reply for both readers and releases a thread waiting in sendCmd.
                mResponse = msg;
                mSyncResponse = msg;
                mCmdWaitResponseFlag = false;

                // The -10007 result is only logged.
                if (cmd.equalsIgnoreCase("UART")) {
                    try {
                        String strResult = jsonObject.getString("RESULT");
                        if (strResult.equals("-10007"))
                            Debug.logMessage(m_strUID + ", Please check is this product support WIFI cmd?");
                    } catch (JSONException e) {
                        Debug.logError(e.toString());
                    }

                    // A registered UART listener takes the reply. Without one, the reply is parsed
                    // for device info.
                    IUartListener uartListener = mUartListener;
                    if (uartListener != null)
                        uartListener.onReceiveResponse(msg);
                    else {
                        try {
                            // A negative RESULT, a missing DATA, DATA of "ERROR" or DATA with no
                            // colon all post the error form of the event.
                            int strResult = jsonObject.getInt("RESULT");
                            if (strResult < 0) {
                                throw new JSONException("result < 0");
                            }

                            String strData = jsonObject.get("DATA").toString();
                            if (strData == null)
                                throw new JSONException("data is null");

                            if (strData.trim().equals("ERROR"))
                                throw new JSONException("data error: " + strData);

                            // Only the part after the first colon is kept; "A:B:C" stores "B".
                            String[] datas = strData.split(":");
                            if (datas.length < 2) {
                                Debug.logError("UID = " + m_strUID
                                        + ", Invalid Data = " + strData
                                        + ", Response = " + msg);
                                throw new JSONException("data length < 2");
                            }

                            mDeviceInfo = datas[1];

                            EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2, "READ DEVINFO", false));
                        } catch (JSONException e) {
                            EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2, "READ DEVINFO", true));
                        }
                    }
                }
            }
        }
    }

    /**
     * Connects to the device, runs the read loop on this thread and a send loop on a second
     * thread, and releases both ids when it ends. Subclasses handle readiness and replies.
     */
    public abstract class ThreadCmdSend extends Thread {

        private static final int MAXSIZE_RECVBUF = 1024;

        /**
         * Session and RDT ids, -1 when not held. A failed create leaves the negative code in
         * place.
         */
        private int mSID = -1;
        private int mRDT_ID = -1;
        private byte[] mRecvBuf = new byte[MAXSIZE_RECVBUF];
        private boolean mIsConnected = false;
        private Thread mSendThread = null;
        private boolean m_bStoped = false;

        /**
         * Returns the connected session id, or the negative error code, which is logged.
         */
        private int clientConnectDev() {

            int ret = IOTCAPIs.IOTC_Get_SessionID();
            if (ret < 0) {

                logConnectDev(ret);
                return ret;
            }

            // Connects by m_strUID on the id just obtained. A nonnegative result becomes the
            // session id.
            ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(m_strUID, ret);
            if (ret < 0) {
                logConnectDev(ret);
                return ret;
            }

            EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 0));

            setLog(2, "IOTC_Connect_ByUID(.)=" + ret);

            return ret;
        }

        /**
         * Reports 1001 and connects. On success it opens the RDT channel and reports 1002. A stop,
         * a connect error or a failed RDT_Create each report a status and return, leaving mRDT_ID
         * negative.
         */
        private void createRdtChannel() {

            updateConnectionStatus(1001, null);
            if (!m_bStoped) {
                mSID = clientConnectDev();
            }

            // A stop during the connect attempt reports 1006 instead of a connection error.
            if (m_bStoped) {
                updateConnectionStatus(1006, null);
                setErrorCode(String.valueOf(1006));
                return;
            }

            // -48 gives 1007, -90 gives 1008, and -18, -42 and any other code give 1004. In every
            // case the raw code is stored as the error code.
            if ((mSID < 0)) {
                if (mSID == -48) {
                    updateConnectionStatus(1007, "Max session when connecting [" + mSID + "]");

                } else if (mSID == -18) {
                    Debug.logError("IOTC connection received -18, Uid = " + m_strUID);
                    updateConnectionStatus(1004, null);

                } else if (mSID == -42) {
                    Debug.logError("IOTC connection received -42 (connection session re-creating), Uid = " + m_strUID);
                    updateConnectionStatus(1004, "Connection session re-creating [" + mSID + "]");

                } else if (mSID == -90) {
                    updateConnectionStatus(1008, null);

                } else {
                    updateConnectionStatus(1004, "Create Session fail [" + mSID + "]");
                }
                setErrorCode(mSID + "");
                return;
            }

            // On failure the session just opened is closed here, because the caller only checks
            // mRDT_ID.
            if ((mRDT_ID = RDTAPIs.RDT_Create(mSID, RDT_CONNECT_TIMEOUT, 0)) < 0) {
                IOTCAPIs.IOTC_Session_Close(mSID);
                updateConnectionStatus(1004, "Create RDT fail [" + mRDT_ID + "]");
                setErrorCode(mSID + "");
                return;
            }


            updateConnectionStatus(1002, null);

            St_RDT_Status status = new St_RDT_Status();
            RDTAPIs.RDT_Status_Check(mRDT_ID, status);
            setLog(2, "doPowertechVerify(), BufSizeInRecvQueue=" + status.BufSizeInRecvQueue
                    + ", BufSizeInSendQueue=" + status.BufSizeInSendQueue);

            onReady();
        }

        /**
         * Opens the channel and reads until stopped. Reads of -10007 count toward a session check,
         * other negative reads while connected report 1004, and positive reads go to
         * onReceiveResponse.
         */
        private void doClientReceive() {

            createRdtChannel();
            if (mRDT_ID < 0)
                return;

            // Set once the channel is open. It stops repeated close reports and tells run whether
            // to post a disconnect event.
            mIsConnected = true;
            // consecutive read timeouts since the last session check
            int timeoutCount = 0;
            do {

                // Waits up to 5 s for data. The stop flag is checked right after, so a stop is
                // seen on the next return.
                int ret = RDTAPIs.RDT_Read(mRDT_ID, mRecvBuf, MAXSIZE_RECVBUF, RDT_READ_TIMEOUT);
                if (m_bStoped)
                    return;

                // With no command pending, negative reads are skipped without counting.
                if ((mWaitCmdCount <= 0) && (ret < 0))
                    continue;

                mWaitCmdCount--;
                if (ret <= 0) {

                    // With commands pending, the first two consecutive -10007 reads only count.
                    // The third checks the session: a closed one reports 1005 once, and an open
                    // one on firmware below 2.0 that is still unverified reports 1003. The count
                    // then starts over.
                    if (ret == -10007) {
                        Double moduleFwVersionCode = exportModuleFwVersionCode();
                        int nextTimeoutCount = timeoutCount + 1;

                        if (timeoutCount >= RDT_RETRY_COUNT) {
                            int checkResult = IOTCAPIs.IOTC_Session_Check(mSID, new St_SInfo());
                            if (checkResult < 0) {
                                if (mIsConnected) {
                                    updateConnectionStatus(1005, "RDT_Read(.), Session close by timeout,=" + ret);
                                    mIsConnected = false;
                                    setErrorCode(String.valueOf(checkResult));
                                    timeoutCount = 0;
                                    continue;
                                }
                            } else if (moduleFwVersionCode != null && moduleFwVersionCode < 2.0 && !isVerified()) {
                                updateConnectionStatus(1003, "UART 1.0 check pin timeout");
                            }
                            timeoutCount = 0;
                        } else {
                            // Before the session check, firmware below 2.0 with no pin set and no
                            // verification reports 1003 at once, provided the session is still
                            // open.
                            if (moduleFwVersionCode != null && moduleFwVersionCode < 2.0 && !isSetPin() && !isVerified()) {
                                if (IOTCAPIs.IOTC_Session_Check(mSID, new St_SInfo()) < 0) {
                                    timeoutCount = nextTimeoutCount;
                                    continue;
                                }
                                updateConnectionStatus(1003, "UART 1.0 check pin timeout");
                            }
                            timeoutCount = nextTimeoutCount;
                        }

                        // Each -10007 read also posts a failed UART response of type 2.
                        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2, "", true));
                    } else if (ret < 0 && mIsConnected) {

                        // Other negative reads while connected report 1004 once, because
                        // mIsConnected is then cleared.
                        mConnectionStatus = 1004;
                        updateConnectionStatus(1004, "RDT_Read(.), Session close,=" + ret);
                        setErrorCode(String.valueOf(ret));
                        mIsConnected = false;
                    }
                    continue;
                }

                // Any data resets the run of timeouts.
                timeoutCount = 0;
                onReceiveResponse(mRecvBuf, ret);

            } while (!m_bStoped);
        }

        /**
         * Starts the loop that sends queued commands over the RDT channel until the session is
         * stopped.
         */
        private void startSendThread() {

            mSendThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    mSendThreadCount++;

                    if (mSendThreadCount != 1)
                        Debug.logError(m_strUID + " startSendThread [" + mSendThreadCount + "]");
                    mReadySendCmd = true;
                    String cmd;
                    while (!m_bStoped) {

                        // With an empty queue the loop sleeps 100 ms and polls again, so it
                        // notices a stop without blocking in take.
                        if (mCommandQueue.size() == 0) {
                            // Wait command feed
                            try {
                                Thread.sleep(100);
                                continue;
                            } catch (InterruptedException ignored) {
                            }
                        }

                        try {
                            // The pending count goes up before the send, which lets the read loop
                            // treat the next negative reads as replies that are missing.
                            cmd = mCommandQueue.take();
                            mWaitCmdCount++;

                            // Each command must be JSON with a CMD field. Any other string is
                            // dropped after being taken.
                            JSONObject jsonObject = new JSONObject(cmd);
                            String cmdTag = jsonObject.get("CMD").toString();

                            // Encoded with the pin in effect at this moment. A failed write
                            // reports 1004 inside doClientSend.
                            if (doClientSend(encodeDecode(cmd.getBytes(), mPinCode))) {

                                // After a PIN command is written, later commands and replies use
                                // the new pin.
                                if ("PIN".equals(cmdTag)) {
                                    mPinCode = mNewPinCode;
                                }

                                IUartListener uartListener = mUartListener;
                                if (uartListener != null) {
                                    uartListener.onSendCommand(cmd);
                                }
                            }

                        } catch (InterruptedException | JSONException ignored) {
                        }
                    }
                    Debug.logEmpty();

                    mReadySendCmd = false;
                    mSendThreadCount--;

                    Debug.logVerbose(" stopSendThread [" + mSendThreadCount + "]");
                }
            });

            mSendThread.start();
        }

        /**
         * Flags the stop, waits up to about one second for the send loop to end, then interrupts
         * it in case it is sleeping or blocked.
         */
        private void stopSendThread() {

            if (mSendThread != null) {

                m_bStoped = true;
                int ct = 0; // for case of dead, if other kill thread failed

                while (mReadySendCmd) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException ignored) {
                    }

                    if (++ct >= COMMAND_TIMEOUT / 4)
                        break;
                }

                mSendThread.interrupt();
                mSendThread = null;
            }


        }

        /**
         * Aborts the RDT channel and stops and closes the session, resetting each id to -1 so
         * repeated calls do nothing. Non-zero results are logged.
         */
        public synchronized void destroyRDT_ID() {

            int hasError_RDT_Abort = 0;
            int hasError_IOTC_Connect_Stop = 0;

            if (mRDT_ID > -1) {
                hasError_RDT_Abort = RDTAPIs.RDT_Abort(mRDT_ID);
                mRDT_ID = -1;
            }

            if (mSID > -1) {
                hasError_IOTC_Connect_Stop = IOTCAPIs.IOTC_Connect_Stop_BySID(mSID);
                IOTCAPIs.IOTC_Session_Close(mSID);
                mSID = -1;
            }

            if (hasError_RDT_Abort != 0 || hasError_IOTC_Connect_Stop != 0) {
                Debug.logError("uid = " + m_strUID + ", rdt = " + hasError_RDT_Abort + ", iotc = " + hasError_IOTC_Connect_Stop);
            }
        }

        /**
         * Writes bytes already encoded. It returns false when there is no channel, and on a write
         * error it reports 1004 and stores the code.
         */
        public boolean doClientSend(byte[] cmd) {

            if (mRDT_ID < 0) {
                return false;
            }

            int n = RDTAPIs.RDT_Write(mRDT_ID, cmd, cmd.length);
            if (n < 0) {

                updateConnectionStatus(1004, "SESSION_CLOSE_BY_REMOTE, REMOTE_TIMEOUT_DISCONNECT [" + n + "]");
                setErrorCode("" + n);
                return false;

            }

            return true;
        }

        public int getSID() {

            return mSID;
        }

        public boolean isBStoped() {

            return m_bStoped;
        }

        /**
         * Runs the session and then cleans up. The shared session fields are cleared only when
         * this thread is still the current one, so a newer session started meanwhile is left
         * alone.
         */
        @Override
        public void run() {

            // Runs at background priority. mThreadCount is only counted up and down for the log
            // lines.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            mThreadCount++;
            Debug.logSimple(m_strUID + " ThreadCmdSend going... [" + mThreadCount + "]");

            if (!m_bStoped) {
                startSendThread();
                doClientReceive();
            }

            boolean isCurrentSession;
            // Under the connection's monitor, the same lock startSess and stopSess hold, so the
            // check and the clearing happen together.
            synchronized (PKRdtConnection.this) {
                isCurrentSession = m_threadSession == this;
                if (isCurrentSession) {
                    mDeviceInfo = null;
                    m_threadSession = null;
                }
            }

            // The send loop is stopped before the ids are released, so it cannot write on a closed
            // channel.
            stopSendThread();
            destroyRDT_ID();

            // A disconnect event is posted only if the channel was open and no read error had
            // already cleared the flag.
            if (mIsConnected) {
                EventBus.getDefault().post(new PtDisconnectEvent(m_strUID, 1, 1005));
            }

            // The current session reports its end only when no stop, fail, disconnect or
            // max-session status is set already.
            if (isCurrentSession && m_threadSession == null
                    && mConnectionStatus != 1004
                    && mConnectionStatus != 1005
                    && mConnectionStatus != 1006
                    && mConnectionStatus != 1007) {
                // An RDT error code below -1 kept from a failed create is reported as 1004 with
                // that code. Any other end is reported as 1005.
                if (mRDT_ID < -1) {
                    updateConnectionStatus(1004, null);
                    setErrorCode("" + mRDT_ID);
                } else
                    updateConnectionStatus(1005, null);
            }

            mThreadCount--;
            Debug.logSimple(m_strUID + " ===ThreadCmdSend exit. [" + mThreadCount + "]");
        }

        /**
         * Sets the flag and releases both ids at once. Interrupting the send thread wakes it from
         * its sleep so it sees the flag.
         */
        public void setBStoped(boolean bStoped) {

            m_bStoped = bStoped;

            destroyRDT_ID();

            if (mSendThread != null && bStoped)
                mSendThread.interrupt();
        }

        /**
         * Called on this thread once the channel is open.
         */
        public abstract void onReady();

        /**
         * Called on this thread with the receive buffer and the byte count of each positive read.
         * The buffer is reused by the next read.
         */
        public abstract void onReceiveResponse(byte[] recvBuf, int n);

    }
}
