/*
 * Extends the base AV API camera connection with two request/reply exchanges handled in its own
 * session thread. For motion detection, enableMotionDetection records the wanted state and reads
 * the current settings; the reply handler compares them and sends a set request when they differ.
 * For firmware, a settings read leads to a package-name read, whose URL goes to a backend check
 * that may flag an upgrade and keep the backend's firmware URL. startUpgradeModuleFirmware then
 * sends that URL, and a success reply stops the session. The pending motion state, the latest
 * firmware URL and the session thread are shared between these steps.
 */
package tw.selvitro.model.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tutk.IOTC.Camera;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.backend.ApexisOta;
import tw.selvitro.model.backend.ResponseOtaApexis;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtIPCamStatusEvent;
import tw.selvitro.model.utils.Packet;
import tw.lanmeto.log.Debug;

public class ApexisConnection extends PKAvapiConnection {

    /**
     * Request and response codes come in pairs, each response being its request plus one, e.g.
     * 61862 is answered by 61863; the session thread switches on the response codes.
     */
    private static final int IOTYPE_SUMPPLE_HAISI_GET_OTA_SETTINGS_REQ = 61862;
    private static final int IOTYPE_SUMPPLE_HAISI_GET_OTA_SETTINGS_RESP = 61863;
    private static final int IOTYPE_SUMPPLE_HAISI_SET_OTA_SETTINGS_REQ = 61864;
    private static final int IOTYPE_SUMPPLE_HAISI_SET_OTA_SETTINGS_RESP = 61865;
    private static final int IOTYPE_SUMPPLE_HAISI_GET_OTA_PACKET_NAME_REQ = 61866;
    private static final int IOTYPE_SUMPPLE_HAISI_GET_OTA_PACKET_NAME_RESP = 61867;

    /**
     * Result codes for the set-settings reply; the handler compares the reply's first four bytes,
     * read little-endian, only against OTA_SUCCESS.
     */
    private static final int OTA_SUCCESS = 1;
    private static final int OTA_FAIL_NO_SDCARD = -1;
    private static final int OTA_FAIL_LATEST_FW = -2;
    private static final int OTA_FAIL_FILE_NOT_EXIST = -3;
    private static final int OTA_FAIL_UNSUPPORT = -4;

    /**
     * These three are written by the settings-reply handler and mirror the mode, URL and hour
     * fields of the 136-byte settings block.
     */
    private String mCurrentUrl = null;  //current Setting URL
    /**
     * Set from the backend's firmware URL on any HTTP 200 reply carrying one, whether or not an
     * upgrade is needed; startUpgradeModuleFirmware refuses to run while it is null.
     */
    private String mLatestOtaUrl = null;        //need upgrade URL
    private int mCurrentModeSetting = 0;
    private int mCurrentHourSetting = 0;

    public ApexisConnection(@Nullable IBasicApplication baseApplication, @Nullable BackendDatabase backendDatabase, @Nullable SharedPreferencesDatabase sharedPreferencesDatabase, String aUid) {
        super(baseApplication, backendDatabase, sharedPreferencesDatabase, aUid);
    }

    @Override
    public synchronized void startSess() {
        // The session thread is created only once, on channel 0; a later call keeps the existing
        // thread but still reaches super.startSess().
        if (m_threadSession == null) {
            updateConnectionStatus(1001, null);
            m_threadSession = new ApexisSessionThread(0);
            m_threadSession.start();
        }
        super.startSess();
    }

