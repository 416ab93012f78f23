/*
 * Manages one IP camera over the IOTC Camera API and turns its callbacks into EventBus events. A
 * ThreadSession worker on channel 0 creates the Camera, connects with the PIN, waits for a
 * callback to report the result and then loops, draining queued playback controls, until it is
 * stopped or the status passes 1003. A second ThreadSession on another channel serves playback,
 * shares the same Camera, and is started only when the camera answers a playback control. Most
 * public commands check the worker, the Camera and status 1002 before sending an IOCtrl request,
 * and receiveIOCtrlData parses each reply and posts the matching event. UART command strings go
 * through mCommandQueue to a send thread; a synchronous caller polls a flag that onReceiveResponse
 * clears.
 */
package tw.selvitro.model.connection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.util.Hex;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.ClientIOTCListener;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.ReceiveFrameListener;
import com.tutk.IOTC.St_SInfo;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.command.PkUartV1;
import tw.selvitro.model.events.PtCameraEventListResponse;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.events.PtEnableIPCamEvent;
import tw.selvitro.model.events.PtIPCamReadyEvent;
import tw.selvitro.model.events.PtIPCamSnapshotEvent;
import tw.selvitro.model.events.PtIPCamStatusEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.events.PtWifiRefreshEvent;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.utils.Packet;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.model.wifiApInfo.PKAvapiWifiAp;
import tw.lanmeto.log.Debug;

/**
 * Monitor serves as both view types of IViewIPCamConnection and SAvEvent as its playback event
 * type. State is shared between the caller's threads, the worker threads, the send thread and the
 * Camera callbacks through plain fields, so most methods copy a field into a local before using
 * it.
 */
public class PKAvapiConnection extends PKConnection implements IViewIPCamConnection<Monitor, Monitor, PKAvapiConnection.SAvEvent>, INetConnection {
    public static final int STATUS_DISABLE = 0;
    public static final int STATUS_ENABLE = 1;
    public static final int STATUS_UNKNOWN = -1;
    /**
     * playbackEvent refuses a new control once this many are already waiting in
     * mPlaybackEventQueue, and returns false instead of blocking.
     */
    public  static final int EVENT_QUEUE_SIZE = 100;
    private static final int COMMAND_IDLE = 1000;
    private static final int COMMAND_TIMEOUT = 100;
    private static final int CONNECT_TIMEOUT = 5000;
    private static boolean DEBUG;
    /**
     * The GET response is parsed into ntp_conf by receiveIOCtrlData and re-arms syncTimeConfig.
     * setTimeConfig sends the SET request.
     */
    private static final int IOTYPE_USER_GET_IPC_TIME_REQ = 20480;
    private static final int IOTYPE_USER_GET_IPC_TIME_RESP = 20482;
    private static final int IOTYPE_USER_IPCAM_GETWIFIAP_REQ = 1846;
    private static final int IOTYPE_USER_IPCAM_GETWIFIAP_RESP = 1847;
    protected static final int IOTYPE_USER_IPCAM_MCU_FW_UPGRADE_REQ = 1856;
    protected static final int IOTYPE_USER_IPCAM_MCU_FW_UPGRADE_RESP = 1857;
    private static final int IOTYPE_USER_IPCAM_SETWIFIAP_REQ = 1844;
    private static final int IOTYPE_USER_IPCAM_SETWIFIAP_RESP = 1845;
    /**
     * Carries UART command bytes from ThreadCmdSend.sendCmd(byte[]). The matching response type is
     * routed to onReceiveResponse.
     */
    private static final int IOTYPE_USER_IPCAM_UARTDATATRANFER_REQ = 1824;
    private static final int IOTYPE_USER_IPCAM_UARTDATATRANFER_RESP = 1825;
    private static final int IOTYPE_USER_SET_IPC_TIME_REQ = 20481;
    private static final int IOTYPE_USER_SET_IPC_TIME_RESP = 20483;
    /**
     * Created only by the channel 0 worker in clientConnectDev and set back to null by that
     * worker's destroyAvapiChannel or by a failed connect. The playback worker reuses it rather
     * than creating its own.
     */
    protected Camera mAVCamera = null;
    /**
     * Starts at 1000, which updateConnectionStatus labels Init. Commands require 1002 (Connected),
     * and doClientReceive keeps looping while the value stays at or below 1003.
     */
    protected int mConnectionStatus = 1000;
    /**
     * The channel 0 worker. It is set by startSess and cleared by the worker's own run() on exit,
     * so a null value means no session is running.
     */
    protected ThreadSession m_threadSession = null;
    /**
     * Set by startPlaybackSess when a playback control reply asks for it, and cleared by the
     * playback worker's run() on exit. At most one exists at a time.
     */
    protected ThreadSession m_PlaybackSession = null;
    /**
     * Stays null until the camera answers a time request. setTimeConfig edits this copy and sends
     * it back, so setting the time needs a prior syncTimeConfig round trip.
     */
    protected ntp_conf mNtpConfig = null;
    /**
     * Size of the last frame seen on the main channel. It is reset to null whenever a stream stops
     * or the status leaves 1002, so the next frame posts PtIPCamReadyEvent again.
     */
    private Rect mStreamInfo = null;
    private static final boolean RUN_SOFTWARE_DECODE_DEFAULT = false;
    /**
     * A value equal to getIPCamDefaultPassword() means no PIN is set. Both isSetPin and
     * createAvapiChannel compare against it.
     */
    private String mPinCode = getIPCamDefaultPassword();//default value
    /**
     * sendCmd sets it for a synchronous command, and onReceiveResponse clears it when a
     * CRLF-terminated line arrives, which ends the polling loop early.
     */
    private boolean mCmdWaitResponseFlag = false;
    /**
     * A value of -1 means no pending change. enableMotionDetection stores 0 or 1 here, and
     * processMotionDetectResp consumes it and resets it to -1.
     */
    protected int mEnableMotion = -1;
    /**
     * Only processMotionDetectResp reads it. In the default product branch, no set request is sent
     * while it is -1 or equal to mEnableMotion.
     */
    protected int mNextEnableMotion = -1;
    /**
     * Stays -1 until the reply to the video mode request sent at connect arrives. flipIPCam
     * toggles bit 0 and mirrorIPCam toggles bit 1.
     */
    protected int mVideoMode = -1;
    private boolean mRunSoftwareDecode = RUN_SOFTWARE_DECODE_DEFAULT;
    private boolean mIPCamRunning = false;
    private boolean mPlaybackRunning = false;
    /**
     * The control value last sent to the camera. doClientReceive uses it to wait for the old
     * playback session to end before sending control 16 right after control 1.
     */
    private int mPlaybackLastControl = -1;
    /**
     * Any thread can fill it through playbackEvent. Only the channel 0 worker drains it, about
     * once a second.
     */
    private LinkedBlockingQueue<PlaybackEvent> mPlaybackEventQueue = new LinkedBlockingQueue<>();
    /**
     * True while the send thread's loop runs. stopSendThread polls it to wait for that loop to
     * end.
     */
    private volatile boolean mReadySendCmd = false;
    private String mProductName;
    /**
     * A one-shot flag. The next decoded frame, from any channel, consumes it in receiveFrameData.
     */
    private boolean mIsNeedSnapshot;
    private Thread mSendThread = null;
    /**
     * Unbounded, so put never waits. The send thread takes from it only while the status is 1002,
     * so commands queued during a disconnect wait until reconnection.
     */
    private LinkedBlockingQueue<String> mCommandQueue = new LinkedBlockingQueue<>();
    /**
     * Counts live send threads. The send thread logs an error if it finds itself anything but the
     * only one.
     */
    private int mSendThreadCount = 0;
    /**
     * The message of the last recorded status. updateConnectionStatus compares against it so that
     * the same status with a new message still counts as a change.
     */
    private String mConnectionMsg = "";
    /**
     * Guards against overlapping time requests. syncTimeConfig clears it, and the time response
     * handler sets it again after the reply is parsed.
     */
    protected boolean mIsTimeSync = true;

    public PKAvapiConnection(@NonNull IBasicApplication basicApplication,
                             @NonNull BackendDatabase backendDatabase,
                             @NonNull SharedPreferencesDatabase sharedPreferencesDatabase,
                             @NonNull String uuid) {
        super(basicApplication, backendDatabase, sharedPreferencesDatabase, uuid);
        // readDeviceInfo copies this into mDeviceInfo unless it is "APHCAM", and
        // processMotionDetectResp branches on it.
        mUuidType = "IPCam";
    }

    /**
     * Starts the online check of every given connection.
     */
    public static void startOnlineCheck(@NonNull List<PKAvapiConnection> targetList) {
        for (PKAvapiConnection target : targetList) {
            target.startTutkConnectionOnlineCheck(2);
        }
    }

