/*
 * Device connection for the APHCAM device type, built on the PKAvapiConnection session. It runs
 * its own session thread, which catches two upgrade responses, checks module firmware against a
 * backend OTA record, and sends upgrade requests over IOCtrl. A module update goes from
 * otaModuleFwUpgradeChecker to onCheckModuleFwInBackground, which sets mIsModuleFwNeededUpgrade,
 * then to startUpgradeModuleFirmware, and AphcamSessionThread handles the reply. A product upgrade
 * goes from sendUpgradeGateFirmwareCmdAsync to the product-upgrade response; on success, the
 * session is restarted on a new thread and mResponse is set. Both successful upgrade paths clear
 * mFwVersion and mNtpConfig and set the connection status to 1006.
 */
package tw.selvitro.model.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.util.Hex;
import com.tutk.IOTC.Camera;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;
import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.backend.ResponseOtaTutk;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtFirmwareUpdateFinishedEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.HttpURLConnectionModel;
import tw.selvitro.model.utils.Packet;
import tw.lanmeto.log.Debug;

public class AphcamConnection extends PKAvapiConnection implements IGateConnection {

    public AphcamConnection(@Nullable IBasicApplication basicApplication, @Nullable BackendDatabase backendDatabase, @Nullable SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String deviceUid) {
        super(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
        // Same key that ConnectionFactory.createNetConnection maps to this class.
        mUuidType = "APHCAM";
    }

    private static final int IOTYPE_USER_IPCAM_PINCODE_REQ = 0x0332;
    private static final int IOTYPE_USER_IPCAM_PINCODE_RESP = 0x0333;

    /**
     * Session thread that takes the two upgrade responses before passing messages to the parent
     * handler; startSess installs it.
     */
    public class AphcamSessionThread extends ThreadSession {

        public AphcamSessionThread(int localChannel) {
            super(localChannel);
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
            // The module-firmware response returns without reaching super.receiveIOCtrlData. The
            // product-upgrade response and all other message types fall through to it.
            switch (avIOCtrlMsgType) {
                case IOTYPE_USER_IPCAM_STARTFWUPGRADE_RESP: {
                    SMsgAVIoctrlStartFWUpgradeResp resp = new SMsgAVIoctrlStartFWUpgradeResp(data);
                    // Only result 200 stops the session and clears the cached version and NTP
                    // config. The finished event below is posted for every result and carries the
                    // raw value.
                    if (resp.getResult() == 200) {
                        // 韌體更新完成，需要重新設定 & 連線
                        stopSess();
                        updateConnectionStatus(1006, null);
                        mFwVersion = null;
                        mNtpConfig = null;
                    }

                    Debug.logSimple(m_strUID + " response: " + resp.getResult());
                    EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(m_strUID, 2, true, resp.getResult()));
                }
                return;

                case IOTYPE_USER_IPCAM_STARTPRODUCTUPGRADE_RESP: {
                    SMsgAVIoctrlStartProductUpgradeResp resp = new SMsgAVIoctrlStartProductUpgradeResp(data);

                    Debug.logSimple(m_strUID + ", response: " + resp.getResponse() + ", response raw data: " + Hex.bytesToStringUppercase(resp.getResponseRawData()));
                    // Upgrade success is checked before download success. Both flags come from the
                    // same payload, read once as an integer and once as text.
                    if (resp.isUpgradeSuccess()) {
                        Debug.logSimple("Upgrade Status: Upgrade Success");
                        // The restart polls with sleeps until the old session is gone and a new
                        // one is up, so it runs on its own thread instead of the one delivering
                        // this response. mResponse becomes "200" only after the restart returns.
                        new Thread(() -> {
                            updateConnectionStatus(1006, null);
                            mFwVersion = null;
                            mNtpConfig = null;
                            onRestartSessWithWaitInBackground();
                            mResponse = "200";
                        }).start();
                    } else if (resp.isDownloadSuccess()) {
                        Debug.logSimple("Upgrade Status: Download Success");
                    } else {
                        Debug.logError(m_strUID + " Upgrade Fail, response = " + resp.getResponse());
                        mResponse = resp.getResponse();
                    }
                }
                break;
            }
            super.receiveIOCtrlData(camera, avChannel, avIOCtrlMsgType, data);
        }
    }