    public void checkFirmwareVersion() {
        // Sends a settings block with mode 0, no URL and hour 0 as a read request; the reply is
        // parsed in the GET_OTA_SETTINGS_RESP case, which then calls otaModuleFwUpgradeChecker.
        sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, IOTYPE_SUMPPLE_HAISI_GET_OTA_SETTINGS_REQ, SMsgAVIoctrlOTASettings.parseContent(0, "", 0));
    }

    @Override
    public boolean otaModuleFwUpgradeChecker() {
        // When the base check fails or no camera is set, the method returns false without sending
        // anything.
        if (!super.otaModuleFwUpgradeChecker()) return false;

        if (mAVCamera == null) return false;
        Debug.logSimple("Enter otaModuleFwUpgradeChecker!!");
        // The reply is handled in the GET_OTA_PACKET_NAME_RESP case, which queries the backend
        // asynchronously, so true means only that the request went out.
        sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, IOTYPE_SUMPPLE_HAISI_GET_OTA_PACKET_NAME_REQ, SMsgAVIoctrlOTAPacketName.parseContent(""));
        return true;
    }

    @Override
    public void enableMotionDetection(boolean aIsEnable) {
        if (m_threadSession == null) {
            return;
        }

        if (mAVCamera == null) {
            return;
        }

        // Only status 1002 lets the request through; in any other state the wanted setting is not
        // recorded either.
        if (mConnectionStatus != 1002) {
            return;
        }

        // The wanted state is stored here, not sent: the current settings are read first with 806,
        // and the 807 handler sends a change only when it differs.
        if (aIsEnable) {
            mNextEnableMotion = 1;
        } else {
            mNextEnableMotion = 0;
        }

        sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(m_threadSession.mCameraChannel));
    }

    @Override
    public boolean startUpgradeModuleFirmware() {
        // Needs a prior backend check that produced a URL; mode 1 and hour 0 are sent, and the
        // outcome comes back in the SET_OTA_SETTINGS_RESP case.
        if (mLatestOtaUrl == null) return false;
        upgradeFirmware(1, mLatestOtaUrl, 0);
        return true;
    }

    /**
     * Returns with no signal to the caller when no camera is set.
     */
    public void upgradeFirmware(int mode, String url, int hour){
        if (mAVCamera == null) return;
        sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, IOTYPE_SUMPPLE_HAISI_SET_OTA_SETTINGS_REQ, SMsgAVIoctrlOTASettings.parseContent(mode, url, hour));
    }

    public class ApexisSessionThread extends PKAvapiConnection.ThreadSession {
        public ApexisSessionThread(int aCameraChannel) {
            super(aCameraChannel);
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) {
            switch (type) {
                case 805:
                    // motion detection was set, read it back
                    sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(m_threadSession.mCameraChannel));
                    break;
                case 807:
                    SMsgAVIoctrlGetMotionDetectResp resp = new SMsgAVIoctrlGetMotionDetectResp(data);
                    // A sensitivity of 0 counts as disabled and any other value as enabled.
                    if (resp.getSensitivity() == 0) {
                        mEnableMotion = 0;
                    } else {
                        mEnableMotion = 1;
                    }
                    EventBus.getDefault().post(new PtIPCamStatusEvent(new PtIPCamStatusEvent.IPCamStatus(m_strUID, mEnableMotion)));
                    // -1 means no pending request. mNextEnableMotion is not cleared after sending,
                    // so each later 807 reply repeats this comparison, and sets keep going out
                    // until the read state equals it. Only replies on avIndex 0 trigger a set.
                    if (mNextEnableMotion != -1 && mNextEnableMotion != mEnableMotion && (avIndex == 0)) {
                        // The set request starts from the reply just parsed, so the channel comes
                        // from the device's own data.
                        SMsgAVIoctrlSetMotionDetectReq setResp = new SMsgAVIoctrlSetMotionDetectReq(data);
                        setResp.setSdrcEnable(mNextEnableMotion == 1 ? 1 : 0x00);
                        setResp.setSensitivity(mNextEnableMotion == 1 ? getMotionSensitivityLevelHigh() : 0x00);
                        sendIOCtrl(mAVCamera, mCameraChannel, 804, setResp.parseContent());
                    }
                    break;
                case IOTYPE_SUMPPLE_HAISI_GET_OTA_SETTINGS_RESP:
                    // The payload must hold the whole 136-byte settings block: mode at 0 to 3, URL
                    // at 4 to 131 and hour at 132 to 135, the layout
                    // SMsgAVIoctrlOTASettings.parseContent writes.
                    if (data == null || data.length < 136) {
                        break;
                    }
                    byte[] urlByte = new byte[128];
                    // Bytes are combined lowest first, e.g. 01 00 00 00 gives mode 1.
                    mCurrentModeSetting = (data[3] << 24) + (data[2] << 16) + (data[1] << 8) + data[0];
                    System.arraycopy(data, 4, urlByte, 0, 128);
                    // trim also strips the NUL padding after the URL, since String.trim removes
                    // every character up to U+0020.
                    mCurrentUrl = (new String(urlByte)).trim();
                    mCurrentHourSetting = (data[135] << 24) + (data[134] << 16) + (data[133] << 8) + data[132];
                    // Chains the settings read straight into the package-name request.
                    otaModuleFwUpgradeChecker();
                    break;
                case IOTYPE_SUMPPLE_HAISI_SET_OTA_SETTINGS_RESP:
                    if (data == null || data.length < 4) {
                        break;
                    }
                    // Any result other than OTA_SUCCESS leaves the session running and posts
                    // nothing. On success, the session is stopped, status 1006 is reported, the
                    // cached firmware version and NTP config are cleared, and PtDevInfoUpdateEvent
                    // with 2 is posted.
                    if ((data[3] << 24) + (data[2] << 16) + (data[1] << 8) + data[0] == OTA_SUCCESS) {
                        stopSess();
                        updateConnectionStatus(1006, null);
                        mFwVersion = null;
                        mNtpConfig = null;
                        EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
                    }
                    break;
                case IOTYPE_SUMPPLE_HAISI_GET_OTA_PACKET_NAME_RESP:
                    // The whole payload is decoded as the package URL, with trim removing the
                    // trailing NUL padding.
                    String url = (new String(data)).trim();
                    ApexisOta ota = new ApexisOta();
                    // The call is enqueued, so its result reaches the callback after this handler
                    // has returned.
                    Call<ResponseOtaApexis> call = ota.getAgent().upgradeCheck(url);
                    call.enqueue(new Callback<ResponseOtaApexis>() {
                        @Override
                        public void onResponse(Call<ResponseOtaApexis> call, retrofit2.Response<ResponseOtaApexis> response) {
                            // The flag is reset first, so a non-200 reply, an unknown version or a
                            // missing URL leaves it false; onFailure leaves it unchanged.
                            mIsModuleFwNeededUpgrade = false;
                            if (getFwVersion() != null && response.code() == 200) {
                                String versionTag = String.format("FV0%s%s", getFwVersion().split(",")[0].split("\\.")[3], "");
                                if (response.body() != null) {
                                    if (response.body().getFwUrl() != null) {
                                        mLatestOtaUrl = response.body().getFwUrl();

                                        // An upgrade is flagged, and listeners notified, only when
                                        // the backend URL does not contain the current tag.
                                        if (mLatestOtaUrl.indexOf(versionTag) < 0) {
                                            mIsModuleFwNeededUpgrade = true;

                                            EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 2));
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseOtaApexis> call, Throwable t) {

                        }
                    });
                    break;
                default:
                    super.receiveIOCtrlData(camera, avIndex, type, data);
            }
        }
    }

    public static class SMsgAVIoctrlOTASettings {
        int mode;
        byte[] url = new byte[128];
        int hour;

        /**
         * Static, so it builds the block from its arguments rather than from the instance fields.
         * The 136 bytes hold mode from intToByteArray_Little at 0, the URL bytes at 4 cut to at
         * most 128, and hour at 132; a shorter URL leaves the rest zero.
         */
        public static byte[] parseContent(int mode, String url, int hour) {
            byte[] buf = new byte[136];

            System.arraycopy(Packet.intToByteArray_Little(mode), 0, buf, 0, 4);
            System.arraycopy(url.getBytes(), 0, buf, 4, Math.min(url.getBytes().length, 128));
            System.arraycopy(Packet.intToByteArray_Little(hour), 0, buf, 132, 4);

            return buf;
        }
    }

    public static class SMsgAVIoctrlOTAPacketName {
        byte[] name = new byte[128];

        public static byte[] parseContent(String name) {
            byte[] buf = new byte[128];
            // The name must fit in 128 bytes: a longer one makes arraycopy throw
            // IndexOutOfBoundsException, and a shorter one leaves the tail zero.
            System.arraycopy(name.getBytes(), 0, buf, 0, name.getBytes().length);

            return buf;
        }
    }

    /**
     * Extends the parsed reply so a set request can start from the device's current values.
     */
    public static class SMsgAVIoctrlSetMotionDetectReq extends SMsgAVIoctrlGetMotionDetectResp {
        public SMsgAVIoctrlSetMotionDetectReq(@NonNull byte[] data) {
            super(data);
        }

        /**
         * Only channel and sensitivity go into the payload, as two four-byte values; other fields,
         * sdrcEnable included, are not written.
         */
        public byte[] parseContent() {
            List<byte[]> list;
            list = new ArrayList();

            list.add(Packet.intToByteArray_Little(channel));
            list.add(Packet.intToByteArray_Little(sensitivity));

            return Packet.exportByteArray(list);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectResp {
        int channel;
        int sensitivity;
        int emailEnable;
        int serverpushEnable;
        int alarmoutEnable;
        int ftpEnable;
        int sdrcEnable;
        int alarmInterval;
        int dropboxUploadEnable;
        int[] startX = new int[3];
        int[] startY = new int[3];
        int[] endX = new int[3];
        int[] endY = new int[3];

        /**
         * Reads 21 four-byte little-endian ints in order: nine settings in bytes 0 to 35, then
         * startX at 36 to 47, startY at 48 to 59, endX at 60 to 71 and endY at 72 to 83.
         * copyOfRange zero-pads a short tail but throws once a start offset passes the length, so
         * data needs at least 80 bytes.
         */
        public SMsgAVIoctrlGetMotionDetectResp(@NonNull byte[] data) {
            channel = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4));
            sensitivity = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4, 8));
            emailEnable = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 8, 12));
            serverpushEnable = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 12, 16));
            alarmoutEnable = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 16, 20));
            ftpEnable = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 20, 24));
            sdrcEnable = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 24, 28));
            alarmInterval = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 28, 32));
            dropboxUploadEnable = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 32, 36));

            startX[0] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 36, 40));
            startX[1] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 40, 44));
            startX[2] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 44, 48));

            startY[0] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 48, 52));
            startY[1] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 52, 56));
            startY[2] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 56, 60));

            endX[0] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 60, 64));
            endX[1] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 64, 68));
            endX[2] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 68, 72));

            endY[0] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 72, 76));
            endY[1] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 76, 80));
            endY[2] = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 80, 84));
        }

        public int getSensitivity() {
            return sensitivity;
        }

        public void setSdrcEnable(int sdrcEnable) {
            this.sdrcEnable = sdrcEnable;
        }

        public void setSensitivity(int sensitivity) {
            this.sensitivity = sensitivity;
        }
    }
}