    /**
     * Returns true when end lies within 60 seconds either side of start, bounds included. For
     * example, start 10:00:00 and end 10:00:59 on the same day give true, while end 10:01:01 gives
     * false. Both strings must match yyyy/MM/dd HH:mm:ss.
     */
    public static boolean checkTimings(String start, String end) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        try {
            Date date = df.parse(start);
            Date date2 = df.parse(end);
            // Builds the window [start - 60 s, start + 60 s] in milliseconds, and the check below
            // tests end against it.
            long alarm_millis = date.getTime() + 60 * 1000;
            long alarm_millis2 = date.getTime() - 60 * 1000;

            if (alarm_millis >= date2.getTime() && date2.getTime() >= alarm_millis2) {

                return true;
            } else {

                return false;
            }
        } catch (ParseException e) {
            // A string that fails to parse only logs a stack trace, and the method falls through
            // to false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Allow player to listen to the IP Camera.
     */
    public void enableListening(boolean bListen) {
        // Each field is copied into a local before it is checked, so a stop that nulls the field
        // between the check and the use cannot cause a NullPointerException. The same guard of
        // worker, Camera and status 1002 opens most command methods below.
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // Listening uses the main session's channel and has no effect when the stream is not
        // connected.
        av.startListening(thread.mCameraChannel, bListen);
    }

    @Override
    public void enableMotionDetection(boolean bEnable) {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // This records the desired state but does not set it. The get request sent here is
        // answered with type 807, and processMotionDetectResp then sends the actual set request
        // using the stored value.
        mEnableMotion = bEnable ? 1 : 0;
        sendIOCtrl(av, thread.mCameraChannel, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(thread.mCameraChannel));
    }

    /**
     * Let IP Camera turn upside down.
     */
    @Override
    public void flipIPCam() {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // The current mode must be known from the connect-time reply first; otherwise toggling -1
        // would send a meaningless value.
        if (mVideoMode == -1) {
            return;
        }
        // Bit 0 is toggled and the rest is kept. For example, 0 becomes 1 and 3 becomes 2; the
        // result is sent as a single byte.
        mVideoMode = mVideoMode ^ (1 << 0);
        sendIOCtrl(av, thread.mCameraChannel, 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(thread.mCameraChannel, (byte) mVideoMode));
    }

    /**
     * Result of the last connection status change.
     */
    @Override
    public int getActionResult() {
        return mActionResult;
    }

    /**
     * Session mode of the connected camera, or -1.
     */
    @Override
    public int getMode() {
        if (m_threadSession == null) {
            Debug.warn("invalid m_threadSession");
            return -1;
        }
        Camera av = mAVCamera;
        if (av == null) {
            Debug.error("invalid mAVCamera");
            return -1;
        }
        if (mConnectionStatus == 1002) {
            return av.getSessionMode();
        }
        return -1;
    }

    @Override
    public String getPinCode() {
        return mPinCode;
    }

    @Override
    public int getStatus() {
        return mConnectionStatus;
    }

    /**
     * Get the stream's resolution.
     */
    @Override
    @Nullable
    public Rect getStreamInfo() {
        return mStreamInfo;
    }

    @Override
    public String getTimeInfoStr() {
        // Empty until the camera has answered a time request.
        if (mNtpConfig == null) return "";
        return mNtpConfig.toString();
    }

    /**
     * Check IP Camera's streaming.
     */
    public boolean isIPCamRunning() {
        return mIPCamRunning;
    }

    /**
     * Check IP Camera's Playback.
     */
    @Override
    public boolean isPlaybackRunning() {
        return mPlaybackRunning;
    }

    @Override
    public boolean isSetPin() {
        // Returns true as soon as setPinCode stores non-empty bytes, even before a connection has
        // verified the PIN.
        return !(mPinCode.equals(getIPCamDefaultPassword()));
    }


    @Override
    public boolean isTimeSame() {
        // Without a camera time yet, the clocks are treated as matching.
        if (mNtpConfig == null)
            return true;

        // The phone's clock is compared with set_time.toString(), which always uses the yyyy/MM/dd
        // order that checkTimings parses, whatever time_formate holds. A difference of up to 60
        // seconds counts as the same time.
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Debug.verbose(df.format(date) + " vs " + mNtpConfig.time.toString() + "-->" + checkTimings(df.format(date), mNtpConfig.time.toString()));
        return checkTimings(df.format(date), mNtpConfig.time.toString());
    }

    /**
     * Getting IP Camera's events.
     */
    @Override
    public void listEvents(long startInMillis, long endInMillis) {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // Results come back as type 793 replies, which receiveIOCtrlData turns into
        // PtCameraEventListResponse events, possibly across several batches.
        sendIOCtrl(av, thread.mCameraChannel, 792, AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(thread.mCameraChannel, startInMillis, endInMillis, (byte) 0, (byte) 0));
    }

    /**
     * Let IP Camera get the wifi list.
     */
    @Override
    public void listWifiAp() {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // The reply, type 833, is parsed in receiveIOCtrlData into PKAvapiWifiAp entries, and the
        // entry with status 1 updates the stored SSID.
        sendIOCtrl(av, thread.mCameraChannel, 832, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
    }

    /**
     * Toggle the mirror flag of the video.
     */
    @Override
    public void mirrorIPCam() {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        if (mVideoMode == -1) {
            return;
        }
        // Bit 1 is toggled and the flip bit is left alone. For example, mode 1 becomes 3, and
        // sending it again restores 1.
        mVideoMode = mVideoMode ^ (1 << 1);
        sendIOCtrl(av, thread.mCameraChannel, 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(thread.mCameraChannel, (byte) mVideoMode));
    }

    /**
     * Starts the stream until the session count is known, then stops it.
     */
    public void onStartAndStopIPCamStreamForCheckSessionsInBackground() {
        // Blocks the caller, polling every 20 ms with no time limit, until receiveFrameInfo has
        // replaced "?" with the online count or the stream is no longer running.
        startIPCamStream(null, true);
        while (true) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // "?" is the placeholder that receiveFrameInfo replaces with the online count. The
            // loop also ends if the stream stopped, for example because the status left 1002.
            if (!mIPCamRunning || !getSessions().equals("?")) {
                break;
            }
        }
        // stopIPCamStream returns early if the stream is already off, so this call is harmless
        // after a status change.
        stopIPCamStream();
    }

    /**
     * Requests the motion detection state after the stream has started.
     */
    public void onStartIPCamStreamPostCondition() {
        // This has no null checks of its own and relies on being called from startIPCamStream
        // after its guards have passed. Because mEnableMotion is normally -1 at this point, the
        // reply only posts the current motion state.
        sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(m_threadSession.mCameraChannel));
    }