    /**
     * Compares the device's reported version with the OTA record's version. It returns with no
     * change on a missing current version, a missing version or URL in the record, or a string
     * that does not have four dot-separated parts.
     */
    private void onCheckModuleFwInBackground(@NonNull ResponseOtaTutk responseOtaTutk) {
        String currentFwVer = getFwVersion();

        if (currentFwVer == null) {
            Debug.invalidPrecondition();
            return;
        }

        String latestFwVer = responseOtaTutk.getVersion();
        String latestFwUrl = responseOtaTutk.getFwUrl();
        if (latestFwVer != null && latestFwUrl != null) {
            currentFwVer = currentFwVer.split(",")[0];
            String[] currentFwVerInfo = currentFwVer.split("\\.");
            if (currentFwVerInfo.length != 4) {
                Debug.logError("Invalid Format, currentFwVer = " + currentFwVer);
                return;
            }

            String[] latestFwVerInfo = latestFwVer.split("\\.");
            if (latestFwVerInfo.length != 4) {
                Debug.logError("Invalid Format, latestFwVer = " + latestFwVer);
                return;
            }

            for (int i = 0; i < currentFwVerInfo.length; i++) {
                Integer currentVer = Integer.parseInt(currentFwVerInfo[i]);
                Integer latestVer = Integer.parseInt(latestFwVerInfo[i]);
                if (currentVer < latestVer) {
                    mIsModuleFwNeededUpgrade = true;
                    EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
                    return;
                }
            }
        }
    }

    /**
     * Blocking restart: stops the session, waits until m_threadSession is null, then starts a new
     * one. It waits while the status is 1000 or 1001, and if the status ends at 1002 it also waits
     * until mAVCamera is set. Each wait polls every 20 ms with no limit. An interrupt is only
     * printed, and the loop keeps polling.
     */
    public void onRestartSessWithWaitInBackground() {
        Debug.logSimple("Start restart session");
        stopSess();
        do {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (null != m_threadSession);
        // Extra 100 ms pause between teardown and the new startSess.
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        startSess();
        do {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (getStatus() == 1000 || getStatus() == 1001);
        if (getStatus() == 1002) {
                do {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (null == mAVCamera);
        }
        Debug.logSimple("End restart session,  connection Status = " + getStatus());
    }


    /**
     * Runs only if the parent check passes. A successful OTA record already cached in
     * BackendDatabase is used at once; otherwise a backend firmware check is queued and its
     * response drives the same comparison.
     */
    @Override
    public boolean otaModuleFwUpgradeChecker() {
        if (!super.otaModuleFwUpgradeChecker()) {
            return false;
        }
        ResponseOtaTutk responseOtaTutk = mBackendDatabase.getSuccessfulResponseOtaFwAPHCAM();
        if (responseOtaTutk != null) {
            new Thread(() -> {
                onCheckModuleFwInBackground(responseOtaTutk);
                // Posted after every check, in addition to the event that
                // onCheckModuleFwInBackground posts when an upgrade is needed.
                EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
            }).start();
            return true;
        }
        AphcamConnection aliveConnection = this;
        // Returns whatever enqueueCmdCheckFirmware returns, so true here means the request was
        // queued, not that the check finished.
        return BackendRestCmdModel.enqueueCmdCheckFirmware(mBackendDatabase, aliveConnection, 2, (event) -> {
            Response response = event.getResponse();
            if (!HttpURLConnectionModel.checkHttpCmdResponse(event)) {
                return;
            }
            // Any response body that is not a ResponseOtaTutk is logged as a broken precondition,
            // and no check runs.
            if (response != null && response.body() instanceof ResponseOtaTutk) {
                new Thread(() -> {
                    onCheckModuleFwInBackground((ResponseOtaTutk) response.body());
                    EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
                }).start();
            } else {
                Debug.invalidPrecondition();
            }
        });
    }

    private static final int IOTYPE_USER_IPCAM_STARTPRODUCTUPGRADE_REQ = 0x0740;
    private static final int IOTYPE_USER_IPCAM_STARTPRODUCTUPGRADE_RESP = 0x0741;

    /**
     * Sends the firmware URL as the product-upgrade request on the session's camera channel. The
     * outcome arrives later in AphcamSessionThread, and true means only that the request was sent.
     */
    public boolean sendUpgradeGateFirmwareCmdAsync(@NonNull String url) {
        if (mAVCamera == null) {
            Debug.invalidPrecondition();
            return false;
        }
        sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, IOTYPE_USER_IPCAM_STARTPRODUCTUPGRADE_REQ, new SMsgAVIoctrlStartProductUpgradeReq(url).toByte());
        return true;
    }

    public class SMsgAVIoctrlStartProductUpgradeReq {
        private String mUrl;

        public SMsgAVIoctrlStartProductUpgradeReq(String url) {
            this.mUrl = url;
        }

        /**
         * String.getBytes uses the platform default charset, with no terminator or length prefix
         * added.
         */
        public byte[] toByte() {
            return mUrl.getBytes();
        }
    }

    /**
     * Parses one payload two ways. As trimmed text, download success means it equals "200". As an
     * integer from the first four bytes, read by Packet.byteArrayToInt_Little, upgrade success
     * means it equals 400.
     */
    public class SMsgAVIoctrlStartProductUpgradeResp {
        private String mResponse;
        private byte[] mResponseRawData;
        private boolean mIsDownloadSuccess;
        private boolean mIsUpgradeSuccess;

        public SMsgAVIoctrlStartProductUpgradeResp(byte[] data) {
            mResponseRawData = data;
            mResponse = new String(data).trim();
            mIsDownloadSuccess = mResponse.equals(String.valueOf(200));
            try {
                // Arrays.copyOfRange pads with zero bytes when data is shorter than four, so a
                // short payload still parses. The catch turns any exception here into a
                // non-success.
                mIsUpgradeSuccess = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4)) == 400;
            } catch (Exception e) {
                Debug.logError(e.toString());
                mIsUpgradeSuccess = false;
            }
        }

        public String getResponse() {
            return mResponse;
        }

        public byte[] getResponseRawData() {
            return mResponseRawData;
        }

        public boolean isDownloadSuccess() {
            return mIsDownloadSuccess;
        }

        public boolean isUpgradeSuccess() {
            return mIsUpgradeSuccess;
        }
    }

