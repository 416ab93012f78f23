/*
 * Connects the app to one doorbell through the control, setup and P2P view services returned by
 * GWellDoorBellLib, and tracks a status code in mConnectionStatus. Device requests are built from
 * the device id inside m_strUID and the wrapped mPinCode. Their callbacks pass the numeric result
 * to the private updateConnectionStatus(IActionInfo, int), which turns it into a status, calls the
 * public updateConnectionStatus(int, String) and posts EventBus events for the UI. Most commands
 * first call checkCanAccessCmd, so startSess (or a later callback) must move the status to
 * Connecting or Connected before they send anything. Live view and playback share mP2PView,
 * mActivity and mP2PViewListener, and a static online check polls several connections in one
 * request.
 */
package tw.selvitro.model.connection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.cydara.entity.LoginResult;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.backend.ResponseAccountIdGet;
import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.events.PtCameraEventListResponse;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.events.PtEnableIPCamEvent;
import tw.selvitro.model.events.PtIPCamReadyEvent;
import tw.selvitro.model.events.PtIPCamStatusEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.events.PtWifiRefreshEvent;
import tw.selvitro.model.wifiApInfo.GWellWifiAp;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.solbelio.wrapper.DevControlService;
import tw.solbelio.wrapper.DevP2PViewService;
import tw.solbelio.wrapper.DevSetupService;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.solbelio.wrapper.WrapperP2PHandler;
import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordAndNameInfo;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.solbelio.wrapper.action.data.DevicePassword;
import tw.lanmeto.action.ActionWithTimer;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;
import tw.lanmeto.util.DateConverter;

/**
 * DoorBell藉由技威平台達到連線介面
 * */