    @Override
    public void readDeviceInfo() {
        // For every type but "APHCAM" the device info is the type string itself. The UART read
        // below is then skipped, because the worker thread finds mDeviceInfo already set.
        if (!mUuidType.equals("APHCAM")) {
            mDeviceInfo = mUuidType;
        }

        if (mAVCamera != null) {
            // The work runs on its own thread because it sleeps 500 ms between the device info
            // request, the optional wifi query and the final check, giving each reply time to
            // arrive.
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Camera av = mAVCamera;
                ThreadCmdSend thread = m_threadSession;
                if (av != null && thread != null) {
                    // The reply, type 817, fills mFwVersion and posts PtDevInfoUpdateEvent.
                    sendIOCtrl(av, thread.mCameraChannel, 816,
                            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Query the wifi list when the SSID is still unknown.
                    if (getWifiSsid() != null && getWifiSsid().equals("?")) {
                        listWifiAp();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // If the session was torn down during the sleeps, no completion event is
                    // posted.
                    if (mAVCamera == null) return;

                    // A known device info ends the read at once with the completion event.
                    if (mDeviceInfo != null) {
                        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2, "READ DEVINFO", false));
                        return;
                    }

                    // Without a PIN nothing is sent. Otherwise the UART response sets mDeviceInfo
                    // in onReceiveResponse and posts the same completion event.
                    if (isSetPin()) {
                        PkUartV1 uartV1 = new PkUartV1(mSharedPreferencesDatabase, "READ DEVINFO");
                        sendUartCmdAsync(uartV1);
                    }
                }
            }).start();
        }
    }

    @Override
    public synchronized void releaseSess() {
        super.releaseSess();
        // Sets the status directly rather than through updateConnectionStatus, so no
        // PtConnectionEvent is posted for this reset.
        mConnectionStatus = 1000;
    }

    /**
     * Start or stop IP Camera recording.
     */
    public void requestRecord(boolean bStart) {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        // There is no status check here. sendIOCtrl only traces a null camera, and the value 1 or
        // 0 selects start or stop.
        sendIOCtrl(mAVCamera, thread.mCameraChannel, 784, AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(thread.mCameraChannel, bStart ? 1 : 0));
    }

    /**
     * Take a snapshot from the next received frame.
     */
    public void requestSnapshotWhenReceiveIPCamFrame() {
        // receiveFrameData posts the next frame as PtIPCamSnapshotEvent and clears the flag.
        mIsNeedSnapshot = true;
    }

    @Override
    public void resetStatus() {
        super.resetStatus();
        // Like releaseSess, this bypasses updateConnectionStatus and also forgets that the PIN was
        // verified.
        mConnectionStatus = 1000;
        mIsVerified = false;
    }

    /**
     * Restart current connection. Be careful this method may take a while for it will destroy current connection and start a new one.
     */
    @Override
    public void restartSess() {
        // Runs on its own thread because it polls every 100 ms while the status is 1001 or 1002.
        // The worker's run() sets 1006 when it exits from those states, which ends the wait. An
        // interrupt abandons the restart without calling startSess.
        new Thread(() -> {
            Debug.info("restartSess -> " + m_strUID);
            stopSess();
            while (mConnectionStatus == 1001 || mConnectionStatus == 1002) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Debug.error(e.toString());
                    return;
                }
            }
            Debug.info("restartSess -> " + m_strUID + " startSess");
            startSess();
        }).start();
    }

    /**
     * Synchronized on this connection so senders from different threads reach the Camera one at a
     * time. Every exception is logged and swallowed, so callers never learn whether a request
     * failed.
     */
    public synchronized void sendIOCtrl(@Nullable Camera av, int channelIndex, int infoType, byte[] content) {
        if (av == null) {
            Debug.trace();
            return;
        }

        try {
            av.sendIOCtrl(channelIndex, infoType, content);
        } catch (ConcurrentModificationException e) {
            Debug.error(e.toString());
        } catch (Exception e) {
            Debug.error(e.toString());
        }
    }

    /**
     * Let the device execute a uart command without waiting for the response.
     */
    @Override
    public void sendUartCmdAsync(IpkCmd cmdUt) {
        String cmd;
        if (cmdUt instanceof PkUartV1) {
            // PkUartV1 commands are sent as their data string; any other IpkCmd is sent as its
            // toString() text. The call returns as soon as the command is queued.
            cmd = cmdUt.getDataStr() + "";
        } else {
            cmd = cmdUt + "";
        }
        sendCmd(cmd, true);
    }

    /**
     * Let the device execute a uart command and get the response synchronously.
     */
    @Override
    public String sendUartCmdSync(IpkCmd cmdUt) {
        String cmd;
        if (cmdUt instanceof PkUartV1) {
            cmd = cmdUt.getDataStr() + "";
        } else {
            cmd = cmdUt + "";
        }
        // Returns the response line, or "Fail Response" if none arrives within about 6 seconds
        // (see sendCmd).
        return sendCmd(cmd, false);
    }

    /**
     * Change the camera password.
     *
     * @param target the new PIN
     */
    @Override
    public void setNewPin(String target) {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        String oldPassword;
        // The old password is wrapped in the same tu%stk format that createAvapiChannel uses for a
        // non-default PIN, so it matches what the camera accepted at connect.
        if (!mPinCode.equals(getIPCamDefaultPassword())) {
            oldPassword = String.format("tu%stk", mPinCode);
        } else {
            oldPassword = mPinCode;
        }
        String newPassword = String.format("tu%stk", target);

        // The camera replies with type 819, which posts PtUartResponseEvent and stops the session.
        sendIOCtrl(av, thread.mCameraChannel, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, newPassword));
    }

    /**
     * Set the stream to be run under software decode or not.
     */
    public void setNextIPCamStreamRunSoftwareDecode(boolean bSoftwareDecode) {
        // Takes effect at the next startIPCamStream or startPlaybackStream; a running stream keeps
        // its decoder.
        mRunSoftwareDecode = bSoftwareDecode;
    }

    /**
     * Sets the PIN used to connect; an empty value restores the default password.
     *
     * @param defaultValue The password you enter.
     */
    @Override
    public void setPinCode(byte[] defaultValue) {
        // A null or empty value restores the default and marks the device unverified. Any other
        // value is decoded with the platform's default charset.
        if (defaultValue == null || defaultValue.length == 0) {
            mPinCode = getIPCamDefaultPassword();
            mIsVerified = false;
        } else {
            mPinCode = new String(defaultValue);
            // Stop the session that failed with the old PIN
            if (m_threadSession != null && mConnectionStatus == 1003) {
                stopSess();
            }
        }
    }

    @Override
    public void setProduct(IProduct product) {
        if (product == null) {
            Debug.trace();
            return;
        }
        // processMotionDetectResp compares this name with product names, so it must be set before
        // a motion reply arrives.
        mProductName = product.getProductName();
    }

    @Override
    public void setTimeConfig() {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // The camera's time record must have been fetched first; only its zone and server fields
        // are replaced here.
        if (mNtpConfig == null) {
            return;
        }
        TimeZone target = Calendar.getInstance().getTimeZone();
        // The offset in hours is truncated and stored with the +13 bias that ntp_conf expects. For
        // example, UTC+8 gives 28800000 ms, which becomes 8 hours and then 21, while UTC+5:30
        // truncates to 5 and becomes 18.
        int offset_h = (target.getOffset(new Date().getTime()) / 1000) / 3600 + 13;
        mNtpConfig.setTimeZone(offset_h, target.getID());
        // setTimeServer also sets mod to 1.
        mNtpConfig.setTimeServer("time.windows.com");
        sendIOCtrl(av, thread.mCameraChannel, IOTYPE_USER_SET_IPC_TIME_REQ, mNtpConfig.parseContent());

    }

    /**
     * Set Wifi to IP Camera
     */
    @Override
    public void setWifi(@Nullable IWifiAp target) {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // Only PKAvapiWifiAp carries the password, mode and encryption type that the request
        // needs; any other target is ignored.
        if (!(target instanceof PKAvapiWifiAp)) {
            Debug.trace();
            return;
        }
        PKAvapiWifiAp wifiAp = (PKAvapiWifiAp) target;
        Debug.info("ssid: " + wifiAp.getSsid() + ", mode: " + wifiAp.getMode() + ", enctype: " + (int) (byte) wifiAp.getEnctype());
        sendIOCtrl(av, thread.mCameraChannel,
                834,
                AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(
                        wifiAp.getSsid().getBytes(),
                        wifiAp.getPassword().getBytes(),
                        (byte) wifiAp.getMode(),
                        (byte) wifiAp.getEnctype()));
        // A watchdog polls every 100 ms for up to 150 rounds, about 15 seconds. If the status is
        // still 1002 after that, it stops the session, expecting the camera to drop off while it
        // joins the new network; an earlier status change ends the watchdog quietly.
        new Thread(() -> {
            for (int i = 0; i < 150; i++) {
                if (mConnectionStatus != 1002) {
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Debug.warn("stopSess by setWifi disconnect timeout");
            stopSess();
        }).start();
    }

    public void startPlaybackSess(int channel) {
        // Only one playback worker may exist. Its channel comes from the camera's type 795 reply.
        if (m_PlaybackSession != null) {
            return;
        }
        m_PlaybackSession = new ThreadSession(channel);
        m_PlaybackSession.start();
    }

    @Override
    public synchronized void startSess() {
        // With no worker, the status becomes 1001 and a channel 0 worker starts. Its run() reports
        // 1001 again, which updateConnectionStatus ignores as unchanged. With a worker present,
        // status 999 is promoted to 1002.
        super.startSess();
        if (m_threadSession == null) {
            updateConnectionStatus(1001, null);
            m_threadSession = new ThreadSession(0);
            m_threadSession.start();
        } else {
            if (mConnectionStatus == 999) {
                updateConnectionStatus(1002, null);
            }
        }
        // Re-announces an existing connection, so repeated startSess calls tell listeners the
        // session is already usable.
        if (mConnectionStatus == 1002) {
            EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2));
        }
    }

    /**
     * Synchronized with sendIOCtrl on this connection. A null camera only traces.
     */
    public synchronized void startShow(@Nullable Camera av, int channel, boolean isIPCam, boolean softwareDecode) {
        if (av == null) {
            Debug.trace();
            return;
        }
        av.startShow(channel, isIPCam, softwareDecode);
    }

    /**
     * @param monitor           may be null only when checkSessionsOnly is set
     * @param checkSessionsOnly start the stream without a monitor
     */
    public void startIPCamStream(@Nullable Monitor monitor, boolean checkSessionsOnly) {
        // A monitor is optional only in session-check mode, where frames are decoded but not
        // shown.
        if (!checkSessionsOnly && monitor == null) {
            Debug.trace();
            return;
        }
        // A second start does nothing but repeat the connected event when a PIN is set.
        if (mIPCamRunning) {
            if (isSetPin()) {
                EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2));
            }
            return;
        }
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // The flag is set before the show starts, so a concurrent second start returns early
        // instead of attaching twice.
        mIPCamRunning = true;
        if (monitor != null) {
            monitor.attachCamera(av, thread.mCameraChannel);
        }

        Debug.info(m_strUID + ", mRunSoftwareDecode = " + mRunSoftwareDecode);
        startShow(mAVCamera, m_threadSession.mCameraChannel, true, mRunSoftwareDecode);
        // Kept on the worker so stopIPCamStream can detach the same monitor later.
        m_threadSession.mAVMonitor = monitor;

        // Requests the motion detection state so listeners get a PtIPCamStatusEvent once streaming
        // begins.
        onStartIPCamStreamPostCondition();
    }

    @Override
    public void startPlaybackStream(@Nullable Activity activity, @NonNull Monitor monitor) {
        // When playback is already running, a set PIN re-posts the same enable event that
        // ThreadSession.onReady posts for a new playback channel.
        if (mPlaybackRunning) {
            if (isSetPin()) {
                EventBus.getDefault().post(new PtEnableIPCamEvent(m_strUID, true, 16));
            }
            return;
        }
        if (m_threadSession == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        // The playback worker must already exist; it is created only after the camera answers a
        // playback control with 16.
        if (m_PlaybackSession == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        Debug.info(m_strUID + ", mRunSoftwareDecode = " + mRunSoftwareDecode);
        mPlaybackRunning = true;
        monitor.attachCamera(mAVCamera, m_PlaybackSession.mCameraChannel);
        startShow(av, m_PlaybackSession.mCameraChannel, true, mRunSoftwareDecode);
        m_PlaybackSession.mAVMonitor = monitor;
    }

    @Override
    public void startIPCamStream(@Nullable Activity activity, @NonNull Monitor monitor) {
        startIPCamStream(monitor, false);
    }

    @Override
    public void stopIPCamStream() {
        if (!mIPCamRunning) {
            return;
        }
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // The monitor is detached before the show stops, and mStreamInfo is cleared so the next
        // start posts PtIPCamReadyEvent again.
        if (thread.mAVMonitor != null) {
            thread.mAVMonitor.deattachCamera();
        }
        av.stopListening(thread.mCameraChannel);
        av.stopShow(thread.mCameraChannel);
        mStreamInfo = null;
        mIPCamRunning = false;
    }

    @Override
    public void stopPlaybackSess() {
        if (m_PlaybackSession != null) {
            // Only flags the playback worker. Its loop notices within about one second, and its
            // run() then disconnects the channel and clears m_PlaybackSession.
            m_PlaybackSession.m_bStoped = true;
        }
    }

    @Override
    public void stopPlaybackStream() {
        if (!mPlaybackRunning) return;
        if (m_threadSession == null) {
            return;
        }
        if (mAVCamera == null) {
            return;
        }
        if (m_PlaybackSession == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        if (m_PlaybackSession.mAVMonitor != null) {
            m_PlaybackSession.mAVMonitor.deattachCamera();
        }
        mAVCamera.stopListening(m_PlaybackSession.mCameraChannel);
        mAVCamera.stopShow(m_PlaybackSession.mCameraChannel);
        mStreamInfo = null;
        mPlaybackRunning = false;
    }

    @Override
    public synchronized void stopSess() {
        // Posts the disabled event first and flags both workers. They exit on their own, so the
        // session is still winding down when this returns.
        EventBus.getDefault().post(new PtEnableIPCamEvent(m_strUID, false, 1));
        if (m_threadSession != null) m_threadSession.m_bStoped = true;
        if (m_PlaybackSession != null) m_PlaybackSession.m_bStoped = true;
        super.stopSess();
    }

    /**
     * Request the time settings of the IP Camera.
     */
    @Override
    public void syncTimeConfig() {
        ThreadCmdSend thread = m_threadSession;
        if (thread == null) {
            return;
        }
        Camera av = mAVCamera;
        if (av == null) {
            return;
        }
        if (mConnectionStatus != 1002) {
            return;
        }
        // Blocks a new request until the previous response has been handled, and the request
        // itself is a single zero byte.
        if (!mIsTimeSync) {
            return;
        }
        sendIOCtrl(av, thread.mCameraChannel, IOTYPE_USER_GET_IPC_TIME_REQ, new byte[1]);
        this.mIsTimeSync = false;
    }

    @Override
    public void updateConnectionStatus(int status, String msg) {
        // Two null messages count as the same, as do equal strings.
        boolean msgSameWithCurrent = (mConnectionMsg == null && msg == null) ||
                (mConnectionMsg != null && mConnectionMsg.equals(msg));
        // Statuses 999, 1002, 1003, 1007 and 1008 are recorded and posted every time. Any other
        // status is posted only when it or its message differs: a second 1001 with a null message
        // is ignored, while 1004 with a new message is posted.
        if (status == 999 || status == 1002 || status == 1003 || status == 1007 || status == 1008 ||
                mConnectionStatus != status || !msgSameWithCurrent
        ) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            // mActionResult always ends up as the latest status, for getActionResult.
            mPreviousConnectionStatus = mConnectionStatus;
            mConnectionStatus = status;
            mConnectionMsg = msg;
            mActionResult = status;
            String strStatus = "";
            switch (status) {
                case 1001:
                    setErrorCode("1001");
                    strStatus = "Connecting";
                    setErrorDescription("Connecting");
                    break;
                case 1004:
                    // For 1004 and 1002 the switch posts a PtConnectionEvent and the end of the
                    // method posts another, so listeners get two for these statuses.
                    EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2, getClass().getSimpleName(), status, msg, date));
                    strStatus = "Fail";
                    break;
                case 1002:
                    setErrorCode("1002");
                    strStatus = "Connected";
                    setErrorDescription("Connected");
                    EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2, getClass().getSimpleName(), status, msg, date));
                    break;

                case 1003:
                    setErrorCode("1003");
                    strStatus = "Wrong Password";
                    setErrorDescription("Wrong Password");
                    // A wrong password also clears verification, which decides what
                    // ThreadCmdSend.run does when the worker exits.
                    mIsVerified = false;
                    break;
                case 1000:
                    strStatus = "Init";
                    break;
                case 1005:
                    EventBus.getDefault().post(new PtDisconnectEvent(m_strUID, 2, status));
                    strStatus = "Disconnected";
                    break;
                case 1006:
                    mIsVerified = false;
                    strStatus = "Stop";
                    break;
            }
            // Any status but 1002 marks the stream as stopped and clears the frame size, without
            // calling stopShow on the camera.
            if (status != 1002) {
                mStreamInfo = null;
                mIPCamRunning = false;
            }
            if (msg != null) {
                Debug.error(m_strUID + " " + strStatus + " " + msg);
            }
            EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2, getClass().getSimpleName(), status, msg, date));
        }
    }

    @Override
    public boolean playbackEvent(@Nullable SAvEvent event, int control) {
        byte[] stTimeDay;
        // Without an event the control is sent with eight zero bytes as its time.
        if (event == null) stTimeDay = new byte[8];
        else stTimeDay = event.stTimeDay;

        if (m_threadSession == null) {
            return false;
        }

        if (mAVCamera == null) {
            return false;
        }

        if (mConnectionStatus != 1002) {
            return false;
        }
        try {
            // Returns true only when the control was queued. A full queue of 100, an interrupt or
            // a disconnected session gives false, and the channel 0 worker sends queued controls
            // in order roughly once a second.
            if (mPlaybackEventQueue.size() < EVENT_QUEUE_SIZE) {
                mPlaybackEventQueue.put(new PlaybackEvent(stTimeDay, control));
                return true;
            }
        } catch (InterruptedException e) {/*Do nothing*/}
        return false;
    }


    /**
     * Queue a command; unless async, wait for its response.
     */
    private String sendCmd(String cmd, boolean isAsync) {
        try {
            mCommandQueue.put(cmd);
        } catch (InterruptedException e) {/*Do nothing*/}
        if (!isAsync) {
            // The preset value is what the caller gets if no response arrives in time.
            mSyncResponse = "Fail Response";
            mCmdWaitResponseFlag = true;
            int i = 0;
            // Polls every 20 ms for up to 300 rounds, about 6 seconds, and leaves early once
            // onReceiveResponse clears the flag and stores the response line.
            while (mCmdWaitResponseFlag && i++ < 300) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return mSyncResponse;
        }
        // Asynchronous callers always get null; any response then reaches only mUartListener or
        // mDeviceInfo.
        return null;
    }

    /**
     * Child classes can override this method to return different password.
     */
    @Override
    @NonNull
    public String getIPCamDefaultPassword() {
        return "IPCAM_DEFAULT_PASSWORD";
    }

    /**
     * Child classes can override this method to change high sensitivity level of motion detection.
     */
    public int getMotionSensitivityLevelHigh() {
        return 100; // The default value.
    }

    /**
     * Six little-endian ints (year, month, date, hour, minute, second) packed into 24 bytes. The
     * constructor needs at least 24 bytes in data.
     */
    public class set_time {

        public int year;
        public int month;
        public int date;
        public int hour;
        public int minute;
        public int second;

        public set_time(byte[] data) {
            year = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4));
            month = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4, 8));
            date = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 8, 12));
            hour = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 12, 16));
            minute = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 16, 20));
            second = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 20, 24));
        }

        public void setDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public void setTime(int hour, int minute, int second) {
            this.hour = hour;
            this.minute = minute;
            this.second = second;

        }

        /**
         * Reverses the constructor, writing each field as a little-endian int at four times its
         * position, so the six fields fill exactly 24 bytes.
         */
        public byte[] toByte() {
            byte[] result = new byte[24];
            System.arraycopy(Packet.intToByteArray_Little(year), 0, result, 0 * 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(month), 0, result, 1 * 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(date), 0, result, 2 * 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(hour), 0, result, 3 * 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(minute), 0, result, 4 * 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(second), 0, result, 5 * 4, 4);
            return result;
        }

        /**
         * Type 1 puts the month first and type 2 the day first. Type 0 and any unknown value put
         * the year first, each field zero-padded; an hour of 5, for example, prints as "05".
         */
        public String toFormatString(int type) {

            switch (type) {
                case 1:
                    return String.format("%02d/%02d/%04d %02d:%02d:%02d", month, date, year, hour, minute, second);
                case 2:
                    return String.format("%02d/%02d/%04d %02d:%02d:%02d", date, month, year, hour, minute, second);
                default:
                case 0:
                    return String.format("%04d/%02d/%02d %02d:%02d:%02d", year, month, date, hour, minute, second);
            }
        }

        @Override
        public String toString() {
            return this.toFormatString(0);
        }
    }

    /**
     * Mirrors a 136-byte record of little-endian fields: mod at 0, a 32-byte server at 4, set_time
     * at 36, TimeZone at 60, enDaylightTime at 64, isHalfTimeZone at 68, a 60-byte zone string at
     * 72 and time_formate at 132. The constructor and parseContent use the same offsets.
     */
    public class ntp_conf {
        public int mod;
        public byte Server[] = new byte[32];
        public set_time time;

        public int TimeZone;            // stored with an offset of +13
        public int enDaylightTime;
        public int isHalfTimeZone;
        public byte szTimeZoneString[] = new byte[60];

        public int time_formate;// 1 = MM/dd/yyyy, 2 = dd/MM/yyyy, otherwise yyyy/MM/dd

        public void setTimeZone(int zone, String string) {
            TimeZone = zone;
            // The array takes the string's byte length. parseContent copies those bytes into the
            // 60-byte slot, and a shorter string leaves the rest of the slot zero.
            szTimeZoneString = string.getBytes();
        }

        public void setMod(int _mod) {
            mod = _mod;
        }

        public void setTimeServer(String server) {
            mod = 1;
            // Also sets mod to 1. As with the zone string, a server name shorter than 32 bytes
            // leaves the rest of its slot zero.
            Server = server.getBytes();
        }

        /**
         * data must hold at least 136 bytes. The only caller in this class checks that length
         * before constructing.
         */
        public ntp_conf(byte[] data) {
            mod = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4));
            System.arraycopy(data, 4, Server, 0, Server.length);
            time = new set_time(Arrays.copyOfRange(data, 4 + 32, 4 + 32 + 24));
            TimeZone = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4 + 32 + 24, 4 + 32 + 24 + 4));
            enDaylightTime = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4 + 32 + 24 + 4, 4 + 32 + 24 + 4 + 4));
            isHalfTimeZone = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4 + 32 + 24 + 4 + 4, 4 + 32 + 24 + 4 + 4 + 4));
            System.arraycopy(data, 4 + 32 + 24 + 4 + 4 + 4, szTimeZoneString, 0, szTimeZoneString.length);
            time_formate = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4 + 32 + 24 + 4 + 4 + 4 + 60, 4 + 32 + 24 + 4 + 4 + 4 + 60 + 4));
            // The zone is logged with the +13 bias removed.
            Debug.info("mod: " + mod + ", Server: " + new String(Server).trim() + ", TimeZone: " + (TimeZone - 13) + ", enDaylightTime: " + enDaylightTime + ", isHalfTimeZone: " + isHalfTimeZone + ", szTimeZoneString: " + new String(szTimeZoneString).trim() + ", time_formate: " + time_formate);
        }

        public byte[] parseContent() {

            // 4+32+24+4+4+4+60+4 = 136 bytes, zero-filled before the fields are copied in.
            byte[] result = new byte[4 + 32 + 24 + 4 + 4 + 4 + 60 + 4];
            System.arraycopy(Packet.intToByteArray_Little(mod), 0, result, 0, 4);
            System.arraycopy(Server, 0, result, 4, Server.length);
            System.arraycopy(time.toByte(), 0, result, 4 + 32, 24);
            System.arraycopy(Packet.intToByteArray_Little(TimeZone), 0, result, 4 + 32 + 24, 4);
            System.arraycopy(Packet.intToByteArray_Little(enDaylightTime), 0, result, 4 + 32 + 24 + 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(isHalfTimeZone), 0, result, 4 + 32 + 24 + 4 + 4, 4);
            System.arraycopy(szTimeZoneString, 0, result, 4 + 32 + 24 + 4 + 4 + 4, szTimeZoneString.length);
            System.arraycopy(Packet.intToByteArray_Little(time_formate), 0, result, 4 + 32 + 24 + 4 + 4 + 4 + 60, 4);
            return result;
        }

        @Override
        public String toString() {
            String result = "";
            // Prints the time in the camera's own order, then the zone name and the signed hour
            // offset. For example, TimeZone 21 prints "+8" and 10 prints "-3".
            result += time.toFormatString(time_formate) + " ";
            result += new String(szTimeZoneString).trim() + " ";
            result += (TimeZone - 13) >= 0 ? "+" : "";
            result += (TimeZone - 13) + " ";
            return result;
        }
    }

    /**
     * Common thread sends data.
     */
    public abstract class ThreadCmdSend extends Thread implements ClientIOTCListener, ReceiveFrameListener {
        public static final int AVAPI_PENDING = 100;
        public static final int MAXSIZE_RECVBUF = 256;
        /**
         * Channel 0 is the main session, which owns and creates the Camera. Any other value is a
         * playback session sharing that Camera.
         */
        protected int mCameraChannel;
        /**
         * Set by receiveSessionInfo to the last non-1 session result.
         */
        protected int mAVSessionResult = 0;
        /**
         * Stays 0 while createAvapiChannel waits. getAVResult stores the callback's state here, 2
         * means connected, and 8 is also set directly when connect() returns false.
         */
        protected int mAVResult = 0;
        /**
         * Set by stopSess, stopPlaybackSess, stopPlaybackThread, stopSendThread and
         * doClientReceive's exit. It ends the worker loop and the send thread.
         */
        protected boolean m_bStoped = false;
        /**
         * The monitor attached for this channel, which is detached when its stream stops.
         */
        protected Monitor mAVMonitor = null;


        public ThreadCmdSend(int channel) {
            mCameraChannel = channel;
        }

        /**
         * Keeps an existing Camera, so only the first channel 0 worker creates one. This worker
         * registers as both the connection and the frame listener.
         */
        private void clientConnectDev(@NonNull Context context) {
            if (mAVCamera != null) {
                return;
            }

            mAVCamera = new Camera(context, m_strUID);
            if (mAVCamera == null) {
                updateConnectionStatus(1004, "Create Camera Object Fail");
                return;
            }
            mAVCamera.registerClientIOTCListener(this);
            mAVCamera.registerFrameListener(this);

        }

        private void createAvapiChannel() {
            Camera av = mAVCamera;
            if (!m_bStoped) {
                // The main channel creates the Camera. A playback channel only registers as a
                // listener on the existing one.
                if (mCameraChannel == 0) {
                    clientConnectDev(mBasicApplication.getContext());
                    av = mAVCamera;
                } else {
                    av.registerClientIOTCListener(this);
                }
            }

            // A stop that arrived before connecting is reported as 1006 (Stop).
            if (m_bStoped) {
                updateConnectionStatus(1006, null);
                return;
            } else if (av == null) {
                updateConnectionStatus(1004, "Create AVCamera is null");
                return;
            }

            mAVResult = 0;
            // The default password is sent as is, and a custom PIN is wrapped in the tu%stk format
            // that setNewPin also uses.
            if (mPinCode.equals(getIPCamDefaultPassword())) {
                if (!av.connect(mCameraChannel, "admin", getIPCamDefaultPassword())) {
                    mAVResult = 8;
                }
            } else {
                if (!av.connect(mCameraChannel, "admin", String.format("tu%stk", mPinCode))) {
                    mAVResult = 8;
                }
            }
            // The wait has no time limit. It ends only when a receiveChannelInfo or
            // receiveSessionInfo callback passes a state to getAVResult.
            if (mAVResult == 0) {
                // Wait until the connection callback reports a result.
                while (mAVResult == 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 0, "", false));
            // Any result but 2 is a failure. The main channel then disconnects and drops the
            // Camera, so the next startSess builds a new one.
            if (mAVResult != 2) {
                EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2));
                if (mCameraChannel == 0) {
                    av.disconnect();
                    mAVCamera = null;
                }
                return;
            }
            if (mCameraChannel == 0) {
                // The reply, type 883, fills mVideoMode, which flipIPCam and mirrorIPCam need.
                sendIOCtrl(av, mCameraChannel, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mCameraChannel));
            }
            onReady();
        }

        private void doClientReceive() {
            createAvapiChannel();
            // Keeps running for every status up to 1003. It ends when a status of 1004 or higher
            // is recorded or when m_bStoped is seen after a sleep.
            while (mConnectionStatus <= 1003) {
                try {
                    if (mCameraChannel == 0) {
                        while (mPlaybackEventQueue.size() > 0) {
                            PlaybackEvent event = mPlaybackEventQueue.take();
                            // When control 16 follows control 1, the loop waits with no time limit
                            // until the previous playback worker has exited and cleared
                            // m_PlaybackSession.
                            if (event.mControl == 16 && mPlaybackLastControl == 1) {
                                // Wait for the previous playback session to end.
                                while (m_PlaybackSession != null) {
                                    Thread.sleep(100);
                                }
                            }
                            mPlaybackLastControl = event.mControl;
                            try {
                                // This only runs on channel 0, so m_threadSession is this worker
                                // and its channel is the main one.
                                sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, 794,
                                        AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(m_threadSession.mCameraChannel, event.mControl, 0, event.mStTimeDay));
                            }
                            catch (Exception e) {
                                Debug.error("mAVCamera.sendIOCtrl RECORD_PLAYCONTROL trigger exception, exception = " + e.toString() + ", mCameraChannel = " + m_threadSession.mCameraChannel + ", mControl = " + event.mControl);
                            }
                        }
                    }
                    // The queue is checked about once a second, which bounds how quickly a stop or
                    // a queued control is noticed.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    // Ignored
                } catch (Exception e) {
                    Debug.error("IllegalStateException = " + e.toString());
                }
                if (m_bStoped) {
                    return;
                }
            }
            // Marks the worker as stopped when the loop ended because of the status, so the send
            // thread also ends.
            m_bStoped = true;
        }

        /**
         * Maps a connection state to the connection status.
         */
        private String getAVResult(int status) {
            // Storing the state first releases createAvapiChannel's wait. States not listed below,
            // other than 0, end that wait without changing the connection status.
            mAVResult = status;
            String result = "";
            switch (status) {
                case 8:
                case 6:
                case 4:
                case 7:
                {
                    if (status == 8) {
                        result = String.format("CONNECTION_STATE_CONNECT_FAILED %s", m_strUID);
                    } else if (status == 6) {
                        result = String.format("CONNECTION_STATE_TIMEOUT %s", m_strUID);
                    } else if (status == 4) {
                        result = String.format("CONNECTION_STATE_UNKNOWN_DEVICE %s", m_strUID);
                    } else {
                        result = String.format("CONNECTION_STATE_UNSUPPORTED %s", m_strUID);
                    }
                    St_SInfo st_SInfo = new St_SInfo();
                    // The failure is refined by a session check on mCameraChannel. The codes below
                    // are matched against the messages and statuses given for them, and any other
                    // code becomes 1004.
                    int avIndex = IOTCAPIs.IOTC_Session_Check(mCameraChannel, st_SInfo);
                    if (avIndex == -48) {
                        updateConnectionStatus(1007, "Max session when connecting [" + avIndex + "]");
                    }
                    else if (avIndex == -18) {
                        Debug.error("IOTC connection received -18, Uid = " + m_strUID);
                        updateConnectionStatus(1004, null);
                    }
                    else if (avIndex == -42){
                        Debug.error("IOTC connection received -42 (connection session re-creating), Uid = " + m_strUID);
                        updateConnectionStatus(1004, "Connection session re-creating [" + avIndex + "]");
                    }// Re-initialize IOTC and reconnect
                    else if (avIndex == -12) {
                        // After re-initializing IOTC, startSess is called to connect again.
                        mBasicApplication.initIOTCRDT();
                        startSess();
                    }
                    else if (avIndex == -90){
                        updateConnectionStatus(1008, null);
                    }
                    else {
                        updateConnectionStatus(1004, null);
                    }
                    // Each failure, whatever status it mapped to, is logged through logConnectDev
                    // with the session check's code.
                    logConnectDev(avIndex);
                }
                break;
                case 3:
                    result = String.format("CONNECTION_STATE_DISCONNECTED %s", m_strUID);
                    updateConnectionStatus(1005, null);
                    break;
                case 2:
                    result = String.format("CONNECTION_STATE_CONNECTED %s", m_strUID);
                    // Verification is set before the status is recorded, so listeners of the 1002
                    // event already see the PIN as verified.
                    mIsVerified = true;
                    updateConnectionStatus(1002, null);
                    break;
                case 5:
                    result = String.format("CONNECTION_STATE_WRONG_PASSWORD %s", m_strUID);
                    updateConnectionStatus(1003, null);
                    break;
            }
            Debug.verbose(result);
            return result;
        }

        private void startSendThread() {
            // Forwards queued UART commands one at a time for as long as this worker is not
            // stopped.
            mSendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mSendThreadCount++;
                    if (mSendThreadCount != 1) {
                        Debug.error(m_strUID + " startSendThread [" + mSendThreadCount + "]");
                    }
                    mReadySendCmd = true;
                    while (!m_bStoped) {
                        // With nothing queued or no connection, the thread sleeps 100 ms and
                        // checks again. An interrupt skips the sleep and goes straight to take(),
                        // which waits until a command arrives.
                        if (mCommandQueue.size() == 0 || getStatus() != 1002) {
                            try {
                                Thread.sleep(100);
                                continue;
                            } catch (InterruptedException e) {
                                // Go on to the queue
                            } catch (Exception e) {
                                Debug.error(e.toString());
                            }
                        }
                        try {
                            String cmd = mCommandQueue.take();
                            // Sent through the worker's sendCmd, which drops the command if the
                            // status left 1002 after it was taken. mUartListener hears about it
                            // afterwards either way.
                            sendCmd(cmd.getBytes());
                            if (mUartListener != null) mUartListener.onSendCommand(cmd);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            Debug.error(e.toString());
                        }
                    }
                    mReadySendCmd = false;
                    mSendThreadCount--;
                    Debug.verbose(m_strUID + " stopSendThread [" + mSendThreadCount + "]");

                }
            });
            mSendThread.start();
        }

        private void stopPlaybackThread() {
            // Flags the playback worker and polls every 40 ms for up to 25 rounds, about one
            // second, for it to clear m_PlaybackSession.
            if (m_PlaybackSession != null) {
                m_PlaybackSession.m_bStoped = true;
                int timeCounter = 0;
                do {
                    if (m_PlaybackSession == null) {
                        return;
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (++timeCounter < 25); // wait at most about one second
            }
        }

        private void stopSendThread() {
            if (mSendThread != null) {
                // Sets this worker's own stop flag, which the send thread reads. It waits up to 25
                // × 40 ms for the loop to end and then interrupts a take() that may still be
                // waiting.
                m_bStoped = true;
                int timeCount = 0;
                while (mReadySendCmd) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                    }
                    if (++timeCount >= 25) {
                        break;
                    }
                }
                mSendThread.interrupt();
                mSendThread = null;
            }
        }

        /**
         * The main channel disconnects the whole Camera and drops it. A playback channel
         * disconnects only its own channel and leaves the Camera to the main worker.
         */
        public void destroyAvapiChannel() {
            Camera av = mAVCamera;
            if (av == null) return;

            av.stopShow(mCameraChannel);
            if (mCameraChannel == 0) {
                mAVCamera.disconnect();
                mAVCamera.unregisterClientIOTCListener(this);
                mAVCamera.unregisterFrameListener(this);
                mAVCamera = null;
            } else {
                mAVCamera.disconnect(mCameraChannel);
                mAVCamera.unregisterClientIOTCListener(this);
                mAVCamera.unregisterFrameListener(this);
            }
        }

        @Override
        public void receiveChannelInfo(Camera cameraLocal, final int sid, int status) {
            // Callbacks for other channels are ignored, and state 1 is skipped without touching
            // mAVResult.
            if (sid != mCameraChannel) {
                return;
            }
            if (status == 1) {
                return;
            }
            getAVResult(status);
        }

        @Override
        public void receiveFrameData(final Camera camera, final int avChannel, final Bitmap bmp) {

            // A mutable ARGB_8888 copy is made of every frame on every channel; it feeds the
            // snapshot and supplies the frame size.
            Bitmap copyBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if (copyBmp == null) {
                return;
            }
            //For taking snapshot.
            if (mIsNeedSnapshot && m_strUID != null) {
                EventBus.getDefault().post(new PtIPCamSnapshotEvent(m_strUID, copyBmp));
                mIsNeedSnapshot = false;
            }
            // PtIPCamReadyEvent is posted on the first frame of this session's own channel and
            // whenever its resolution changes, not on every frame nor on the playback channel's.
            if (avChannel == mCameraChannel && (mStreamInfo == null || mStreamInfo.width() != copyBmp.getWidth() || mStreamInfo.height() != copyBmp.getHeight())) {
                mStreamInfo = new Rect(0, 0, copyBmp.getWidth(), copyBmp.getHeight());
                Debug.verbose("This event maybe can check if Camera is ready. avChannel = " + avChannel);
                EventBus.getDefault().post(new PtIPCamReadyEvent(m_strUID, mStreamInfo));
            }
        }

        @Override
        public int receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, AVFrame frame) {
            // The MediaCodec path applies the same first-frame and resolution-change rule, using
            // the frame's reported video size, and always returns 0.
            if (sessionChannel == mCameraChannel && (mStreamInfo == null || mStreamInfo.width() != frame.getVideoWidth() || mStreamInfo.height() != frame.getVideoHeight())) {
                mStreamInfo = new Rect(0, 0, frame.getVideoWidth(), frame.getVideoHeight());
                Debug.verbose("This event maybe can check if Camera is ready. avChannel = " + sessionChannel);
                EventBus.getDefault().post(new PtIPCamReadyEvent(m_strUID, mStreamInfo));
            }
            return 0;
        }

        @Override
        public void receiveFrameInfo(Camera cameraLocal, final int sid, long sessionTime, final int ioCtrlSize, final int onlineCount, int index, int missedVideoFrameCount, long missedAudioFrameCount) {
            // Storing the online count replaces the "?" placeholder that
            // onStartAndStopIPCamStreamForCheckSessionsInBackground waits on.
            setSessions("" + onlineCount);
        }

        @Override
        public void receiveIOCtrlData(Camera cameraLocal, int sid, int type, byte[] data) {
            // Replies are dropped while not connected, so a reply that arrives after a status
            // change is lost.
            if (mConnectionStatus != 1002) {
                return;
            }
            if (data == null) {
                return;
            }
            if (type == IOTYPE_USER_IPCAM_UARTDATATRANFER_RESP) {
                onReceiveResponse(data, data.length);
            } else if (type == 883) {
                // At least five bytes are needed, and byte 4 becomes the mode, widened from a
                // signed byte.
                if (data.length > 4) {
                    mVideoMode = data[4];
                }
            } else if (type == 819) {
                EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 1, "", false));
                // The reply to setNewPin ends the session after posting PtUartResponseEvent.
                stopSess();
            } else if (type == 1057 || type == 807 || type == 833 || type == 835 || type == IOTYPE_USER_IPCAM_SETWIFIAP_RESP || type == IOTYPE_USER_IPCAM_MCU_FW_UPGRADE_RESP || type == IOTYPE_USER_IPCAM_GETWIFIAP_RESP || type == 805 || type == 817 || type == IOTYPE_USER_GET_IPC_TIME_RESP || type == IOTYPE_USER_SET_IPC_TIME_RESP) {
                Debug.info("Know msg: " + type + ": " + Hex.bytesToStringUppercase(data));
                switch (type) {
                    case 835:
                        // The reply to setWifi stops the session five seconds later on a separate
                        // thread.
                        new Thread(() -> {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            stopSess();
                        }).start();
                        break;
                    case 833:
                        if (data.length < 4) {
                            break;
                        }
                        // Each access point is read as a 32-byte SSID followed by four single
                        // bytes, starting at byte 4, and the offset advances by
                        // SWifiAp.getTotalSize() per entry.
                        int apCount = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                        // The count is a little-endian int in bytes 0 to 3; for example, bytes 03
                        // 00 00 00 give 3.
                        int nx = (data[3] << 24) + (data[2] << 16) + (data[1] << 8) + data[0];
                        byte[] pStr = new byte[32];

                        ArrayList<IWifiAp> receivedApList = new ArrayList<>();
                        // Reading stops at the announced count or when fewer than 36 bytes remain,
                        // so a short payload yields fewer entries.
                        for (int index = 0, offset = 4; index < nx && offset + 36 <= data.length; index++) {
                            int stringLength;
                            String ssid;
                            System.arraycopy(data, offset, pStr, 0, 32);
                            for (stringLength = 0; stringLength < pStr.length; stringLength++) {
                                if (pStr[stringLength] == '\0') {
                                    break;
                                }
                            }
                            // No terminator found
                            if (stringLength >= pStr.length) {
                                // An SSID that fills all 32 bytes without a terminator is read as
                                // empty and then named "UNKNOWN".
                                stringLength = 0;
                            }
                            try {
                                ssid = new String(pStr, 0, stringLength, "US-ASCII");
                                if (ssid.isEmpty()) ssid = "UNKNOWN";
                            } catch (UnsupportedEncodingException e) {
                                continue;
                            }
                            boolean add = true;
                            // duplicate check
                            for (IWifiAp ap : receivedApList) {
                                // The first entry for an SSID wins, and later ones with the same
                                // name are skipped but still advance the offset.
                                if (ap.getSsid().equals(ssid)) {
                                    add = false;
                                    break;
                                }
                            }
                            if (add) {
                                PKAvapiWifiAp wifiAp = new PKAvapiWifiAp(ssid, data[offset + 32] & 0xFF, data[offset + 33] & 0xFF, data[offset + 34] & 0xFF, data[offset + 35] & 0xFF);
                                receivedApList.add(wifiAp);
                                // An entry with status 1 becomes the stored SSID and posts
                                // PtDevInfoUpdateEvent; readDeviceInfo relies on this to replace
                                // "?".
                                if (wifiAp.getStatus() == 1) {
                                    setWifiSsid(ssid);
                                    EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 0));
                                }
                            }
                            offset += apCount;
                        }
                        // The list is posted even when empty.
                        EventBus.getDefault().post(new PtWifiRefreshEvent(receivedApList));
                        break;
                    case 817:
                        // Needs 48 bytes: model in 0 to 15, vendor in 16 to 31, and the version
                        // built from bytes 35, 34, 33 and 32 in that order.
                        if (data.length < 48) {
                            break;
                        }
                        String model = "unknow";
                        String vendor = "unknow";
                        try {
                            model = new String(data, 0, 16, "US-ASCII").trim();
                            vendor = new String(data, 16, 16, "US-ASCII").trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String firmwareVersion = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 35, 36)) + "." + Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 34, 35)) + "." + Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 33, 34)) + "." + Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 32, 33));
                        int even = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 36, 40));
                        int year = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 40, 44));
                        int mouth = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 44, 48));

                        String version = firmwareVersion + "," + model + "," + vendor;
                        // mFwVersion holds "version,model,vendor". A changed value resets the
                        // module upgrade flag, and an unchanged one keeps it.
                        if (mFwVersion == null || !mFwVersion.equals(version)) {
                            mFwVersion = version;
                            mIsModuleFwNeededUpgrade = false;
                        }

                        EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 0));

                        break;
                    case IOTYPE_USER_GET_IPC_TIME_RESP:
                        // Needs the full 136-byte record that ntp_conf reads.
                        if (data.length < 4 + 32 + 24 + 4 + 4 + 4 + 60 + 4) {
                            break;
                        }
                        mNtpConfig = new ntp_conf(data);
                        try {
                            Thread thread = new Thread();
                            // The 800 ms pause runs on the callback thread before the next time
                            // request is allowed and listeners are told with PtDevInfoUpdateEvent.
                            Thread.sleep(800);
                            mIsTimeSync = true;
                            EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 1));

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 807:
                        // Two little-endian ints, the first passed on as the channel and the
                        // second as the current motion result.
                        if (data.length < 8) {
                            break;
                        }
                        processMotionDetectResp(sid,
                                (data[3] << 24) + (data[2] << 16) + (data[1] << 8) + (data[0]),
                                (data[7] << 24) + (data[6] << 16) + (data[5] << 8) + (data[4]));
                        break;
                    default:
                        break;
                }
            } else if (type == 793) {
                // The 12-byte header has the batch's end flag at byte 9 and its event count at byte
                // 10. Each of those events then takes 12 bytes: an 8-byte STimeDay, the event type
                // at +8 and the status at +9.
                if (data.length < 11) {
                    return;
                }
                byte index = data[8];
                byte endFlag = data[9];
                byte count = data[10];
                ArrayList<IPlaybackEvent> eventList = new ArrayList<>();
                int offset = 12;
                // The count is read as unsigned and parsing stops at the data's end. With 40 bytes
                // and a count of 3, entries at offsets 12 and 24 fit, and 36 + 12 exceeds 40, so
                // two events are posted.
                while (offset + 12 <= data.length && eventList.size() < (count & 0xff)) {
                    SAvEvent event = new SAvEvent();
                    event.stTimeDay = new byte[8];
                    System.arraycopy(data, offset, event.stTimeDay, 0, event.stTimeDay.length);
                    event.dateTimeInMillis = new AVIOCTRLDEFs.STimeDay(event.stTimeDay).getTimeInMillis();
                    event.eventType = data[offset + 8];
                    event.status = data[offset + 9];
                    eventList.add(event);
                    offset += 12;
                }
                // Any positive end flag marks this batch as the last of the listing.
                EventBus.getDefault().post(new PtCameraEventListResponse(m_strUID, eventList, endFlag > 0));
            } else if (type == 795) {
                if (data.length < 8) {
                    return;
                }
                // Two little-endian ints, a result and a channel. Results 0 and 7 post a disabled
                // PtEnableIPCamEvent with that code, 16 starts the playback worker on the returned
                // channel, and any other value is ignored.
                int result = (data[3] << 24) + (data[2] << 16) + (data[1] << 8) + (data[0]);
                int channel = (data[7] << 24) + (data[6] << 16) + (data[5] << 8) + (data[4]);
                if (result == 0) {
                    EventBus.getDefault().post(new PtEnableIPCamEvent(m_strUID, false, 0));
                } else if (result == 7) {
                    EventBus.getDefault().post(new PtEnableIPCamEvent(m_strUID, false, 7));
                } else if (result == 16) {
                    startPlaybackSess(channel);
                }
            } else {
                Debug.info("Unknow msg: " + type + ": " + Hex.bytesToStringUppercase(data));
            }
        }

        /**
         * Called for each type 807 reply. The requested change in mEnableMotion turns the camera's
         * current state into a set request whose sensitivity is 0 to disable or
         * getMotionSensitivityLevelHigh() to enable.
         */
        private void processMotionDetectResp(int sid, int channelId, int result) {
            if (mEnableMotion == -1) {
                // No pending change: only report the current state.
                PtIPCamStatusEvent.IPCamStatus status = new PtIPCamStatusEvent.IPCamStatus();
                status.mUUID = m_strUID;
                // A result of 0 reports motion off, and any other value reports it on.
                if (result == 0) {
                    status.mEnableMotion = 0;
                } else {
                    status.mEnableMotion = 1;
                }
                EventBus.getDefault().post(new PtIPCamStatusEvent(status));
                return;
            }
            int sensitivityLevelHigh = 0;
            if (mEnableMotion == 1) {
                sensitivityLevelHigh = getMotionSensitivityLevelHigh();
            }

            // ICO1, ICI1, SC1, HC1 and ICO3 only log and send nothing. The APHCAM type and SC3
            // always send the set request. Any other product sends it only on session 0 when
            // mNextEnableMotion is set and differs from the request.
            if (!mProductName.equals("ICO1") && !mProductName.equals("ICI1") && !mProductName.equals("SC1") && !mProductName.equals("HC1")) {
                if (mProductName.equals("ICO3")) {
                    Debug.verbose("Only work in playback session");
                } else if (!mUuidType.equals("APHCAM") && !mProductName.equals("SC3")) {
                    if (mNextEnableMotion != -1 && mNextEnableMotion != mEnableMotion  && sid == 0) {
                        sendIOCtrl(mAVCamera, mCameraChannel, 804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(channelId, sensitivityLevelHigh));
                    }
                } else {
                    sendIOCtrl(mAVCamera, mCameraChannel, 804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(channelId, sensitivityLevelHigh));
                }
            } else {
                Debug.verbose("Only work in playback session");
            }
            // The pending request is dropped whether or not it was sent, so later replies only
            // report the state.
            mEnableMotion = -1;
        }

        @Override
        public void receiveSessionInfo(Camera camera, int sessionResult) {
            // Result 1 is ignored. Result 2 is recorded but not passed on, so the connected state
            // takes effect only when it arrives through receiveChannelInfo.
            if (sessionResult == 1) {
                return;
            }
            mAVSessionResult = sessionResult;
            if (sessionResult != 2) {
                getAVResult(sessionResult);
            }
        }

        @Override
        public void run() {
            // 10 is Android's background thread priority.
            android.os.Process.setThreadPriority(10);
            PKConnection.mThreadCount++;
            Debug.info(m_strUID + " ThreadCmdSend going... [" + PKConnection.mThreadCount + "]");
            if (!m_bStoped) {
                // Only the main channel starts the UART send thread and reports Connecting.
                if (mCameraChannel == 0) {
                    startSendThread();
                    updateConnectionStatus(1001, null);
                }
                doClientReceive();
            }
            if (mCameraChannel == 0) {
                // The main worker does not tear down while a playback stream runs; it waits, with
                // no time limit, for stopPlaybackStream to clear the flag.
                while (mPlaybackRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                stopPlaybackThread();
                stopSendThread();
            }
            destroyAvapiChannel();
            // Clearing the device info lets the next readDeviceInfo fetch it again.
            mDeviceInfo = null;
            if (mCameraChannel == 0) {
                m_threadSession = null;
                // An exit from Connecting or Connected becomes 1006 directly, without
                // updateConnectionStatus, which also ends restartSess's wait.
                if (mConnectionStatus == 1001 || mConnectionStatus == 1002) {
                    mConnectionStatus = 1006;
                }
            } else {
                m_PlaybackSession = null;
            }
            if (mCameraChannel == 0) {
                // With a PIN set, a verified session ends with PtDisconnectEvent 1005, while a
                // wrong-password exit starts a fresh session (m_threadSession is already null) to
                // retry with the current PIN. Without a PIN, verification is simply cleared.
                if (isSetPin()) {
                    if (mIsVerified) {
                        EventBus.getDefault().post(new PtDisconnectEvent(m_strUID, 2, 1005));
                    } else if (mConnectionStatus == 1003) {
                        startSess();
                    }
                } else {
                    mIsVerified = false;
                }
            }
            PKConnection.mThreadCount--;
            // Every worker exit ends with a PtConnectionEvent, so listeners can re-read the
            // status.
            EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2));
            Debug.info(m_strUID + " ===ThreadCmdSend exit. [" + PKConnection.mThreadCount + "]");
        }

        public void sendCmd(byte[] data) {
            // Drops the command unless connected; the UART bytes go to this worker's channel.
            if (mConnectionStatus != 1002) {
                return;
            }
            sendIOCtrl(mAVCamera, mCameraChannel, IOTYPE_USER_IPCAM_UARTDATATRANFER_REQ, data);
        }

        /**
         * Called after a successful connect, once the main channel has asked for the video mode.
         */
        public abstract void onReady();

        /**
         * Receives the payload of each UART response with its length.
         */
        public abstract void onReceiveResponse(byte[] data, int size);

        @Override
        public void onTwoWayHandShakingStatus(int devType, int devVer) throws InterruptedException {}
    }

    /**
     * Inner Class ThreadSession
     */
    public class ThreadSession extends ThreadCmdSend {

        public ThreadSession(int channel) {
            super(channel);
        }

        @Override
        public void onReady() {
            // Nothing is posted until a PIN is set. The main channel announces the connection, and
            // a playback channel posts the enabled event with 16.
            if (isSetPin()) {
                if (mCameraChannel == 0)
                    EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2));
                else
                    EventBus.getDefault().post(new PtEnableIPCamEvent(m_strUID, true, 16));
            }
        }

        @Override
        public void onReceiveResponse(byte[] buf, int size) {
            // Only the text up to the first CRLF counts; without a CRLF the data is ignored and a
            // synchronous sendCmd keeps waiting.
            String data = new String(buf);
            int end = data.indexOf("\r\n");
            if (end < 0) return;

            data = data.substring(0, end);
            mResponse = data;
            // Storing the line and clearing the flag releases a waiting sendUartCmdSync, which
            // returns this line.
            mSyncResponse = data;
            mCmdWaitResponseFlag = false;
            Debug.info(m_strUID + " response: " + mResponse);
            if (mUartListener != null) mUartListener.onReceiveResponse(data);
            else {
                // With no listener the line is read as device info, taking the text between the
                // first and second colons; for example, "A:B" gives "B", "A:B:C" also gives "B",
                // and a line without a colon is ignored.
                String[] temp = data.split(":");
                if (temp.length < 2) return;
                mDeviceInfo = temp[1];
                EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2, "READ DEVINFO", false));
            }
        }
    }

    /**
     * Built from type 793 replies. stTimeDay keeps the raw eight bytes so playbackEvent can send
     * them back unchanged, while dateTimeInMillis is the decoded form.
     */
    public static class SAvEvent implements IPlaybackEvent {
        public byte[] stTimeDay;
        public long dateTimeInMillis;
        public int eventType;
        public int status;

        @Override
        public long getDateTimeInMillis() {
            return dateTimeInMillis;
        }

        @Override
        public int getEventType() {
            return eventType;
        }
    }

    /**
     * One entry of mPlaybackEventQueue, holding the raw event time and the playback control value
     * sent with it.
     */
    public class PlaybackEvent {
        public byte[] mStTimeDay;
        public int mControl;

        public PlaybackEvent(byte[] stTimeDay, int control) {
            mStTimeDay = stTimeDay;
            mControl = control;
        }
    }
}