    @Override
    public int getMotionSensitivityLevelHigh() {
        return 75;
    }

    private static final int IOTYPE_USER_IPCAM_STARTFWUPGRADE_REQ = 0x0800;
    private static final int IOTYPE_USER_IPCAM_STARTFWUPGRADE_RESP = 0x0801;

    /**
     * Sends only while a session thread and camera exist and the status is 1002; otherwise it logs
     * and does nothing.
     */
    public void setDefaultIPCamVideoMode() {
        if ((m_threadSession == null) || (mAVCamera == null) || (mConnectionStatus != 1002)) {
            Debug.invalidPrecondition();
            return;
        }
        sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(m_threadSession.mCameraChannel, (byte) 1));
    }

    /**
     * Needs mIsModuleFwNeededUpgrade, which only onCheckModuleFwInBackground sets, and a live
     * camera. The request carries the camera channel, and the reply is handled in
     * AphcamSessionThread.
     */
    @Override
    public boolean startUpgradeModuleFirmware() {
        if (mIsModuleFwNeededUpgrade && (mAVCamera != null)) {
            sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, IOTYPE_USER_IPCAM_STARTFWUPGRADE_REQ, new SMsgAVIoctrlStartFWUpgradeReq(m_threadSession.mCameraChannel).toByte());
        } else {
            Debug.invalidPrecondition();
            return false;
        }
        return true;
    }

    public class SMsgAVIoctrlStartFWUpgradeResp {
        private int mResult;

        public SMsgAVIoctrlStartFWUpgradeResp(byte[] data) {
            // The result is the integer in the first four payload bytes, decoded by
            // Packet.byteArrayToInt_Little; 200 is the value the session thread treats as success.
            mResult = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4));
        }

        public int getResult() {
            return mResult;
        }
    }

    public class SMsgAVIoctrlStartFWUpgradeReq {
        private int mChannel;

        public SMsgAVIoctrlStartFWUpgradeReq(int channel) {
            this.mChannel = channel;
        }

        public byte[] toByte() {
            // Copies the first four bytes of the encoded channel into a new four-byte array, so
            // the payload is always four bytes.
            byte[] toByteArray = new byte[4];
            System.arraycopy(Packet.intToByteArray_Little(mChannel), 0, toByteArray, 0, 4);
            return toByteArray;
        }
    }

    /**
     * Synchronized, so two concurrent calls cannot both see a null m_threadSession and start two
     * threads. The device-specific thread is created with status 1001 before delegating to the
     * parent.
     */
    @Override
    public synchronized void startSess() {
        if (m_threadSession == null) {
            updateConnectionStatus(1001, null);

            m_threadSession = new AphcamSessionThread(0);
            m_threadSession.start();
        }

        super.startSess();
    }

}