public class GWellDoorBellConnection extends PKConnection implements
        IViewIPCamConnection<P2PView, P2PView, GWellDoorBellConnection.PlaybackEvent>,
        IDoorBellConnection, INetConnection {

    /**
     * Marker between the device id and the zero padding in the 20-character UID. convertToDeviceId
     * keeps the text before its first occurrence, and convertToUID appends it before padding.
     */
    private static final String GWELL_DEVICE_UID_KEY = "GW";
    /**
     * Added to the whole-hour local offset in setTimeConfig and subtracted again in
     * onRetGetTimeZone, so the two directions match. For example, a phone at UTC+8 sends 19, and a
     * device report of 19 is read back as +8.
     */
    private static final int GWELL_TIMEZONE_OFFSET = 11;
    private static final boolean IS_NEED_GET_VIDEO_BIT_RATE = true;
    /**
     * Starting value of mLiveVideoMode, which startIPCamStream passes to startLive until
     * setNextDoorBellLiveVideoMode replaces it.
     */
    private static final int VIDEO_MODE_DEFAULT = 1;

    /**
     * Static, so all connections share it. It holds the friend-status request in flight, and
     * startGWellConnectionOnlineCheck starts nothing while it is non-null. That request's
     * onFinished sets it back to null.
     */
    @Nullable
    private static DevControlService.GetFriendStatus mGWellConnectionOnlineCheck;

    /**
     * View that live and playback streams render into. startIPCamStream and startPlaybackStream
     * set it, and the stop and pause paths in stopPlaybackStream and playbackEvent need it to be
     * non-null.
     */
    @Nullable
    private P2PView mP2PView;
    /**
     * Activity handed to startPlayback. finishP2PView clears it, and from then on
     * startDoorBellPlayback refuses to run until a stream start stores a new one.
     */
    @Nullable
    private Activity mActivity;
    /**
     * Wifi scan in flight. listWifiAp ignores new calls while it reports isRunning, and the scan's
     * onFinished clears it.
     */
    @Nullable
    private DevControlService.GetWifiList mActiveGetWifiListAction;
    /**
     * Device clock text from getDeviceTime in syncTimeConfig. isTimeSame parses it with the
     * pattern yyyy-MM-dd HH:mm, and getTimeInfoStr shows it with dashes turned into slashes.
     */
    @Nullable
    private String deviceTimeStr;
    /**
     * Set only by onRetGetTimeZone. While it is null, isTimeSame answers true and getTimeInfoStr
     * leaves out the zone part.
     */
    @Nullable
    private TimeZone deviceTimeZone;
    /**
     * Set by the addDevice callbacks and by setWifiSetupSuccess. isNotifySuccess needs this flag
     * and the next one to both be true.
     */
    private boolean isStep02AddDeviceSuccess;
    /**
     * Set by the online-alarm bind callbacks. In startSetOnlineAlarmList a result of 1 counts as
     * success only when the logged-in account is in the bound list.
     */
    private boolean isStep03BindOnlineAlarmSuccess;
    /**
     * Status code; its labels are in updateConnectionStatus(int, String): 1000 Init, 1001
     * Connecting, 1002 Connected, 1003 Wrong Password, 1004 Fail, 1005 Disconnected, 1006 Stop and
     * 1008 Device Offline. releaseSess and resetStatus write it directly, without posting an
     * event.
     */
    private int mConnectionStatus = 1000;
    /**
     * Message stored with the last accepted status. A repeat of the same status with an equal
     * message is dropped, except for the statuses that updateConnectionStatus always re-posts.
     */
    private String mConnectionMsg = "";
    /**
     * PIN as the user entered it; convertToDevicePassword wraps it before it is sent. While it
     * equals getIPCamDefaultPassword, isSetPin is false and setNewPin refuses to run.
     */
    @NonNull
    private String mPinCode = getIPCamDefaultPassword();
    /**
     * Becomes true when startLive reports 1, or when onAvBytesPerSec applies a deferred talk
     * request. While it is false, enableTalk stores the request instead of sending it.
     */
    private boolean mIPCamRunning = false;
    private int mLiveVideoMode = VIDEO_MODE_DEFAULT;

    private boolean mPlaybackRunning = false;
    /**
     * Talk request saved while the live stream is not yet running. The next onAvBytesPerSec
     * callback applies it, and stopIPCamStream and resetStatus discard it.
     */
    private boolean mIsNeedEnableTalkAfterIPCamRunning = false;
    /**
     * Rectangle from (0,0) to the last width and height the listener reported. It is sent with
     * PtIPCamReadyEvent and stays null until the first size report.
     */
    @Nullable
    private Rect mStreamInfo = null;
    /**
     * Last specific online-alarm bind started by startSetOnlineAlarmList. updateConnectionStatus
     * stops it if it is still running when the status becomes Device Offline.
     */
    private DevSetupService.BindOnlineAlarm latestBindOnlineAlarm = null;
    /**
     * Starts true. syncTimeConfig clears it while a getDeviceTime request is in flight and both
     * callbacks set it again, so overlapping calls return at once.
     */
    private boolean mIsTimeSyncRunning = true;
    /**
     * Raw result of the last action handled by updateConnectionStatus(IActionInfo, int), and -1
     * before any. getActionResult returns it and it is also stored as the error code text.
     */
    public int mGWellActionResult = -1;
    /**
     * Recording chosen by playbackEvent command 16. Its FileInfo index is the resume position, set
     * to 0 on start or rewind and moved forward by onRetPlayBackPos.
     */
    @Nullable
    private PlaybackEvent mPlaybackEvent;

    /**
     * Posted by getAlarmImage when the download ends. On a response it carries the response and
     * the result; on failure it carries a null response, result 0 and the throwable.
     */
    public static class GetAlarmImageEvent {
        @NonNull
        String uid;
        @Nullable
        IActionResponse<WrapperP2PHandler.GetAlarmImage.ActionResponse> response;
        int actionResult;
        @Nullable
        Throwable throwable;

        public GetAlarmImageEvent(@NonNull String uid,
                                  @Nullable IActionResponse<WrapperP2PHandler.GetAlarmImage.ActionResponse> response,
                                  int actionResult, @Nullable Throwable throwable) {
            this.uid = uid;
            this.response = response;
            this.actionResult = actionResult;
            this.throwable = throwable;
        }

        @NonNull
        public String getUid() {
            return uid;
        }

        @Nullable
        public IActionResponse<WrapperP2PHandler.GetAlarmImage.ActionResponse> getResponse() {
            return response;
        }

        public int getActionResult() {
            return actionResult;
        }

        @Nullable
        public Throwable getThrowable() {
            return throwable;
        }
    }

    /**
     * Posted by updateConnectionStatus(IActionInfo, int) for each handled result. Only the long
     * constructor fills status, connection name, message and time stamp; the short one leaves
     * status 0 and empty strings.
     */
    public static class GWellActionResultEvent {
        @NonNull
        private String uid;
        @NonNull
        private IActionInfo actionInfo;
        private int gWellActionResult;
        private int mStatus;
        private String mConnectionSimpleName = "";
        private String mMessage = "";
        private String mTimeStamp = "";

        public GWellActionResultEvent(@NonNull String uid,
                                      @NonNull IActionInfo actionInfo,
                                      int gWellActionResult) {
            this.uid = uid;
            this.actionInfo = actionInfo;
            this.gWellActionResult = gWellActionResult;
        }

        public GWellActionResultEvent(@NonNull String uid, @NonNull IActionInfo actionInfo,
                                      int gWellActionResult, String connectionSimpleName, int status,
                                      String message, String timeStamp) {
            this.uid = uid;
            this.actionInfo = actionInfo;
            this.gWellActionResult = gWellActionResult;
            mConnectionSimpleName = connectionSimpleName;
            mStatus = status;
            mMessage = message;
            mTimeStamp = timeStamp;
        }

        @NonNull
        public IActionInfo getActionInfo() {
            return actionInfo;
        }

        public int getGWellActionResult() {
            return gWellActionResult;
        }

        public String getMessage() {
            return mMessage;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getTimeStamp() {
            return mTimeStamp;
        }

        @NonNull
        public String getUid() {
            return uid;
        }

        public String getmConnectionSimpleName() {
            return mConnectionSimpleName;
        }
    }

    /**
     * Posted after a mute change and by stopIPCamStream. isTargetEnabled is the inverse of the
     * mute flag in the action info, and stopIPCamStream posts false with isSuccess true.
     */
    public static class SetTalkToDoorBellEnabledEvent {
        @NonNull
        String uid;
        private boolean isTargetEnabled;
        private boolean isSuccess;

        public SetTalkToDoorBellEnabledEvent(@NonNull String uid, boolean isTargetEnabled,
                                             boolean isSuccess) {
            this.uid = uid;
            this.isTargetEnabled = isTargetEnabled;
            this.isSuccess = isSuccess;
        }

        @NonNull
        public String getUid() {
            return uid;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public boolean isTargetEnabled() {
            return isTargetEnabled;
        }
    }

    /**
     * Carries no data. startDoorBellPlayback posts it when a playback stream starts with result 1.
     */
    public static class EventGWEllPlayback {
    }

    //技威回放事件
    public static class PlaybackEvent implements IPlaybackEvent {
        /**
         * Recording this event plays. Its index is set to 0 before playback and updated from
         * playback position reports, so pause and resume continue from the stored index.
         */
        @NonNull
        private WrapperP2PHandler.GetRecordFiles.ActionResponse.FileInfo fileInfo;
        /**
         * Toggled by playbackEvent command 0. It becomes true after the stream is stopped and
         * false after playback restarts from the stored index.
         */
        private boolean isPause;

        public PlaybackEvent(@NonNull WrapperP2PHandler.GetRecordFiles.ActionResponse.FileInfo fileInfo) {
            this.fileInfo = fileInfo;
            this.isPause = false;
        }

        public Date getDate() {
            return fileInfo.getDate();
        }

        @Override
        public long getDateTimeInMillis() {
            return fileInfo.getDate().getTime();
        }

        @Override
        public int getEventType() {
            return fileInfo.getEventType();
        }

        @NonNull
        public WrapperP2PHandler.GetRecordFiles.ActionResponse.FileInfo getFileInfo() {
            return fileInfo;
        }

        public boolean isPause() {
            return isPause;
        }

        public void setPause(boolean pause) {
            isPause = pause;
        }
    }

    public GWellDoorBellConnection(@NonNull IBasicApplication basicApplication,
                                   @NonNull BackendDatabase backendDatabase,
                                   @NonNull SharedPreferencesDatabase sharedPreferencesDatabase,
                                   @NonNull String uid) {
        super(basicApplication, backendDatabase, sharedPreferencesDatabase, uid);
        // Device type string held in the base class for this kind of connection.
        mUuidType = "DoorBell";
    }

    /**
     * Gate for device commands: only Connecting (1001) and Connected (1002) pass. Wrong Password
     * (1003) is refused without a log entry, and any other status is refused with an error log.
     */
    private boolean checkCanAccessCmd() {
        if (mConnectionStatus == 1003) {
            return false;
        }
        if (mConnectionStatus != 1001 &&
                mConnectionStatus != 1002) {
            Debug.logError("connection state = " + mConnectionStatus);
            return false;
        }
        return true;
    }

    //檢查GWell的UID格式並轉換為DeviceId
    @Nullable
    static public DeviceId convertToDeviceId(@NonNull String uid) {
        // A UID is accepted only if it is exactly 20 characters long and contains the marker. For
        // example, 1234567GW followed by eleven zeros gives the device id 1234567.
        if (uid.length() != 20 || !uid.contains(GWELL_DEVICE_UID_KEY)) {
            Debug.invalidPrecondition();
            return null;
        }
        // String.split takes a regular expression; the marker has no special characters, so
        // element 0 is simply the text before its first occurrence.
        return new DeviceId(uid.split(GWELL_DEVICE_UID_KEY)[0]);
    }

    //技威的設備專用ID+密碼+名稱-連接物件
    @NonNull
    private DeviceIdAndPasswordAndNameInfo convertToDeviceIdAndPasswordAndNameInfo(@NonNull DeviceId deviceId, @NonNull String pinCode, @NonNull String deviceName) {
        // The name travels with the id and the wrapped password; addDevice uses this form in both
        // notify flows.
        return new DeviceIdAndPasswordAndNameInfo(deviceId, convertToDevicePassword(pinCode), deviceName);
    }

    //技威的設備專用ID+密碼-連接物件
    @NonNull
    private DeviceIdAndPasswordInfo convertToDeviceIdAndPasswordInfo(@NonNull DeviceId deviceId,
                                                                     @NonNull String pinCode) {
        // Pairs the device id with the wrapped form of the PIN, so callers pass the raw PIN and
        // never build the device password themselves.
        return new DeviceIdAndPasswordInfo(deviceId, convertToDevicePassword(pinCode));
    }

    private IActionInfo<DeviceIdAndPasswordInfo> convertToIDeviceIdAndPasswordInfo(
            @NonNull IActionInfo<DeviceIdAndPasswordAndNameInfo> actionInfo) {


        // Adapts an action info that carries a name to the DeviceIdAndPasswordInfo type the
        // callers' callbacks expect. It delegates action, name and info, and returns the same info
        // object, which the compiler accepts as a DeviceIdAndPasswordInfo.
        return new IActionInfo<DeviceIdAndPasswordInfo>() {
            @Nullable
            @Override
            public ActionWithTimer getAction() {
                return actionInfo.getAction();
            }

            @NonNull
            @Override
            public String getActionName() {
                return actionInfo.getActionName();
            }

            @NonNull
            @Override
            public DeviceIdAndPasswordInfo getActionInfo() {
                return actionInfo.getActionInfo();
            }
        };
    }

    //將技威DeviceId補足為20碼的UID
    @Nullable
    public static String convertToUID(@NonNull DeviceId deviceId) {
        // Rebuilds the 20-character UID. The marker is appended if it is missing, then zeros are
        // added up to 20, so 1234567 becomes 1234567GW plus eleven zeros.
        StringBuilder uidBuilder;
        if (deviceId.getValue().contains(GWELL_DEVICE_UID_KEY)) {
            uidBuilder = new StringBuilder(deviceId.getValue());
        } else {
            uidBuilder = new StringBuilder(deviceId.getValue() + GWELL_DEVICE_UID_KEY);
        }
        // Pads only; an id that is already longer than 20 characters passes through unchanged.
        while (uidBuilder.length() < 20) {
            uidBuilder.append("0");
        }
        Debug.logVerbose("技威推播__技威BellConnection__原始技威Id = " + deviceId.getValue());
        Debug.logVerbose("技威推播__技威BellConnection__轉換結果Id = " + uidBuilder);
        // Reached only when the id, with the marker added, was longer than 20 characters; such ids
        // give null instead of a UID.
        if (uidBuilder.length() != 20) {
            Debug.invalidPrecondition();
            return null;
        }
        return uidBuilder.toString();
    }

    //取得技威-設備專用Pin碼
    @NonNull
    public DevicePassword convertToDevicePassword(@NonNull String pinCode) {
        String convertedPassword = pinCode;
        //預設密碼不需要轉換
        if (!pinCode.equals(getIPCamDefaultPassword())) {
            // Every non-default PIN is wrapped in fixed text: 123456 becomes tu123456tk. isSetPin
            // and setNewPin compare the raw PIN, not this result.
            convertedPassword = String.format("tu%stk", pinCode);
        }
        return new DevicePassword(convertedPassword);
    }

    //技威帳號轉換表
    @NonNull
    public String[] convertToGWellAccountIds(@Nullable ResponseDeviceUser.DeviceUserRelationship deviceUserRelationship) {
        // Maps each app user id in the relationship to an account id through the backend's id map.
        // Empty keys, users with no mapping and empty account ids are logged and skipped. A null
        // relationship or no matches gives an empty array, never null, and the order follows the
        // user map's iteration order.
        Map<String, ResponseAccountIdGet.IdMapping> idMap = getBackendDatabase().getReceivedResponseAccountIdGetMap();
        List<String> resultIdList = new ArrayList<>();
        if (null != deviceUserRelationship) {
            for (Map.Entry<String, ResponseDeviceUser.User> idEntry : deviceUserRelationship.exportAllUserMap().entrySet()) {
                String key = idEntry.getKey();
                if (null == key || key.isEmpty()) {
                    Debug.invalidPrecondition();
                    continue;
                }
                ResponseAccountIdGet.IdMapping idMappingForFind = idMap.get(key);
                if (null == idMappingForFind) {
                    Debug.logError("Not found gwell account, user id = " + key);
                    continue;
                }
                String gwellAccountId = idMappingForFind.getgWellAccountId();
                if (null == gwellAccountId || gwellAccountId.isEmpty()) {
                    Debug.logError("Invalid gWellAccountId, user id = " + key);
                    continue;
                }
                resultIdList.add(gwellAccountId);
            }
        }

        if (resultIdList.size() <= 0) {
            return new String[0];
        } else {
            String[] resultIds = new String[resultIdList.size()];
            resultIds = resultIdList.toArray(resultIds);
            return resultIds;
        }
    }

    //技威SDK- 設定開啟/關閉錄影移動偵測
    @Override
    public void enableMotionDetection(boolean enable) {
        // Sends the motion setting with no callback, so this method neither changes the status nor
        // posts a result event.
        if (!checkCanAccessCmd()) {
            return;
        }

        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == controlService || null == deviceId) {
            Debug.invalidPrecondition();
            return;
        }
        Debug.logVerbose("技威相關__開始設定移動偵測__GWellConnection = " + enable);
        controlService.setMotion(new WrapperP2PHandler.SetMotion.ActionInfo(
                convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()), enable),
                3,
                null);
    }

    @RequiresPermission
    @Override
    public void enableTalk(boolean enable) {
        if (!checkCanAccessCmd()) {
            return;
        }
        // While the live stream is not running, the request is only stored, and a later call
        // overwrites it. For example, enable and then disable before the stream starts leaves
        // nothing to apply.
        if (!mIPCamRunning) {
            mIsNeedEnableTalkAfterIPCamRunning = enable;
            return;
        }
        DevP2PViewService viewService = GWellDoorBellLib.getP2PViewService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == viewService || null == deviceId) {
            Debug.invalidPrecondition();
            return;
        }
        // The posted target state is the inverse of the mute flag echoed back in the action info.
        // Success means result 1; a failure posts the same target with isSuccess false.
        viewService.setMuteAsync(deviceId, enable, new DevP2PViewService.MediaPlayerAction.ActionCallback<DevP2PViewService.MediaPlayerSetMute.ActionInfo, Void>() {
            @Override
            public void onFailure(@NonNull IActionInfo<DevP2PViewService.MediaPlayerSetMute.ActionInfo> mediaPlayerSetMutActionInfo, @NonNull Throwable throwable) {
                EventBus.getDefault().post(new SetTalkToDoorBellEnabledEvent(m_strUID, !mediaPlayerSetMutActionInfo.getActionInfo().isMute(), false));
            }

            @Override
            public void onResponse(@NonNull IActionInfo<DevP2PViewService.MediaPlayerSetMute.ActionInfo> mediaPlayerSetMutActionInfo, @Nullable IActionResponse<Void> response, int actionResult) {
                EventBus.getDefault().post(new SetTalkToDoorBellEnabledEvent(m_strUID, !mediaPlayerSetMutActionInfo.getActionInfo().isMute(), actionResult == 1));

            }
        });
    }

    /**
     * Releases the player tied to the given activity and logs any exception from the release
     * instead of throwing it. A null activity returns at once and leaves mActivity as it is.
     */
    public void finishP2PView(@Nullable Activity activity) {
        if (null == activity) {
            return;
        }
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        if (null == p2PViewService) {
            Debug.invalidPrecondition();
            return;
        }
        // Cleared before the release, so startDoorBellPlayback is refused even if releasePlayer
        // throws.
        mActivity = null;
        try {
            p2PViewService.releasePlayer(activity);
        } catch (Exception e) {
            Debug.logError(e.toString());
        }
    }

    @Override
    public void flipIPCam() {
        if (!checkCanAccessCmd()) {
            return;
        }
        Debug.invalidPrecondition();
        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (controlService == null || deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }
        // Calls P2PHandler directly with the device id and wrapped password. No callback is read,
        // so the status is not updated; mirrorIPCam makes the same call with 0 instead of 1 as the
        // third argument.
        P2PHandler.getInstance().setImageReverse(deviceId.getValue(),
                convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()).getPassword().getEncryptedPassword(),
                1, 0);
    }

    @Override
    public int getActionResult() {
        return mGWellActionResult;
    }

    //從技威取得Alarm圖像
    public void getAlarmImage(@NonNull GWellDoorBellLib.OnlineAlarmInfo alarmImageInfo, @Nullable final String pathNameForWrite) {
        // Downloads the alarm snapshot into pathNameForWrite. A null path, a missing service or an
        // invalid UID returns without posting anything, and no connection-state check is made
        // here.
        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == controlService || null == deviceId ||
                null == pathNameForWrite) {
            Debug.invalidPrecondition();
            return;
        }
        DeviceIdAndPasswordInfo deviceIdAndPasswordInfo = convertToDeviceIdAndPasswordInfo(deviceId, getPinCode());
        // The remote file name is the alarm's capture directory followed by 01.jpg.
        controlService.getAlarmImage(new WrapperP2PHandler.GetAlarmImage.ActionInfo(
                        deviceIdAndPasswordInfo,
                        alarmImageInfo.getAlarmCapDir() + "01.jpg",
                        pathNameForWrite),
                new GWellActionCallback<WrapperP2PHandler.GetAlarmImage.ActionInfo,
                        Void,
                        WrapperP2PHandler.GetAlarmImage.ActionResponse>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<WrapperP2PHandler.GetAlarmImage.ActionInfo> getAlarmImageActionInfo,
                                           @Nullable IActionResponse<WrapperP2PHandler.GetAlarmImage.ActionResponse> response,
                                           int actionResult) {
                        // The event is posted before the status update, so listeners see the image
                        // result even if the status update then drops its own event as a
                        // duplicate.
                        EventBus.getDefault().post(new GetAlarmImageEvent(m_strUID, response, actionResult, null));
                        updateConnectionStatus(getAlarmImageActionInfo, actionResult);
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<WrapperP2PHandler.GetAlarmImage.ActionInfo> getAlarmImageActionInfo,
                                          @NonNull Throwable throwable) {
                        Debug.logError(m_strUID + throwable.getMessage());
                        EventBus.getDefault().post(new GetAlarmImageEvent(m_strUID, null, 0, throwable));
                        updateConnectionStatus(getAlarmImageActionInfo, throwable);
                    }
                });
    }

    @NonNull
    @Override
    public String getPinCode() {
        return mPinCode;
    }

    //目前設備狀態資訊
    @Override
    public int getStatus() {
        return mConnectionStatus;
    }

    @Nullable
    @Override
    public Rect getStreamInfo() {
        return mStreamInfo;
    }

    @Override
    public String getTimeInfoStr() {
        // Dashes become slashes; the result is empty when neither the time nor the zone is known.
        String timeFmt = "";
        if (null != deviceTimeStr) {
            timeFmt = deviceTimeStr.replace("-", "/");
        }
        if (null != deviceTimeZone) {
            // Raw offset in hours as a double: 28800000 ms gives 8.0 and is shown as +8.0, and
            // 19800000 gives +5.5. A negative offset such as -18000000 prints as -5.0 with its own
            // sign.
            double offsetTime = (double) deviceTimeZone.getRawOffset() / 3.6E06;
            timeFmt = timeFmt + " " + deviceTimeZone.getID() + " " + ((offsetTime >= 0) ? "+" + offsetTime : offsetTime);
        }
        return timeFmt;
    }

    /**
     * 藉由P2P獲取IPCam並成功將影像顯示的結果
     **/
    public boolean isIPCamRunning() {
        return mIPCamRunning;
    }

    public boolean isNotifySuccess() {
        return isStep02AddDeviceSuccess && isStep03BindOnlineAlarmSuccess;
    }

    @Override
    public boolean isPlaybackRunning() {
        return mPlaybackRunning;
    }

    //是否已設定非預設的Pin碼
    @Override
    public boolean isSetPin() {
        return !mPinCode.equals(getIPCamDefaultPassword());
    }

    //設備與APP的時間是否相符
    @Override
    public boolean isTimeSame() {
        // A missing time, missing zone or unparsable time counts as matching, so callers see no
        // mismatch they could act on. Otherwise the device time is read in the device zone and
        // checked against the current time with a 300000 ms (five-minute) window.
        if (null != deviceTimeStr && null != deviceTimeZone) {
            SimpleDateFormat simpleDateFormat
                    = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            Date date = DateConverter.parseInZones(deviceTimeStr, simpleDateFormat, deviceTimeZone, deviceTimeZone);
            if (null == date) {
                Debug.invalidPrecondition();
                return true;
            }
            return DateConverter.isWithin(date,
                    Calendar.getInstance().getTime(), 300000L);
        } else {
            return true;
        }
    }

    //取得門鈴錄影事件列表
    @Override
    public void listEvents(long startTimeInMillis, long endTimeInMillis) {
        // Converts the millisecond bounds to Dates and asks for the recording list with 2 retries
        // for transient results. The list arrives later as a PtCameraEventListResponse.
        if (!checkCanAccessCmd()) {
            return;
        }
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }
        DeviceIdAndPasswordInfo deviceIdAndPasswordInfo = convertToDeviceIdAndPasswordInfo(deviceId, getPinCode());

        Date start = new Date(startTimeInMillis);
        Date end = new Date(endTimeInMillis);
        startGetRecordFiles(new WrapperP2PHandler.GetRecordFiles.ActionInfo(deviceIdAndPasswordInfo, start, end), 2);
    }

    //技威SDK-列出無線AP
    @Override
    public void listWifiAp() {
        // A scan that is still running turns this call into a no-op. A finished action that has
        // not yet been released is stopped before a new scan starts.
        if (null != mActiveGetWifiListAction) {
            if (mActiveGetWifiListAction.isRunning()) {
                return;
            } else {
                mActiveGetWifiListAction.stop();
            }
        }

        // Stricter than checkCanAccessCmd: only Connected (1002) starts a scan, so Connecting
        // returns here without a log.
        if (mConnectionStatus != 1002) {
            return;
        }

        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == controlService || null == deviceId) {
            Debug.invalidPrecondition();
            return;
        }
        mActiveGetWifiListAction = controlService.getWifiList(
                convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()),
                new GWellActionCallback<DeviceIdAndPasswordInfo, Void, WrapperP2PHandler.WifiList.ActionResponse>() {
                    @Override
                    public void onFinished(@NonNull IActionInfo<DeviceIdAndPasswordInfo> deviceIdAndPasswordInfoIActionInfo) {
                        super.onFinished(deviceIdAndPasswordInfoIActionInfo);
                        // Cleared when the scan ends, so the next listWifiAp call can start a new
                        // one.
                        mActiveGetWifiListAction = null;
                    }

                    @Override
                    public void onResponse(@NonNull IActionInfo<DeviceIdAndPasswordInfo> actionInfo, @Nullable IActionResponse<WrapperP2PHandler.WifiList.ActionResponse> response, int actionResult) {
                        // A result other than 1, or a missing response, is only logged. This
                        // callback never calls updateConnectionStatus.
                        if (actionResult != 1 || null == response) {
                            Debug.logError("actionResult = " + actionResult);
                            return;
                        }
                        Map<String, IWifiAp> resultMap = new HashMap<>();
                        int count = response.getResponse().getCount();
                        int currentIndex = response.getResponse().getCurrentIndex();
                        // Entries below getCount() are read, and the entry whose position
                        // equals getCurrentIndex() is taken as the SSID the device currently uses. An
                        // entry missing from any of the three arrays is skipped rather than
                        // failing the whole list.
                        for (int i = 0; i < count; i++) {
                            int quality;
                            int signal;
                            String ssid;
                            try {
                                quality = response.getResponse().getQualities()[i];
                                signal = response.getResponse().getSignals()[i];
                                ssid = response.getResponse().getSsids()[i];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                Debug.logMessage(e.getMessage());
                                continue;
                            }
                            //如果此SSID為空 不存入列表
                            if (null == ssid || ssid.isEmpty()) {
                                continue;
                            } else if (i == currentIndex) {
                                // The current network is stored and an info update is posted
                                // before it is added to the list. If the device reports more than
                                // one entry, only the one at getCurrentIndex is stored.
                                setWifiSsid(ssid);
                                EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 0));
                            }
                            IWifiAp wifiAp = new GWellWifiAp(ssid, quality, signal);
                            // Duplicate SSIDs keep the quality and signal of their first entry.
                            // The posted list follows the HashMap's value order, not the scan
                            // order.
                            if (!resultMap.containsKey(ssid)) {
                                resultMap.put(ssid, wifiAp);
                            }
                        }
                        // Posted even when no entry survived, so listeners always get a refresh
                        // after a result of 1.
                        EventBus.getDefault().post(new PtWifiRefreshEvent(new ArrayList<>(resultMap.values())));
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<DeviceIdAndPasswordInfo> deviceIdAndPasswordInfoIActionInfo, @NonNull Throwable throwable) {
                        Debug.logError(throwable.getMessage());
                    }
                });
    }

    @Override
    public void mirrorIPCam() {
        if (!checkCanAccessCmd()) {
            return;
        }
        Debug.invalidPrecondition();
        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (controlService == null || deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }
        P2PHandler.getInstance().setImageReverse(deviceId.getValue(),
                convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()).getPassword().getEncryptedPassword(),
                0, 0);
    }

    //取得最新的裝置資訊(Wifi/韌體版本)
    @Override
    public void readDeviceInfo() {
        if (!checkCanAccessCmd()) {
            return;
        }
        // The READ DEVINFO event goes out before any request and even if the service or UID checks
        // below fail.
        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID,
                2,
                "READ DEVINFO",
                false));

        // An SSID of ? triggers a wifi scan, which only starts when the status is Connected.
        if (null != getWifiSsid() && getWifiSsid().equals("?")) {
            listWifiAp();
        }

        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == controlService || null == deviceId) {
            Debug.invalidPrecondition();
            return;
        }
        // The firmware version is fetched only while it is unknown; once mFwVersion is set, later
        // calls do only the wifi part.
        if (null == getFwVersion()) {
            controlService.getDeviceVersion(
                    convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()),
                    new GWellActionCallback<DeviceIdAndPasswordInfo, Void, WrapperP2PHandler.GetDeviceVersion.ActionResponse>() {
                        @Override
                        public void onResponse(@NonNull IActionInfo<DeviceIdAndPasswordInfo> actionInfo, @Nullable IActionResponse<WrapperP2PHandler.GetDeviceVersion.ActionResponse> response, int actionResult) {
                            if (actionResult != 1 || null == response) {
                                Debug.logError("actionResult = " + actionResult);
                            } else {
                                mFwVersion = response.getResponse().getVersion();
                                EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 0));
                            }
                            // Runs for every result, so a version read that returns 1 clears the
                            // message without changing the status.
                            updateConnectionStatus(actionInfo, actionResult);
                        }

                        @Override
                        public void onFailure(@NonNull IActionInfo<DeviceIdAndPasswordInfo> actionInfo, @NonNull Throwable throwable) {
                            Debug.logError(throwable.getMessage());
                            updateConnectionStatus(actionInfo, throwable);
                        }
                    });
        }
    }

    @Override
    public void clearDeviceInfo() {
    }

    @NonNull
    @Override
    public String getIPCamDefaultPassword() {
        // Fixed PIN that means no user PIN is set. isSetPin, setPinCode, setNewPin and
        // convertToDevicePassword compare against it, and it is sent without wrapping.
        return "cj/6ej0454s/6";
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public synchronized void releaseSess() {
        super.releaseSess();
        // After the base release, the status goes back to Init by direct assignment, so no
        // connection event is posted.
        mConnectionStatus = 1000;
    }

    @Override
    public void resetStatus() { //重置UUID的連線狀態
        // Also clears verification and the stream flags, so the next verifyConnection checks the
        // password again and any pending talk request is dropped.
        super.resetStatus();
        mConnectionStatus = 1000;
        mIsVerified = false;
        mIPCamRunning = false;
        mIsNeedEnableTalkAfterIPCamRunning = false;
    }

    @Override
    public void sendUartCmdAsync(IpkCmd forSendIpkCmd) {
        if (!checkCanAccessCmd()) {
            return;
        }
        Debug.invalidPrecondition();
    }

    @Override
    public String sendUartCmdSync(IpkCmd forSendIpkCmd) {
        if (!checkCanAccessCmd()) {
            return null;
        }
        Debug.invalidPrecondition();
        return null;
    }

    public void setDoorBellLiveVideoModeAndStopRecoding(int mode) {
        if (!checkCanAccessCmd()) {
            return;
        }
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        if (null == p2PViewService) {
            Debug.invalidPrecondition();
            return;
        }
        // Applies the mode to the view service at once. mLiveVideoMode is left alone, so the next
        // startLive still uses the mode from setNextDoorBellLiveVideoMode.
        p2PViewService.applyVideoMode(mode);
    }

    /**
     * Binds the view to the service callbacks without checking the connection status.
     */
    public void setGWellP2PViewCallBack(@NonNull P2PView p2PView) {
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        if (null == p2PViewService) {
            Debug.invalidPrecondition();
            return;
        }
        p2PViewService.bindCallback(p2PView);
    }

    //設定初始pin碼
    public void setInitPin(@NonNull final String pin, @NonNull final String initPassword) {
        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (controlService == null || deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }
        // The new PIN is wrapped and sent as the device password together with initPassword. This
        // flow never calls updateConnectionStatus.
        DeviceIdAndPasswordInfo deviceIdAndPasswordInfo = convertToDeviceIdAndPasswordInfo(deviceId, pin);
        controlService.setInitPassword(new WrapperP2PHandler.SetInitPassword.ActionInfo(
                        deviceIdAndPasswordInfo.getDeviceId(),
                        deviceIdAndPasswordInfo.getPassword(),
                        initPassword),
                new GWellActionCallback<WrapperP2PHandler.SetInitPassword.ActionInfo, Void, Void>() {
                    @Override
                    public void onResponse(
                            @NonNull IActionInfo<WrapperP2PHandler.SetInitPassword.ActionInfo> setInitPasswordActionInfo,
                            @Nullable IActionResponse<Void> response, int actionResult) {
                        // mPinCode changes only on result 1. Any result sets mIsVerified to match
                        // and posts PtUartResponseEvent with code 1, while the failure callback
                        // only clears verification and logs.
                        if (actionResult == 1) {
                            mPinCode = pin;
                        }
                        mIsVerified = actionResult == 1;
                        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID,
                                1,
                                "",
                                false));
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<WrapperP2PHandler.SetInitPassword.ActionInfo> setInitPasswordActionInfo,
                                          @NonNull Throwable throwable) {
                        mIsVerified = false;
                        Debug.logError(throwable.toString());
                    }
                });
    }

    //設定開啟/關閉取得門鈴麥克風音源
    public void setListenFromDoorBellEnabled(boolean enabled) {
        if (!checkCanAccessCmd()) {
            return;
        }
        // Needs an application context; a null context is handled like a missing service.
        Context context = mBasicApplication.getContext();
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        if (null == p2PViewService || null == context) {
            Debug.invalidPrecondition();
            return;
        }
        p2PViewService.setAudioMute(context, enabled);
    }

    @Override
    public void setNewPin(String newPin) {
        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (controlService == null || deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }
        // Both passwords are built from raw PINs, so each is wrapped in the same way by
        // convertToDevicePassword.
        final DeviceIdAndPasswordInfo deviceIdAndPasswordInfo = convertToDeviceIdAndPasswordInfo(deviceId, getPinCode());
        final DeviceIdAndPasswordInfo newDeviceIdAndPasswordInfo = convertToDeviceIdAndPasswordInfo(deviceId, newPin);
        // A device still on the default password must go through setInitPin; this path refuses to
        // send anything.
        if (getPinCode().equals(getIPCamDefaultPassword())) {
            Debug.logError("Please using setInitPin for init pin.");
            return;
        }

        controlService.setDevicePassword(
                new WrapperP2PHandler.SetDevicePassword.ActionInfo(
                        deviceIdAndPasswordInfo.getDeviceId(),
                        deviceIdAndPasswordInfo.getPassword(),
                        newDeviceIdAndPasswordInfo.getPassword()),
                new GWellActionCallback<WrapperP2PHandler.SetDevicePassword.ActionInfo, Void, Void>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<WrapperP2PHandler.SetDevicePassword.ActionInfo> actionInfo, @Nullable IActionResponse<Void> response, int actionResult) {
                        // mPinCode takes the new value only on result 1. PtUartResponseEvent with
                        // code 1 is posted for any result, and a failure is only logged.
                        if (actionResult == 1) {
                            mPinCode = newPin;
                        }
                        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID,
                                1,
                                "",
                                false));
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<WrapperP2PHandler.SetDevicePassword.ActionInfo> actionInfo, @NonNull Throwable throwable) {
                        Debug.logError(throwable.toString());
                    }
                });
    }

    /**
     * Stored only; it takes effect the next time startIPCamStream calls startLive.
     */
    public void setNextDoorBellLiveVideoMode(int nextDoorBellLiveVideoMode) {
        mLiveVideoMode = nextDoorBellLiveVideoMode;
    }

    public void setOnP2PViewEventListener(@Nullable DevP2PViewService.IP2PViewListener callBack) {
        Debug.logVerbose("技威相關__設定P2P事件Listener = " + callBack);
        // Forwards to the shared mP2PViewListener, so the given listener is attached to the same
        // callbacks this class uses for its own state.
        mP2PViewListener.setOnP2PViewEventListener(callBack);
    }

    @Override
    public void setPinCode(byte[] passwordByteArray) {
        // Only a UID that converts to a device id may change the PIN.
        if (null == convertToDeviceId(m_strUID)) {
            return;
        }
        // Null or empty bytes restore the default password. Any length other than 6 is ignored and
        // leaves both the PIN and the verification flag unchanged.
        if (null != passwordByteArray && passwordByteArray.length != 0) {
            if (passwordByteArray.length != 6) {
                return;
            }
            // The six bytes are decoded with the platform default charset.
            mPinCode = new String(passwordByteArray);

        } else {
            mPinCode = getIPCamDefaultPassword();
        }
        // Any accepted change forces the password to be verified again before verifyConnection
        // skips its check.
        mIsVerified = false;
    }

    //設定設備時區
    @Override
    public void setTimeConfig() {
        if (!checkCanAccessCmd()) {
            return;
        }
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }
        DeviceIdAndPasswordInfo deviceIdAndPasswordInfo = convertToDeviceIdAndPasswordInfo(deviceId, getPinCode());
        DevControlService controlService = GWellDoorBellLib.getControlService();
        if (controlService == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Integer division drops fractional hours. A UTC+5:30 phone (19800000 ms) gives 5, so 16
        // is sent, and UTC+8 sends 19.
        int timeZone = TimeZone.getDefault().getRawOffset() / 3600000 + GWELL_TIMEZONE_OFFSET;
        controlService.setDeviceTimeZone(
                new WrapperP2PHandler.SetDeviceTimeZone.ActionInfo(deviceIdAndPasswordInfo, timeZone),
                new GWellActionCallback<WrapperP2PHandler.SetDeviceTimeZone.ActionInfo, Void, Void>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<WrapperP2PHandler.SetDeviceTimeZone.ActionInfo> actionInfo,
                                           @Nullable IActionResponse<Void> response, int actionResult) {
                        updateConnectionStatus(actionInfo, actionResult);
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<WrapperP2PHandler.SetDeviceTimeZone.ActionInfo> actionInfo,
                                          @NonNull Throwable throwable) {
                        Debug.logError(m_strUID + throwable.getMessage());
                        updateConnectionStatus(actionInfo, throwable);
                    }
                });
    }

    @Override
    public void setVideoVolume() {
        if (!checkCanAccessCmd()) {
            return;
        }
        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (controlService == null || deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }
        // Calls P2PHandler directly with the fixed value 9 and the wrapped password. No result
        // comes back, so the status is not updated.
        P2PHandler.getInstance().setVideoVolume(deviceId.getValue(),
                convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()).getPassword().getEncryptedPassword(), 9,
                0);
    }

    @Override
    public void setWifi(@Nullable IWifiAp wifiAp) {
        if (!checkCanAccessCmd()) {
            return;
        }
        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == controlService || null == deviceId || null == wifiAp) {
            Debug.invalidPrecondition();
            return;
        }
        controlService.setWifi(new WrapperP2PHandler.SetWifi.ActionInfo(
                        convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()),
                        wifiAp.getSsid(),
                        wifiAp.getPassword()),
                new GWellActionCallback<WrapperP2PHandler.SetWifi.ActionInfo, Void, WrapperP2PHandler.WifiList.ActionResponse>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<WrapperP2PHandler.SetWifi.ActionInfo> actionInfo,
                                           @Nullable IActionResponse<WrapperP2PHandler.WifiList.ActionResponse> response,
                                           int actionResult) {
                        // On result 1 the chosen SSID is stored and stopSess is called. stopSess
                        // moves Connecting, Connected or Wrong Password to Disconnected and posts
                        // PtDisconnectEvent.
                        if (actionResult != 1 || null == response) {
                            Debug.logError("actionResult = " + actionResult);
                        } else {
                            setWifiSsid(actionInfo.getActionInfo().getSsid());
                            stopSess();
                        }
                        // SetWifi is not among the action types that set Connected, so after
                        // stopSess the status stays Disconnected. The re-post with a null message
                        // is then dropped as a duplicate, but the result event is still posted.
                        updateConnectionStatus(actionInfo, actionResult);
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<WrapperP2PHandler.SetWifi.ActionInfo> deviceIdAndPasswordInfoIActionInfo,
                                          @NonNull Throwable throwable) {
                        Debug.logError(throwable.getMessage());
                        updateConnectionStatus(deviceIdAndPasswordInfoIActionInfo, throwable);
                    }
                });
    }

    /**
     * Marks both notify steps as done, so isNotifySuccess turns true without running the
     * add-device and bind flow.
     */
    public void setWifiSetupSuccess() {
        isStep02AddDeviceSuccess = true;
        isStep03BindOnlineAlarmSuccess = true;
    }

    //設定P2P視訊
    public void setupP2PView(@Nullable Activity activity) {
        if (null == activity) {
            return;
        }
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        if (null == p2PViewService) {
            Debug.invalidPrecondition();
            return;
        }
        // Starts the view service listening on the activity; a null activity is ignored without a
        // log.
        p2PViewService.startListening(activity);
    }

    public boolean startAddDeviceAndSubscribeNotify(@NonNull final String deviceName,
                                                    @Nullable ResponseDeviceUser.DeviceUserRelationship deviceUserRelationship,
                                                    @Nullable final GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void> actionCallback) {
        // Refused while the default password is in use. A true return means the request was sent;
        // the outcome arrives through actionCallback.
        if (!isSetPin()) {
            return false;
        }
        // The account ids are computed now, before the asynchronous steps, so the bind step uses
        // the mapping as it was at call time.
        final String[] highPriorityReservedGWellAccountIds = convertToGWellAccountIds(deviceUserRelationship);
        final DevSetupService devSetupService = GWellDoorBellLib.getSetupService();
        final DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == devSetupService || null == deviceId) {
            Debug.invalidPrecondition();
            return false;
        }
        devSetupService.addDevice(convertToDeviceIdAndPasswordAndNameInfo(deviceId, getPinCode(), deviceName), new GWellActionCallback<DeviceIdAndPasswordAndNameInfo, DevSetupService.AddDevice.ActionState, Void>() {
            @Override
            public void onResponse(@NonNull IActionInfo<DeviceIdAndPasswordAndNameInfo> addDeviceActionInfo, @Nullable IActionResponse<Void> response, int actionResult) {
                if (actionResult == 1) {
                    isStep02AddDeviceSuccess = true;
                    // The chain is: add device, then on result 1 bind the default online alarm
                    // with the account ids. The caller's callback is called only at the end of the
                    // chain, or when adding fails.
                    devSetupService.bindOnlineAlarmDefault(
                            new DevSetupService.BindOnlineAlarm.ActionInfoDefault(
                                    deviceId,
                                    convertToDevicePassword(getPinCode()),
                                    highPriorityReservedGWellAccountIds),
                            new GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void>() {
                                @Override
                                public void onResponse(@NonNull IActionInfo<DeviceIdAndPasswordInfo> bindOnlineAlarmDefaultActionInfo, @Nullable IActionResponse<Void> response, int actionResult) {
                                    // Any result other than 1 marks the bind step as failed before
                                    // the status update and the caller's callback.
                                    isStep03BindOnlineAlarmSuccess = (actionResult == 1);
                                    updateConnectionStatus(bindOnlineAlarmDefaultActionInfo, actionResult);
                                    if (null != actionCallback) {
                                        // The caller's callback always gets onFinished before
                                        // onResponse or onFailure.
                                        actionCallback.onFinished(bindOnlineAlarmDefaultActionInfo);
                                        actionCallback.onResponse(bindOnlineAlarmDefaultActionInfo, response, actionResult);
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull IActionInfo<DeviceIdAndPasswordInfo> bindOnlineAlarmDefaultActionInfo, @NonNull Throwable throwable) {
                                    Debug.logError(m_strUID + throwable.getMessage());
                                    isStep03BindOnlineAlarmSuccess = false;
                                    updateConnectionStatus(bindOnlineAlarmDefaultActionInfo, throwable);
                                    if (null != actionCallback) {
                                        actionCallback.onFinished(bindOnlineAlarmDefaultActionInfo);
                                        actionCallback.onFailure(bindOnlineAlarmDefaultActionInfo, throwable);
                                    }
                                }
                            });
                } else {
                    Debug.logError(m_strUID + actionResult);
                    isStep02AddDeviceSuccess = false;
                    updateConnectionStatus(addDeviceActionInfo, actionResult);
                    if (null != actionCallback) {
                        // A failed add is reported with the add action adapted to
                        // DeviceIdAndPasswordInfo, so the callback type matches the bind results.
                        actionCallback.onFinished(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo));
                        actionCallback.onResponse(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo), response, actionResult);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull IActionInfo<DeviceIdAndPasswordAndNameInfo> addDeviceActionInfo, @NonNull Throwable throwable) {
                Debug.logError(m_strUID + throwable.getMessage());
                isStep02AddDeviceSuccess = false;
                updateConnectionStatus(addDeviceActionInfo, throwable);
                if (null != actionCallback) {
                    actionCallback.onFinished(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo));
                    actionCallback.onFailure(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo), throwable);
                }
            }
        });
        return true;
    }

    @Override
    public synchronized void startSess() {
        // Returns at once when already Connected. Otherwise it posts Connecting and starts a
        // password check with 2 retries, whose result sets the next status.
        if (mConnectionStatus == 1002) {
            return;
        }
        Debug.logSimple(m_strUID);
        updateConnectionStatus(1001, null);
        startCheckPassword(2);
    }

    public boolean startSetNotifyList(@NonNull final String deviceName, final boolean isMandatoryOnlineAlarmListIncludeSelf, @Nullable ResponseDeviceUser.DeviceUserRelationship deviceUserRelationship, @Nullable final GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void> actionCallback) {
        if (!isSetPin()) {
            return false;
        }
        final String[] gWellAccountIds = convertToGWellAccountIds(deviceUserRelationship);
        final DevSetupService devSetupService = GWellDoorBellLib.getSetupService();
        final DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == devSetupService || null == deviceId) {
            Debug.invalidPrecondition();
            return false;
        }
        devSetupService.addDevice(convertToDeviceIdAndPasswordAndNameInfo(deviceId, getPinCode(), deviceName), new GWellActionCallback<DeviceIdAndPasswordAndNameInfo, DevSetupService.AddDevice.ActionState, Void>() {
            @Override
            public void onResponse(@NonNull IActionInfo<DeviceIdAndPasswordAndNameInfo> addDeviceActionInfo, @Nullable IActionResponse<Void> response, int actionResult) {
                // Same add-device step as startAddDeviceAndSubscribeNotify, but success leads to a
                // specific bind that carries the self-inclusion flag.
                if (actionResult != 1) {
                    Debug.logError(m_strUID + actionResult);
                    isStep02AddDeviceSuccess = false;
                    updateConnectionStatus(addDeviceActionInfo, actionResult);
                    if (null != actionCallback) {
                        actionCallback.onFinished(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo));
                        actionCallback.onResponse(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo), response, actionResult);
                    }
                    return;
                }

                isStep02AddDeviceSuccess = true;
                // If the device went offline while adding, the bind is skipped and the caller gets
                // the add result as its response, with result 1.
                if (mConnectionStatus == 1008) {
                    if (actionCallback != null) {
                        actionCallback.onFinished(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo));
                        actionCallback.onResponse(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo), response, actionResult);
                    }
                } else {
                    startSetOnlineAlarmList(devSetupService, deviceId, gWellAccountIds, isMandatoryOnlineAlarmListIncludeSelf, actionCallback);
                }
            }

            @Override
            public void onFailure(@NonNull IActionInfo<DeviceIdAndPasswordAndNameInfo> addDeviceActionInfo, @NonNull Throwable throwable) {
                Debug.logError(m_strUID + throwable.getMessage());
                isStep02AddDeviceSuccess = false;
                updateConnectionStatus(addDeviceActionInfo, throwable);
                if (null != actionCallback) {
                    actionCallback.onFinished(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo));
                    actionCallback.onFailure(convertToIDeviceIdAndPasswordInfo(addDeviceActionInfo), throwable);
                }
            }
        });
        return true;
    }

    @Override
    public void stopIPCamStream() {
        // Has no connection-state gate, so it runs in any status. It clears the stream flags and
        // any pending talk request, stops the stream, detaches the listener and posts talk
        // disabled with success.
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == p2PViewService || null == deviceId) {
            Debug.invalidPrecondition();
            return;
        }
        Debug.logSimple(m_strUID);
        mIPCamRunning = false;
        mPlaybackRunning = false;
        mIsNeedEnableTalkAfterIPCamRunning = false;
        p2PViewService.stopPlayback(mP2PView, deviceId.getValue());
        p2PViewService.setEventListener(null);
        EventBus.getDefault().post(new SetTalkToDoorBellEnabledEvent(m_strUID, false, true));
    }

    @Override
    public void stopPlaybackStream() {
        if (!checkCanAccessCmd()) {
            return;
        }
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == p2PViewService || null == deviceId) {
            Debug.invalidPrecondition();
            return;
        }
        Debug.logSimple(m_strUID);
        // Does anything only while playback is running and a view is set; otherwise the call ends
        // after the checks.
        if (mPlaybackRunning && null != mP2PView) {
            mIPCamRunning = false;
            mPlaybackRunning = false;
            p2PViewService.stopPlayback(mP2PView, deviceId.getValue());
            p2PViewService.setEventListener(null);

        }
    }

    @Override
    public void stopPlaybackSess() {
    }

    @Override
    public synchronized void stopSess() {
        Debug.logSimple(m_strUID);
        // Only Connecting, Connected and Wrong Password move to Disconnected, which posts
        // PtDisconnectEvent. Any other status is left unchanged.
        if (mConnectionStatus == 1001 ||
                mConnectionStatus == 1002 ||
                mConnectionStatus == 1003) {
            updateConnectionStatus(1005, null);
        }
    }

    @Override
    public void syncTimeConfig() {
        if (!checkCanAccessCmd()) {
            return;
        }
        // A request still in flight makes this call a no-op.
        if (!mIsTimeSyncRunning) {
            return;
        }
        mIsTimeSyncRunning = false;
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }
        DeviceIdAndPasswordInfo deviceIdAndPasswordInfo = convertToDeviceIdAndPasswordInfo(deviceId, getPinCode());
        DevControlService controlService = GWellDoorBellLib.getControlService();
        if (controlService == null) {
            Debug.invalidPrecondition();
            return;
        }
        controlService.getDeviceTime(deviceIdAndPasswordInfo,
                new GWellActionCallback<DeviceIdAndPasswordInfo, Void, WrapperP2PHandler.GetDeviceTime.ActionResponse>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<DeviceIdAndPasswordInfo> getDeviceTimeActionInfo,
                                           @Nullable IActionResponse<WrapperP2PHandler.GetDeviceTime.ActionResponse> response, int actionResult) {
                        if (actionResult == 1 && response != null) {
                            // On success the password check runs again through
                            // startGetNpcSettings, then the time is stored and an info update with
                            // code 1 is posted.
                            startGetNpcSettings();
                            deviceTimeStr = response.getResponse().getTime();
                            EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 1));
                        }
                        // Set again for every result, including failures, so the next
                        // syncTimeConfig can run.
                        mIsTimeSyncRunning = true;
                        updateConnectionStatus(getDeviceTimeActionInfo, actionResult);
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<DeviceIdAndPasswordInfo> getDeviceTimeActionInfo,
                                          @NonNull Throwable throwable) {
                        Debug.logError(m_strUID + throwable.getMessage());
                        mIsTimeSyncRunning = true;
                        updateConnectionStatus(getDeviceTimeActionInfo, throwable);
                    }
                });
    }

    public void unlockDeviceExt() {
        if (!checkCanAccessCmd()) {
            return;
        }

        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }
        DeviceIdAndPasswordInfo deviceIdAndPasswordInfo = convertToDeviceIdAndPasswordInfo(deviceId, getPinCode());
        DevControlService controlService = GWellDoorBellLib.getControlService();
        if (controlService == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The unlock result only feeds the status update; no dedicated event is posted for it.
        controlService.deviceExtUnlock(deviceIdAndPasswordInfo,
                new GWellActionCallback<DeviceIdAndPasswordInfo, Void, Void>() {

                    @Override
                    public void onResponse(@NonNull IActionInfo<DeviceIdAndPasswordInfo> iActionInfo, @Nullable IActionResponse<Void> iActionResponse, int actionResult) {
                        updateConnectionStatus(iActionInfo, actionResult);
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<DeviceIdAndPasswordInfo> iActionInfo, @NonNull Throwable throwable) {

                        Debug.logError(m_strUID + throwable.getMessage());
                        updateConnectionStatus(iActionInfo, throwable);
                    }
                }
        );
    }

    @Override
    public void updateConnectionStatus(int action, @Nullable String msg) {
        // Two nulls, or equal strings, count as the same message.
        boolean isSameMsg = (mConnectionMsg == null && msg == null) || (mConnectionMsg != null && mConnectionMsg.equals(msg));

        // Statuses 999, 1002, 1003, 1007 and 1008 are always accepted. Any other status is dropped
        // when both it and its message match the current ones; for example, a second Connecting
        // with a null message after the first one is ignored.
        if (action != 999 &&
                action != 1002 &&
                action != 1003 &&
                action != 1007 &&
                action != 1008 &&
                mConnectionStatus == action &&
                isSameMsg) {
            return;
        }
        // The old status is kept in the base class before the new one replaces it.
        mPreviousConnectionStatus = mConnectionStatus;
        mConnectionStatus = action;
        mConnectionMsg = msg;

        String statusStr = "";
        switch (action) {
            case 1000:
                statusStr = "Init";
                break;
            case 1006:
                statusStr = "Stop";
                break;
            case 1001:
                statusStr = "Connecting";
                break;
            case 1002:
                statusStr = "Connected";
                break;
            case 1004:
                statusStr = "Fail";
                break;
            case 1005:
                statusStr = "Disconnected";
                // Disconnected is the only status that posts PtDisconnectEvent, and it does so
                // each time it gets past the duplicate check.
                EventBus.getDefault().post(
                        new PtDisconnectEvent(
                                m_strUID,
                                2,
                                1005));
                break;
            case 1003:
                statusStr = "Wrong Password";
                break;
            case 1008:
                statusStr = "Device Offline";
                break;
            default:
                break;
        }

        // Device Offline logs a connect value of -90, stops a bind that is still running and skips
        // setting the error description.
        if (action == 1008) {
            logConnectDev(-90);
            if (latestBindOnlineAlarm != null && latestBindOnlineAlarm.isRunning()) {
                latestBindOnlineAlarm.stop();
            }
        } else {
            // Unlabelled statuses such as 999 give an empty label, so the description starts with
            // a comma.
            setErrorDescription(statusStr + ", " + msg);
            if (msg != null) {
                Debug.logError(m_strUID + ", " + statusStr + ", " + msg);
            } else {
                Debug.logSimple(m_strUID + ", " + statusStr);
            }
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        // A connection event is posted for each accepted status, stamped with Date.toString of the
        // current time.
        EventBus.getDefault().post(
                new PtConnectionEvent(m_strUID,
                        2,
                        getClass().getSimpleName(),
                        action,
                        msg,
                        curDate.toString()));
    }

    public boolean updateGWellNotifyList(@NonNull String deviceName,
                                         @Nullable ResponseDeviceUser.DeviceUserRelationship deviceUserRelationship,
                                         @Nullable GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void> actionCallback) {
        // A null relationship is refused before any request is made.
        if (deviceUserRelationship == null) {
            Debug.invalidPrecondition();
            return false;
        }
        Map<String, ResponseDeviceUser.User> userMap = deviceUserRelationship.exportAllUserMap();
        boolean isNeedForAdd = false;
        PKUser selfInformation = getSharedPreferencesDatabase().getWithLoadUserInfo();
        if (null != selfInformation) {
            // The logged-in user's id is turned into a string so it can be compared with the
            // relationship's string keys; with no saved user the flag stays false.
            String selfIdString = "" + selfInformation.getId();
            for (Map.Entry<String, ResponseDeviceUser.User> userEntry : userMap.entrySet()) {
                String userId = userEntry.getKey();
                if (null == userId || userId.isEmpty()) {
                    Debug.invalidPrecondition();
                    continue;
                }
                if (selfIdString.equals(userId)) {
                    isNeedForAdd = true;
                    break;
                }
            }
        }
        // The flag tells the bind whether the online-alarm list must include this app's own
        // account.
        return startSetNotifyList(deviceName, isNeedForAdd, deviceUserRelationship, actionCallback);
    }

    @Override
    public void verifyConnection() {
        super.verifyConnection();
        // Once verified, no check is made; otherwise the password is checked with 1 retry.
        if (mIsVerified) {
            return;
        }
        startCheckPassword(1);
    }

    @Override
    public boolean playbackEvent(@Nullable PlaybackEvent target_mPlaybackEvent, int cmd) {
        Debug.logSimple(m_strUID + ", control = " + cmd);
        // Needs Connected exactly. Command 0 toggles pause, 1 stops and rewinds, and 16 selects
        // the recording; any other command returns false.
        if (mConnectionStatus != 1002) {
            return false;
        }
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == p2PViewService || null == deviceId) {
            Debug.invalidPrecondition();
            return false;
        }
        switch (cmd) {
            case 0: {
                // Commands 0 and 1 act only on the recording that is already selected; another
                // instance returns false.
                if (mPlaybackEvent != target_mPlaybackEvent) {
                    return false;
                }
                if (null != mPlaybackEvent) {
                    // A running recording is stopped and marked paused. A paused one is restarted
                    // from its stored index through startDoorBellPlayback.
                    boolean mIsPause = mPlaybackEvent.isPause();
                    if (!mIsPause) {
                        if (null == mP2PView) {
                            return false;
                        }
                        p2PViewService.stopPlayback(mP2PView, deviceId.getValue());
                        p2PViewService.setEventListener(null);
                    } else {
                        startDoorBellPlayback(mPlaybackEvent);
                    }
                    mPlaybackEvent.setPause(!mIsPause);
                    // The enable event is posted 500 ms later from a new thread, so the caller's
                    // thread does not sleep.
                    new Thread(() -> {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Debug.logError(e.getMessage());
                        }
                        EventBus.getDefault().post(new PtEnableIPCamEvent(m_strUID, true, cmd));
                    }).start();
                }
                // Also returns true when both the target and the selection are null, without doing
                // anything.
                return true;
            }
            case 1:
                if (mPlaybackEvent != target_mPlaybackEvent) {
                    return false;
                }
                if (null != mPlaybackEvent) {
                    // Rewinds the stored position, so the next start plays from the beginning.
                    mPlaybackEvent.getFileInfo().setIndex(0);
                    new Thread(() -> {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Debug.logError(e.getMessage());
                        }
                        EventBus.getDefault().post(new PtEnableIPCamEvent(m_strUID, true, cmd));
                    }).start();
                }
                if (null == mP2PView) {
                    return false;
                }
                p2PViewService.stopPlayback(mP2PView, deviceId.getValue());
                p2PViewService.setEventListener(null);
                return true;
            case 16:
                // Only records the choice. startPlaybackStream then plays it from position 0.
                mPlaybackEvent = target_mPlaybackEvent;
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Debug.logError(e.getMessage());
                    }
                    EventBus.getDefault().post(new PtEnableIPCamEvent(m_strUID, true,
                            16));
                }).start();
                return true;
            default:
                Debug.invalidPrecondition();
                return false;
        }
    }

    //開始P2P即時影像串流
    @Override
    public void startIPCamStream(@Nullable Activity activity,
                                 @Nullable P2PView p2PView) {
        if (!checkCanAccessCmd()) {
            return;
        }
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        // Missing arguments return without a log entry.
        if (null == p2PViewService || null == activity || null == deviceId || null == p2PView) {
            return;
        }
        Debug.logSimple(m_strUID);
        // Flags are reset and the activity, view and listener are set before the status check.
        // While Connecting, only these references change and no live request is sent.
        mIPCamRunning = false;
        mPlaybackRunning = false;
        mActivity = activity;
        mP2PView = p2PView;
        Debug.logSimple(m_strUID + ", mLiveVideoMode = " + mLiveVideoMode);
        p2PViewService.setEventListener(mP2PViewListener);
        Debug.logVerbose("技威設備影像__3 = " + mConnectionStatus);
        if (mConnectionStatus == 1001) {
            Debug.logVerbose("技威設備影像__4 = " + mConnectionStatus);
            return;
        }
        Debug.logVerbose("技威設備影像__5 = " + mConnectionStatus);
        p2PViewService.startLive(activity,
                p2PView,
                convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()),
                true,
                mLiveVideoMode,
                new GWellActionCallback<DevP2PViewService.StartDoorBellLive.ActionInfo,
                        DevP2PViewService.StartDoorBellView.ActionState, Void>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<DevP2PViewService.StartDoorBellLive.ActionInfo> actionInfo,
                                           @Nullable IActionResponse<Void> response, int actionResult) {
                        Debug.logVerbose("技威設備影像__startDoorBellLive__callBack = " + actionResult);
                        // Result 1 marks the stream running, posts the ready event with the last
                        // reported size (possibly null) and runs the password check again.
                        if (actionResult == 1) {
                            mIPCamRunning = true;
                            EventBus.getDefault().post(new PtIPCamReadyEvent(m_strUID, mStreamInfo));
                            startGetNpcSettings();
                        } else if (actionResult == 3) {
                            Debug.logMessage(m_strUID + ", stop door bell live");
                        } else if (actionResult == 8010) {
                            Debug.logMessage(m_strUID + ", startIPCamStream fail, network busy, please retry later");
                        } else {
                            Debug.logError(m_strUID + ", startIPCamStream fail, actionResult = " + actionResult);
                        }
                        // The live result is also kept in the inherited mActionResult, next to
                        // mGWellActionResult.
                        mActionResult = actionResult;
                        updateConnectionStatus(actionInfo, actionResult);
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<DevP2PViewService.StartDoorBellLive.ActionInfo> actionInfo, @NonNull Throwable throwable) {
                        Debug.logError(m_strUID + throwable.getMessage());
                        updateConnectionStatus(actionInfo, throwable);
                    }
                });
    }

    @Override
    public void startPlaybackStream(@Nullable Activity activity, @NonNull P2PView p2PView) {
        if (!checkCanAccessCmd()) {
            return;
        }
        // A recording must first be chosen with playbackEvent command 16.
        if (null == activity || null == mPlaybackEvent) {
            Debug.invalidPrecondition();
            return;
        }
        Debug.logSimple(m_strUID);
        mActivity = activity;
        mP2PView = p2PView;
        mIPCamRunning = false;
        mPlaybackRunning = false;
        Debug.logSimple(m_strUID + ", mLiveVideoMode = " + mLiveVideoMode);
        // A stream start always begins at position 0, unlike a resume from pause.
        mPlaybackEvent.getFileInfo().setIndex(0);
        startDoorBellPlayback(mPlaybackEvent);
    }

    /**
     * Sends the wrapped PIN. The results that updateConnectionStatus maps for CheckPassword set
     * Connected, Stop or Wrong Password.
     */
    private void startCheckPassword(final int retry) {
        DevControlService controlService = GWellDoorBellLib.getControlService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        if (null == controlService || null == deviceId) {
            Debug.invalidPrecondition();
            return;
        }
        controlService.checkPassword(convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()),
                new GWellActionCallback<DeviceIdAndPasswordInfo, Void, Void>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<DeviceIdAndPasswordInfo> checkPasswordActionInfo,
                                           @Nullable IActionResponse<Void> response,
                                           int actionResult) {
                        // Result 9998 is retried while retries remain: retry 2 allows three
                        // attempts, and only the final result updates the status. The log shows
                        // the count before it is reduced, so the first retry logs 2.
                        if (retry > 0 && actionResult == 9998) {
                            startCheckPassword(retry - 1);
                            setLog(5, "start retry for network error, remaining retry count = " + retry);
                        } else {
                            updateConnectionStatus(checkPasswordActionInfo, actionResult);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<DeviceIdAndPasswordInfo> checkPasswordActionInfo,
                                          @NonNull Throwable throwable) {
                        // A thrown failure is never retried and sets the status to Stop.
                        updateConnectionStatus(checkPasswordActionInfo, throwable);
                    }
                });
    }

    private void startDoorBellPlayback(@NonNull PlaybackEvent getRecordFilesActionResponseFileInfo) {
        if (!checkCanAccessCmd()) {
            return;
        }
        DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
        DeviceId deviceId = convertToDeviceId(m_strUID);
        // Needs mActivity and mP2PView from startPlaybackStream; after finishP2PView the call is
        // refused.
        if (null == p2PViewService || null == deviceId || null == mActivity || null == mP2PView) {
            Debug.invalidPrecondition();
            return;
        }
        Debug.logVerbose("技威相關__開始回放串流");
        p2PViewService.setEventListener(mP2PViewListener);
        // The FileInfo index is the start position, the same value onRetPlayBackPos keeps
        // updating, so pause and resume pick up where the stream stopped.
        p2PViewService.startPlayback(mActivity,
                mP2PView,
                convertToDeviceIdAndPasswordInfo(deviceId, getPinCode()),
                true,
                getRecordFilesActionResponseFileInfo.getFileInfo().getFileName(),
                getRecordFilesActionResponseFileInfo.getFileInfo().getIndex(),
                new GWellActionCallback<DevP2PViewService.StartDoorBellPlayback.ActionInfo,
                        DevP2PViewService.StartDoorBellView.ActionState, Void>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<DevP2PViewService.StartDoorBellPlayback.ActionInfo> actionInfo,
                                           @Nullable IActionResponse<Void> response, int actionResult) {
                        if (actionResult == 1) {
                            mPlaybackRunning = true;
                            EventBus.getDefault().post(new EventGWEllPlayback());
                        } else if (actionResult == 3) {
                            Debug.logMessage(m_strUID + ", stop door bell playback");
                        } else if (actionResult == 8010) {
                            Debug.logMessage(m_strUID + ", network busy, please retry later");
                        } else {
                            Debug.logError(m_strUID + ", actionResult = " + actionResult);
                        }
                        updateConnectionStatus(actionInfo, actionResult);
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<DevP2PViewService.StartDoorBellPlayback.ActionInfo> actionInfo, @NonNull Throwable throwable) {
                        Debug.logError(m_strUID + throwable.getMessage());
                        updateConnectionStatus(actionInfo, throwable);
                    }
                });
    }

    private void startGetNpcSettings() {
        if (!checkCanAccessCmd()) {
            return;
        }
        // Runs the password check again with 2 retries; on result 1 that check sets Connected
        // again.
        startCheckPassword(2);
    }

    private void startGetRecordFiles(@NonNull final WrapperP2PHandler.GetRecordFiles.ActionInfo actionInfo, final int retry) {
        if (!checkCanAccessCmd()) {
            return;
        }
        DevControlService controlService = GWellDoorBellLib.getControlService();
        if (null == controlService) {
            Debug.invalidPrecondition();
            return;
        }
        controlService.getRecordFiles(actionInfo, new GWellActionCallback<WrapperP2PHandler.GetRecordFiles.ActionInfo, Void, WrapperP2PHandler.GetRecordFiles.ActionResponse>() {
            @Override
            public void onResponse(@NonNull IActionInfo<WrapperP2PHandler.GetRecordFiles.ActionInfo> getRecordFilesActionInfo, @Nullable IActionResponse<WrapperP2PHandler.GetRecordFiles.ActionResponse> response, int actionResult) {
                // Results 9998 and 4 are retried while retries remain; with the 2 from listEvents
                // that makes up to three requests. A retried result is not reported to the status.
                if (retry > 0 && (actionResult == 9998 || actionResult == 4)) {
                    startGetRecordFiles(actionInfo, retry - 1);
                    Debug.logMessage(m_strUID + ", start retry for network error, remaining retry count = " + retry);
                    return;
                }
                ArrayList<IPlaybackEvent> list = new ArrayList<>();
                if (actionResult == 1 && null != response) {
                    // Only type 1 responses are used. Mode 0 turns each file into a PlaybackEvent;
                    // other modes except 82 post nothing.
                    if (response.getResponse().getType() == 1) {
                        if (response.getResponse().getMode() == 0) {
                            for (WrapperP2PHandler.GetRecordFiles.ActionResponse.FileInfo fileInfo : response.getResponse().getFiles()) {
                                list.add(new PlaybackEvent(fileInfo));
                            }
                            Debug.logVerbose("技威相關__獲取回放列表__數量 = " + list.size());
                            boolean hasNext = true;
                            if (list.size() == 64) {
                                hasNext = false;
                            }
                            EventBus.getDefault().post(new PtCameraEventListResponse(m_strUID, list, hasNext));
                        } else if (response.getResponse().getMode() == 82) {
                            Debug.logMessage("Doorbell does not have SD card inserted.");
                            EventBus.getDefault().post(new PtCameraEventListResponse(m_strUID, list, true));
                        }
                    } else {
                        Debug.invalidPrecondition();
                    }
                } else if (actionResult == 4) {
                    Debug.logError(m_strUID + ", actionResult = " + actionResult);
                } else {
                    Debug.logError(m_strUID + ", actionResult = " + actionResult);
                }
                // Each result that is not retried updates the status, including results that
                // posted no list.
                updateConnectionStatus(getRecordFilesActionInfo, actionResult);
            }

            @Override
            public void onFailure(@NonNull IActionInfo<WrapperP2PHandler.GetRecordFiles.ActionInfo> getRecordFilesActionInfo, @NonNull Throwable throwable) {
                Debug.logError(m_strUID + throwable.getMessage());
                updateConnectionStatus(getRecordFilesActionInfo, throwable);
            }
        });
    }

    /**
     * Entry point for the shared online check, with 2 retries.
     */
    public static void startOnlineCheck(@NonNull List<GWellDoorBellConnection> gWellConnectionList) {
        startGWellConnectionOnlineCheck(gWellConnectionList, 2);
    }

    //透過技威SDK檢查裝置是否在線
    private static void startGWellConnectionOnlineCheck(@NonNull final List<GWellDoorBellConnection> gWellConnectionList, final int retry) {
        // Only one check runs at a time across all connections.
        if (null != mGWellConnectionOnlineCheck) {
            return;
        }
        List<DeviceId> deviceIdList = new ArrayList<>();
        for (GWellDoorBellConnection gwellConnection : gWellConnectionList) {
            //如果app不在線或不在前景，將此裝置設為離線並結束檢查
            if (!gwellConnection.mBasicApplication.isOnline() ||
                    !gwellConnection.mBasicApplication.isForegroundMainActivity()) {
                gwellConnection.updateConnectionStatus(1008, null);
                return;
            }
            // Only connections that are neither Connecting nor Connected are polled.
            if (gwellConnection.getStatus() != 1002 && gwellConnection.getStatus() != 1001) {
                deviceIdList.add(convertToDeviceId(gwellConnection.getUID()));
            }
        }
        DevControlService controlService = GWellDoorBellLib.getControlService();
        if (null == controlService) {
            return;
        }
        // With nothing to poll, no request is made and the guard stays null.
        if (deviceIdList.size() <= 0) {
            return;
        }
        mGWellConnectionOnlineCheck = controlService.getFriendStatus(
                new WrapperP2PHandler.GetFriendStatus.ActionInfo(deviceIdList),
                new GWellActionCallback<WrapperP2PHandler.GetFriendStatus.ActionInfo,
                        Void, WrapperP2PHandler.GetFriendStatus.ActionResponse>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<WrapperP2PHandler.GetFriendStatus.ActionInfo> getFriendStatusActionInfo,
                                           @Nullable IActionResponse<WrapperP2PHandler.GetFriendStatus.ActionResponse> response,
                                           int actionResult) {
                        if (actionResult != 1 || null == response) {
                            // Results 4 and 2 are retried while retries remain. After the last
                            // retry, each connection that is not Connecting or Connected is set to
                            // Device Offline.
                            if (actionResult == 4 || actionResult == 2) {
                                if (retry > 0) {
                                    Debug.logMessage("Online check timeout, remainingRetryCount = " + retry);
                                    startGWellConnectionOnlineCheck(gWellConnectionList, retry - 1);
                                } else {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (GWellDoorBellConnection gwellConnection : gWellConnectionList) {
                                        stringBuilder.append(", ");
                                        stringBuilder.append(gwellConnection.m_strUID);
                                        if (gwellConnection.getStatus() != 1002 &&
                                                gwellConnection.getStatus() != 1001) {
                                            gwellConnection.updateConnectionStatus(1008, null);
                                        }
                                    }
                                    Debug.logError("GWell online check timeout, uid(s) =" + stringBuilder);
                                }
                            } else if (null == response) {
                                // This login failure also sets each idle connection to Device
                                // Offline.
                                if (actionResult == 10902015) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (GWellDoorBellConnection gwellConnection : gWellConnectionList) {
                                        stringBuilder.append(", ");
                                        stringBuilder.append(gwellConnection.m_strUID);
                                        if (gwellConnection.getStatus() != 1002 &&
                                                gwellConnection.getStatus() != 1001) {
                                            gwellConnection.updateConnectionStatus(1008, null);
                                        }
                                    }
                                    Debug.logError("Cannot login GWell server (ERROR_10902015), uid(s) =" + stringBuilder);
                                }
                            } else {
                                Debug.invalidPrecondition();
                            }
                            return;
                        }
                        int status = response.getResponse().getStatus();
                        int[] activeStates = response.getResponse().getActiveStates();
                        String[] contactIds = response.getResponse().getFriendIds();
                        // The count and both arrays must agree; otherwise the whole response is
                        // thrown away.
                        if (activeStates.length != status || contactIds.length != status) {
                            Debug.logError("count = " + status +
                                    ", status.length = " + activeStates.length +
                                    ", contactIds.length = " + contactIds.length);
                            return;
                        }
                        // Maps device ids back to connections so each reported state can be
                        // applied to its owner.
                        Map<String, GWellDoorBellConnection> contactIdsGWellConnectionMapping = new HashMap<>();
                        for (GWellDoorBellConnection gwellConnection : gWellConnectionList) {
                            DeviceId deviceId = convertToDeviceId(gwellConnection.m_strUID);
                            if (deviceId == null) {
                                continue;
                            }
                            contactIdsGWellConnectionMapping.put(deviceId.getValue(), gwellConnection);
                        }

                        for (int index = 0; index < status; index++) {
                            GWellDoorBellConnection gwellConnection = contactIdsGWellConnectionMapping.get(contactIds[index]);
                            if (null == gwellConnection) {
                                Debug.logError("device id = " + contactIds[index]);
                                continue;
                            }
                            // Connections that started Connecting or became Connected since the
                            // request was sent are left alone.
                            if (gwellConnection.getStatus() == 1002 ||
                                    gwellConnection.getStatus() == 1001) {
                                continue;
                            }
                            // State 0 gives Device Offline and state 1 gives 999, which
                            // updateConnectionStatus always accepts. Any other state is only
                            // logged.
                            if (activeStates[index] == 0) {
                                gwellConnection.updateConnectionStatus(1008, null);
                            } else if (activeStates[index] == 1) {
                                gwellConnection.updateConnectionStatus(999, null);
                            } else {
                                Debug.logError("Invalid status = " + activeStates[index]);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<WrapperP2PHandler.GetFriendStatus.ActionInfo> getFriendStatusActionInfo,
                                          @NonNull Throwable throwable) {
                    }

                    @Override
                    public void onFinished(@NonNull IActionInfo<WrapperP2PHandler.GetFriendStatus.ActionInfo> getFriendStatusActionInfo) {
                        // Clears the static guard, so the next startOnlineCheck can send a
                        // request.
                        mGWellConnectionOnlineCheck = null;
                    }
                });
    }

    //設定線上警報通知的帳號列表
    private void startSetOnlineAlarmList(@NonNull DevSetupService devSetupService, @Nullable DeviceId deviceId,
                                         @NonNull final String[] gWellAccountIds, boolean isMandatoryOnlineAlarmListIncludeSelf,
                                         @Nullable final GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void> actionCallback) {
        // Stored so that an offline transition can stop the bind while it is still running.
        latestBindOnlineAlarm = devSetupService.bindOnlineAlarmSpecific(
                new DevSetupService.BindOnlineAlarm.ActionInfoSpecific(
                        deviceId,
                        convertToDevicePassword(getPinCode()),
                        gWellAccountIds,
                        isMandatoryOnlineAlarmListIncludeSelf),
                new GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void>() {
                    @Override
                    public void onResponse(@NonNull IActionInfo<DeviceIdAndPasswordInfo> bindOnlineAlarmActionInfo, @Nullable IActionResponse<Void> response, int actionResult) {
                        // On result 1 the step counts as success only if the logged-in user id is
                        // among the ids sent. A missing login result marks failure and returns
                        // before the status update and the caller's callback.
                        if (actionResult == 1) {
                            LoginResult loginResult = GWellDoorBellLib.getLoginResult();
                            if (null == loginResult) {
                                isStep03BindOnlineAlarmSuccess = false;
                                Debug.logError("Invalid loginResult.");
                                return;
                            }
                            //只有自己的技威帳號在列表中才算綁定成功
                            boolean isSelfIncluded = false;
                            for (String gWellAccountId : gWellAccountIds) {
                                if (loginResult.getUserID().equals(gWellAccountId)) {
                                    isSelfIncluded = true;
                                    break;
                                }
                            }
                            isStep03BindOnlineAlarmSuccess = isSelfIncluded;
                        }
                        // The status update comes before the caller's callback, so the callback
                        // sees the new status.
                        updateConnectionStatus(bindOnlineAlarmActionInfo, actionResult);
                        if (null != actionCallback) {
                            actionCallback.onFinished(bindOnlineAlarmActionInfo);
                            actionCallback.onResponse(bindOnlineAlarmActionInfo, response, actionResult);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull IActionInfo<DeviceIdAndPasswordInfo> bindOnlineAlarmActionInfo, @NonNull Throwable throwable) {
                        Debug.logError(m_strUID + throwable.getMessage());
                        updateConnectionStatus(bindOnlineAlarmActionInfo, throwable);
                        if (null != actionCallback) {
                            actionCallback.onFinished(bindOnlineAlarmActionInfo);
                            actionCallback.onFailure(bindOnlineAlarmActionInfo, throwable);
                        }
                    }
                });
    }

    private void updateConnectionStatus(@NonNull IActionInfo actionInfo, int actionResult) {
        // Actions without an ActionWithTimer are refused before any state changes.
        if (null == actionInfo.getAction()) {
            Debug.invalidPrecondition();
            return;
        }
        ActionWithTimer action = actionInfo.getAction();
        String FailReason = "";
        if (action != null) {
            FailReason = action.convertActionResultStr(actionResult);
        }
        // The message joins the action name, the result and the action's own text for that result,
        // for example name, action result = 4 (text).
        String msg = actionInfo.getActionName() + ", action result = " + actionResult + " (" + FailReason + ")";
        mGWellActionResult = actionResult;
        switch (actionResult) {
            case 1:
                // Result 1 sets Connected only for these action types. Any other successful action
                // leaves the status as it is and just clears the message.
                if (actionInfo.getAction() instanceof DevSetupService.BindOnlineAlarm ||
                        actionInfo.getAction() instanceof DevControlService.CheckPassword ||
                        actionInfo.getAction() instanceof DevControlService.GetBindAlarmId ||
                        actionInfo.getAction() instanceof DevControlService.SetBindAlarmId ||
                        actionInfo.getAction() instanceof DevControlService.SetDevicePassword ||
                        actionInfo.getAction() instanceof DevP2PViewService.StartDoorBellLive ||
                        actionInfo.getAction() instanceof DevP2PViewService.StartDoorBellPlayback
                ) {
                    mConnectionStatus = 1002;
                    DevP2PViewService p2PViewService = GWellDoorBellLib.getP2PViewService();
                    if (null != p2PViewService) {
                        p2PViewService.setEventListener(mP2PViewListener);
                    }
                    // The first success after verification was lost posts PtUartResponseEvent with
                    // code 0 once.
                    if (!mIsVerified) {
                        mIsVerified = true;
                        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 0, "", false));
                    }
                }
                msg = null;
                break;
            // These results set Fail for any action type.
            case 2:
            case 4:
            case 9998:
            case 8002:
            case 8008:
            case 8009:
            case 8010:
                mConnectionStatus = 1004;
                break;
            case 3:
            case 8001:
            case 8003:
            case 8004:
            case 8005:
            case 8006:
            case 8007:
            case 8011:
            case 8012:
            case 8013:
            case 8014:
            case 8015:
                // These results set Stop only for the password check, live view and playback; for
                // other actions the status stays the same and the message is kept.
                if (actionInfo.getAction() instanceof DevControlService.CheckPassword ||
                        actionInfo.getAction() instanceof DevP2PViewService.StartDoorBellLive ||
                        actionInfo.getAction() instanceof DevP2PViewService.StartDoorBellPlayback) {
                    mConnectionStatus = 1006;
                }
                break;
            // Result 9995 sets Device Offline, which also stops a bind that is still running.
            case 9995:
                mConnectionStatus = 1008;
                break;
            case 10902015:
                mConnectionStatus = 1006;
                break;
            // Results 8000 and 9999 set Wrong Password, clear verification and post
            // PtUartResponseEvent with code 0.
            case 8000:
            case 9999:
                mConnectionStatus = 1003;
                mIsVerified = false;
                EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 0, "", false));
                break;
            default:
                break;
        }
        // mConnectionStatus was already assigned above, so the duplicate check compares it with
        // itself. For statuses that are not always accepted, the event goes out only if the
        // message changed; two identical result-4 failures in a row post one connection event.
        updateConnectionStatus(mConnectionStatus, msg);
        // The error code and the result event go out even when the status event was dropped.
        setErrorCode(mGWellActionResult + "");
        Debug.logVerbose("技威設備影像__7 發事件給BaseFragmentDevice,  connectionStatus = " + mConnectionStatus + " ActionResult = " + mGWellActionResult);
        EventBus.getDefault().post(new GWellActionResultEvent(m_strUID, actionInfo, actionResult));
    }

    private void updateConnectionStatus(@NonNull IActionInfo actionInfo, @NonNull Throwable throwable) {
        // Any thrown failure sets Stop, with the action name and the exception message as the
        // status message.
        updateConnectionStatus(1006, actionInfo.getActionName() + ", throwable = " + throwable.getMessage());
    }

    //p2P事件資訊
    @NonNull
    private DevP2PViewService.P2PViewListener mP2PViewListener = new DevP2PViewService.P2PViewListener() {

        // mP2PViewListener is installed on the view service when live view or playback starts and
        // when a tracked action succeeds; each override updates state here and then calls the base
        // implementation.
        @Override
        @SuppressLint({"MissingPermission"})
        public void onAvBytesPerSec(int bitsPerSec) {
            super.onAvBytesPerSec(bitsPerSec);
            // The first rate report after a stored talk request applies that request.
            if (mIsNeedEnableTalkAfterIPCamRunning) {
                mIsNeedEnableTalkAfterIPCamRunning = false;
                // Set to true first, so enableTalk passes its own running check instead of storing
                // the request again.
                mIPCamRunning = true;
                enableTalk(true);
            }
        }

        //回放進度
        @Override
        public void onRetPlayBackPos(int sessionId, int second) {
            if (null != mPlaybackEvent) {
                // Keeps the position in the index, so pause and resume through playbackEvent
                // continue from here.
                mPlaybackEvent.getFileInfo().setIndex(second);
            }
            super.onRetPlayBackPos(sessionId, second);
        }

        //成功取得串流session資訊
        @Override
        public void onRetPlayNumber(final int sessionCount, final int[] sessionIds) {
            // Stores the session count as text in the base class.
            setSessions("" + sessionCount);
            super.onRetPlayNumber(sessionCount, sessionIds);
        }

        @Override
        public void onRetPlaySize(int width, int height, boolean isPlayBackSize) {
            // Kept for the PtIPCamReadyEvent that the next successful startLive posts.
            mStreamInfo = new Rect(0, 0, width, height);
            super.onRetPlaySize(width, height, isPlayBackSize);
        }

        //同步設備時區資訊
        @Override
        public void onRetGetTimeZone(int timeZone) {
            // Reverses the shift from setTimeConfig: 19 becomes 8, which is 28800000 ms.
            int currentTimeZone = timeZone - GWELL_TIMEZONE_OFFSET;
            int offsetMillis = currentTimeZone * 3600000;
            try {
                // If the offset matches the phone's zone, the phone's zone is used; otherwise the
                // first ID with that raw offset is taken. An offset with no IDs throws an index
                // exception, which is logged, and the zone stays unchanged.
                if (TimeZone.getDefault().getRawOffset() == offsetMillis) {
                    deviceTimeZone = TimeZone.getDefault();
                } else {
                    deviceTimeZone = TimeZone.getTimeZone(TimeZone.getAvailableIDs(offsetMillis)[0]);
                }
                EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 1));
            } catch (Exception e) {
                Debug.logError(offsetMillis + ", e = " + e.toString());
            }
            super.onRetGetTimeZone(timeZone);
        }

        //檢查遠端監控移動偵測的功能是否開啟
        @Override
        public void onRetGetMotionResult(int sessionId, int nResult) {
            DeviceId deviceId = convertToDeviceId(m_strUID);
            if (deviceId == null) {
                return;
            }
            // The session id is compared with the numeric device id, so reports for other sessions
            // are ignored.
            int sessionIntValue = Integer.parseInt(deviceId.getValue());
            if (sessionId != sessionIntValue) {
                return;
            }

            PtIPCamStatusEvent.IPCamStatus ipcamStatus = new PtIPCamStatusEvent.IPCamStatus();
            ipcamStatus.mUUID = m_strUID;
            // Only 1 means motion detection is on; any other value is reported as off.
            if (nResult != 1) {
                ipcamStatus.mEnableMotion = 0;
            } else {
                ipcamStatus.mEnableMotion = 1;
            }
            Debug.logVerbose("技威相關__取得目前設備移動偵測開關狀態 = " + nResult);
            EventBus.getDefault().post(new PtIPCamStatusEvent(ipcamStatus));

            super.onRetGetMotionResult(sessionId, nResult);
        }
    };


}
