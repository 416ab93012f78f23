package tw.solbelio.wrapper;

import com.cydara.entity.LoginResult;
import com.p2p.core.P2PHandler;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tw.solbelio.utils.Util;
import tw.solbelio.wrapper.action.data.DeviceAccountAndIdAndPasswordInfo;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.solbelio.wrapper.action.data.DeviceIdInfo;
import tw.solbelio.wrapper.action.data.DevicePassword;
import tw.lanmeto.action.ActionWithStartCallback;
import tw.lanmeto.action.SimpleActionQueue;
import tw.lanmeto.action.callback.SimpleStartAndCustomResponseCallback;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

public final class WrapperP2PHandler {
    public static final String TAG = GWellDoorBellLib.logTag;
    public static WrapperP2PHandler instance;

    public boolean ready;
    public boolean connected;
    public Date connectTime;
    public SimpleActionQueue actionQueue;
    public ConnectP2PService connectService;
    public P2PViewStreamConnect streamConnect;
    public boolean isConnected() {
        return this.connected;
    }

    public boolean connect(LoginResult loginResult) {
        String userId = loginResult.getUserID();
        synchronized (this) {
            int longSessionId;
            int longSessionId2;
            int p2pVerifyCode1;
            int p2pVerifyCode2;
            try {
                longSessionId = (int) Long.parseLong(loginResult.getSessionID());
                longSessionId2 = (int) Long.parseLong(loginResult.getSessionID2());
                p2pVerifyCode1 = Integer.parseInt(loginResult.getP2PVerifyCode1());
                p2pVerifyCode2 = Integer.parseInt(loginResult.getP2PVerifyCode2());
            } catch (NumberFormatException e) {
                Debug.logError(loginResult.getError());
                return false;
            }
            if (!P2PHandler.getInstance().p2pConnect(userId, longSessionId, longSessionId2, p2pVerifyCode1,
                    p2pVerifyCode2,
                    0)) {
                Debug.logError("Cannot connect to P2P Service, user id = " + userId);
                return false;
            }
        }
        Debug.logWithTagAndMessage(this.TAG, "Connect P2P Service Success, user id = " + userId);
        this.connected = true;
        return true;
    }

    public void disconnect() {
        Debug.logWithTagAndMessage(this.TAG, "Disconnect P2P Service");
        synchronized (this) {
            P2PHandler.getInstance().p2pDisconnect();
        }
        releaseResource();
    }

    public void releaseResource() {
        Debug.logWithTagAndMessage(this.TAG, "releaseResource");
        this.instance = null;
    }

    public WrapperP2PHandler() {
        this.actionQueue = new SimpleActionQueue(TAG);
    }

    public SimpleActionQueue getActionQueue() {
        return this.actionQueue;
    }
    public ConnectP2PService getConnectService() {
        return this.connectService;
    }

    public Date getConnectTime() {
        return this.connectTime;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static boolean isReady() {
        return getInstance().ready;
    }

    public static void setReady(boolean ready) {
        getInstance().ready = ready;
    }

    public static P2PViewStreamConnect getStreamConnect() {
        return getInstance().streamConnect;
    }

    public static WrapperP2PHandler getInstance() {
        if (instance == null)
            instance = new WrapperP2PHandler();
        return instance;
    }

    public static ConnectP2PService setConnectService(
            WrapperP2PHandler wrapperP2PHandler, ConnectP2PService connectService) {
        wrapperP2PHandler.connectService = connectService;
        return connectService;
    }

    public static P2PViewStreamConnect setStreamConnect(
            WrapperP2PHandler wrapperP2PHandler, P2PViewStreamConnect viewStreamConnect) {
        wrapperP2PHandler.streamConnect = viewStreamConnect;
        return viewStreamConnect;
    }

    public void setConnectTime(Date date) {
        this.connectTime = date;
    }

    public Call startCall(Call.ActionInfo actionInfo, P2PViewStreamConnect.ActionCallback callback) {
        Call call = new Call(actionInfo, callback);
        call.start();
        return call;
    }

    public ConnectP2PService startConnectService(LoginResult loginResult, boolean waitResult,
                                                 P2PAction.ActionCallback callback) {
        synchronized (this) {
            this.connectService = new ConnectP2PService(loginResult, waitResult, callback);
            this.connectService.start();
            return this.connectService;
        }
    }

    public PlaybackConnect startPlayback(PlaybackConnect.ActionInfo actionInfo,
                                         P2PViewStreamConnect.ActionCallback callback) {
        PlaybackConnect playbackConnect = new PlaybackConnect(actionInfo, callback);
        playbackConnect.start();
        return playbackConnect;
    }

    public CheckPassword checkPassword(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                                       P2PAction.ActionCallback callback) {
        CheckPassword checkPassword = new CheckPassword(deviceIdAndPasswordInfo, callback);
        getInstance().getActionQueue().enqueue(checkPassword);
        return checkPassword;
    }

    public DeviceExtUnlock deviceExtUnlock(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                                           P2PAction.ActionCallback callback) {
        DeviceExtUnlock deviceExtUnlock = new DeviceExtUnlock(deviceIdAndPasswordInfo, callback);
        getInstance().getActionQueue().enqueue(deviceExtUnlock);
        return deviceExtUnlock;
    }

    public GetAlarmImage getAlarmImage(GetAlarmImage.ActionInfo actionInfo,
                                       P2PAction.ActionCallback callback) {
        GetAlarmImage getAlarmImage = new GetAlarmImage(actionInfo, callback);
        getInstance().getActionQueue().enqueue(getAlarmImage);
        return getAlarmImage;
    }

    public GetBindAlarmId getBindAlarmId(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                                         P2PAction.ActionCallback callback) {
        GetBindAlarmId getBindAlarmId = new GetBindAlarmId(deviceIdAndPasswordInfo, callback);
        getInstance().getActionQueue().enqueue(getBindAlarmId);
        return getBindAlarmId;
    }

    public GetDeviceTime getDeviceTime(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                                       P2PAction.ActionCallback callback) {
        GetDeviceTime getDeviceTime = new GetDeviceTime(deviceIdAndPasswordInfo, callback);
        getInstance().getActionQueue().enqueue(getDeviceTime);
        return getDeviceTime;
    }

    public GetDeviceVersion getDeviceVersion(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                                             P2PAction.ActionCallback callback) {
        GetDeviceVersion getDeviceVersion = new GetDeviceVersion(deviceIdAndPasswordInfo, callback);
        getInstance().getActionQueue().enqueue(getDeviceVersion);
        return getDeviceVersion;
    }

    public GetFriendStatus getFriendStatus(GetFriendStatus.ActionInfo actionInfo,
                                           P2PAction.ActionCallback callback) {
        GetFriendStatus getFriendStatus = new GetFriendStatus(actionInfo, callback);
        getInstance().getActionQueue().enqueue(getFriendStatus);
        return getFriendStatus;
    }

    public GetRecordFiles getRecordFiles(GetRecordFiles.ActionInfo actionInfo,
                                         P2PAction.ActionCallback callback) {
        GetRecordFiles getRecordFiles = new GetRecordFiles(actionInfo, callback);
        getInstance().getActionQueue().enqueue(getRecordFiles);
        return getRecordFiles;
    }

    public GetWifiList getWifiList(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                                   P2PAction.ActionCallback callback) {
        GetWifiList getWifiList = new GetWifiList(deviceIdAndPasswordInfo, callback);
        getInstance().getActionQueue().enqueue(getWifiList);
        return getWifiList;
    }

    public SetBindAlarmId setBindAlarmId(SetBindAlarmId.ActionInfo actionInfo,
                                         P2PAction.ActionCallback callback) {
        SetBindAlarmId setBindAlarmId = new SetBindAlarmId(actionInfo, callback);
        getInstance().getActionQueue().enqueue(setBindAlarmId);
        return setBindAlarmId;
    }

    public SetDevicePassword setDevicePassword(SetDevicePassword.ActionInfo actionInfo,
                                               P2PAction.ActionCallback callback) {
        SetDevicePassword setDevicePassword = new SetDevicePassword(actionInfo, callback);
        getInstance().getActionQueue().enqueue(setDevicePassword);
        return setDevicePassword;
    }

    public SetDeviceTime setDeviceTime(SetDeviceTime.ActionInfo actionInfo,
                                       P2PAction.ActionCallback callback) {
        SetDeviceTime setDeviceTime = new SetDeviceTime(actionInfo, callback);
        getInstance().getActionQueue().enqueue(setDeviceTime);
        return setDeviceTime;
    }

    public SetDeviceTimeZone setDeviceTimeZone(SetDeviceTimeZone.ActionInfo actionInfo,
                                               P2PAction.ActionCallback callback) {
        SetDeviceTimeZone setDeviceTimeZone = new SetDeviceTimeZone(actionInfo, callback);
        getInstance().getActionQueue().enqueue(setDeviceTimeZone);
        return setDeviceTimeZone;
    }

    public SetInitPassword setInitPassword(SetInitPassword.ActionInfo actionInfo,
                                           P2PAction.ActionCallback callback) {
        SetInitPassword setInitPassword = new SetInitPassword(actionInfo, callback);
        getInstance().getActionQueue().enqueue(setInitPassword);
        return setInitPassword;
    }

    public SetMotion setMotion(SetMotion.ActionInfo actionInfo, P2PAction.ActionCallback callback) {
        SetMotion setMotion = new SetMotion(actionInfo, callback);
        getInstance().getActionQueue().enqueue(setMotion);
        return setMotion;
    }

    public SetMotionSens setMotionSens(SetMotionSens.ActionInfo actionInfo,
                                       P2PAction.ActionCallback callback) {
        SetMotionSens setMotionSens = new SetMotionSens(actionInfo, callback);
        getInstance().getActionQueue().enqueue(setMotionSens);
        return setMotionSens;
    }

    public SetWifi setWifi(SetWifi.ActionInfo actionInfo, P2PAction.ActionCallback callback) {
        SetWifi setWifi = new SetWifi(actionInfo, callback);
        getInstance().getActionQueue().enqueue(setWifi);
        return setWifi;
    }

    // Resolves the host and returns its address as an int, or 0 when it cannot be resolved.
    public int getLocalAreaIp(String str) {
        try {
            int ipAddressToInt =
                    Util.ipAddressToInt(InetAddress.getByName(str));
            if (ipAddressToInt != 0) {
                return ipAddressToInt;
            }
            Debug.logError("Cannot found ip address, ipAddress = " + str + ", localAreaIp = "
                    + ipAddressToInt);
            return 0;
        } catch (Exception e) {
            Debug.logError(e.toString());
            return 0;
        }
    }

    public static final class Call extends
            P2PViewStreamConnect<Call.ActionInfo> {

        public Call(ActionInfo actionInfo,
                    P2PViewStreamConnect.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            ActionInfo actionInfo = getIActionInfo().getActionInfo();
            synchronized (this) {
                P2PHandler.getInstance().call(actionInfo.getLoginResult().getUserID(),
                        actionInfo.getPassword().getEncryptedPassword(), true, 1,
                        actionInfo.getDeviceId().getValue(),
                        "",
                        "", actionInfo.getCallMode(), actionInfo.getDeviceId().getValue(), 0);
            }
        }

        public static final class ActionInfo extends DeviceAccountAndIdAndPasswordInfo {
            public int callMode;

            public ActionInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                              LoginResult loginResult, int callMode) {
                super(deviceIdAndPasswordInfo, loginResult);
                this.callMode = callMode;
            }

            public int getCallMode() {
                return this.callMode;
            }
        }
    }

    public static final class CheckPassword extends
            P2PAction<DeviceIdAndPasswordInfo, Void> {
        public CheckPassword(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                             P2PAction.ActionCallback callback) {
            super(deviceIdAndPasswordInfo, callback);
        }

        @Override
        public int getActionResultLogLevel(int actionResult) {
            if (actionResult == 9999) {
                return ACTION_LOG_LEVEL_INFO;
            }
            return super.getActionResultLogLevel(actionResult);
        }

        @Override
        public boolean isRunning() {

            return super.isRunning();
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            synchronized (this) {
                P2PHandler.getInstance().checkPassword(getIActionInfo().getActionInfo().getDeviceId().getValue(),
                        getIActionInfo().getActionInfo().getPassword().getEncryptedPassword(), 0);
            }
        }
    }

    public static final class ConnectP2PService extends
            P2PAction<LoginResult, Void> {

        @Override
        public long getMsTimeout() {
            return 60000;
        }

        public boolean waitResult;

        public ConnectP2PService(LoginResult loginResult, boolean waitResult,
                                 P2PAction.ActionCallback callback) {
            super(loginResult, callback);
            this.waitResult = waitResult;
        }

        @Override
        public void onLogActionResult(int actionResult, IActionResponse actionResponse,
                                      String actionInfoBindingDesc, String responseStr, StackTraceElement[] elements) {
            super.onLogActionResult(actionResult, actionResponse, actionInfoBindingDesc, responseStr, elements);
            synchronized (this) {
                WrapperP2PHandler.setConnectService(WrapperP2PHandler.getInstance(), null);
            }
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            WrapperP2PHandler.getInstance()
                    .setConnectTime(new Date());
            if (!WrapperP2PHandler.getInstance().connect(getIActionInfo().getActionInfo())) {
                setActionResult(2, null);
            } else if (this.waitResult) {
                setActionResult(1, null);
            }
        }

        @Override
        public void onLogActionResult(Throwable throwable, String actionInfoBindingDesc,
                                      StackTraceElement[] elements) {
            super.onLogActionResult(throwable, actionInfoBindingDesc, elements);
            synchronized (this) {
                WrapperP2PHandler.setConnectService(WrapperP2PHandler.getInstance(), null);
            }
        }
    }

    public static final class GetAlarmImage
            extends
            P2PAction<GetAlarmImage.ActionInfo, GetAlarmImage.ActionResponse> {
        @Override
        public String getLoggingInterceptorTag() {
            return getLogTag();
        }

        @Override
        public long getMsTimeout() {
            return 20000;
        }

        public GetAlarmImage(ActionInfo actionInfo, P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        public static final class ActionInfo extends DeviceIdAndPasswordInfo {
            public String fromTime;
            public String toTime;

            public ActionInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, String fromTime,
                              String toTime) {
                super(deviceIdAndPasswordInfo.getDeviceId(),
                        deviceIdAndPasswordInfo.getPassword());
                this.fromTime = fromTime;
                this.toTime = toTime;
            }

            public String getToTime() {
                return this.toTime;
            }

            public String getFromTime() {
                return this.fromTime;
            }
        }

        public static final class ActionResponse {
            public String imageData;

            public ActionResponse(String imageData) {
                this.imageData = imageData;
            }

            public String getImageData() {
                return this.imageData;
            }
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            GetAlarmImage.ActionInfo info = getIActionInfo().getActionInfo();
            synchronized (this) {
                P2PHandler.getInstance().GetAllarmImage(info.getDeviceId().getValue(),
                        info.getPassword().getEncryptedPassword(), info.getFromTime(),
                        info.getToTime());
            }
        }
    }

    public static abstract class P2PAction<ActionInfo, Response> extends
            ActionWithStartCallback<ActionInfo, Response> {

        @Override
        public long getMsTimeout() {
            return 15000;
        }

        @Override
        public String getLoggingInterceptorTag() {
            return TAG;
        }

        public P2PAction(Object actionInfo,
                         ActionCallback actionCallback) {
            super((ActionInfo) actionInfo, actionCallback, actionCallback);
        }

        public static abstract class ActionCallback<ActionInfo, Response>
                extends SimpleStartAndCustomResponseCallback<ActionInfo, Response> {
        }

        public static String getAckErrorText(int errorCode) {
            switch (errorCode) {
                case -1:
                    return "ACK_UNKNOWN";

                case 9999:
                    return "ACK_PWD_ERROR";

                case 9998:
                    return "ACK_NET_ERROR, e.g.cmd error, the connection is abnormal, command interval is too short";

                case 9997:
                    return "ACK_SUCCESS";

                case 9996:
                    return "ACK_INSUFFICIENT_PERMISSIONS";

                case 9995:
                    return "ACK_DEVICE_OFFLINE";

                default:
                    return null;
            }
        }

        @Override
        public String convertActionResultStr(int errCode) {
            String ackErrorText = getAckErrorText(errCode);
            if (ackErrorText != null) {
                return ackErrorText;
            }
            return super.convertActionResultStr(errCode);
        }

        @Override
        public void setActionResult(int actionResult, IActionResponse response) {
            super.setActionResult(actionResult, response);
        }
    }


    public static abstract class P2PViewStreamConnect<ActionInfo>
            extends
            P2PAction<ActionInfo, P2PViewStreamConnect.ActionResponse> {

        @Override
        public long getMsTimeout() {
            return 30000;
        }

        public P2PViewStreamConnect(Object actionInfo, ActionCallback actionCallback) {
            super(actionInfo, new ActionCallback<ActionInfo, P2PViewStreamConnect.ActionResponse>() {
                public void onFailure(IActionInfo iActionInfo, Throwable cause) {
                    synchronized (this) {
                        setStreamConnect(getInstance(), null);
                        if (actionCallback != null) {
                            actionCallback.onFailure(iActionInfo, cause);
                        }
                    }
                }

                public void onFinished(IActionInfo iActionInfo) {
                    super.onFinished(iActionInfo);
                    synchronized (this) {
                        if (actionCallback != null) {
                            actionCallback.onFinished(iActionInfo);
                        }
                    }
                }

                public void onResponse(IActionInfo iActionInfo, IActionResponse iActionResponse,
                                       int actionResult) {
                    synchronized (this) {
                        setStreamConnect(getInstance(), null);
                        if (actionCallback != null) {
                            actionCallback.onResponse(iActionInfo, iActionResponse, actionResult);
                        }
                    }
                }

                public void onStart(IActionInfo iActionInfo) {
                    super.onStart(iActionInfo);
                    synchronized (this) {
                        if (actionCallback != null) {
                            actionCallback.onStart(iActionInfo);
                        }
                    }
                }
            });
        }

        public static abstract class ActionCallback<ActionInfo, Response>
                extends
                P2PAction.ActionCallback<ActionInfo, Response> {
            public abstract void onResponse(IActionInfo iActionInfo,
                                            IActionResponse iActionResponse, int actionResult);
        }

        public static class ActionResponse {
            public int resultCode;
            public int detail;

            public ActionResponse(int resultCode, int detail) {
                this.resultCode = resultCode;
                this.detail = detail;
            }
        }

        public static String getAckErrorText(int errCode) {
            switch (errCode) {
                case 8000:
                    return "密码错误";
                case 8001:
                    return "对方忙线";
                case 8002:
                    return "未知原因";
                case 8003:
                    return "对方ID被禁用";
                case 8004:
                    return "对方ID已过期";
                case 8005:
                    return "对方ID未激活";
                case 8006:
                    return "对象离线";
                case 8007:
                    return "对方关机";
                case 8008:
                    return "连接失败";
                case 8009:
                    return "已完成監視挂断";
                case 8010:
                    return "网络繁忙,请稍后再试";
                case 8011:
                    return "无人接听";
                case 8012:
                    return "内部错误";
                case 8013:
                    return "连接失败";
                case 8014:
                    return "设备不支持";
                case 8015:
                    return "RTSP没有图像";
                default:
                    return null;
            }
        }

        @Override
        public String convertActionResultStr(int errCode) {
            String ackErrorText = getAckErrorText(errCode);
            if (ackErrorText != null) {
                return ackErrorText;
            }
            return super.convertActionResultStr(errCode);
        }

        @Override
        public void onLogActionStart() {
            super.onLogActionStart();
            synchronized (this) {
                setStreamConnect(getInstance(), this);
            }
        }
    }

    public static final class GetBindAlarmId
            extends
            BindAlarmId<DeviceIdAndPasswordInfo> {

        @Override
        public long getMsTimeout() {
            return 5000;
        }

        public GetBindAlarmId(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                              P2PAction.ActionCallback callback) {
            super(deviceIdAndPasswordInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            synchronized (this) {
                P2PHandler.getInstance().getBindAlarmId(getIActionInfo().getActionInfo().getDeviceId().getValue(),
                        getIActionInfo().getActionInfo().getPassword().getEncryptedPassword(), 0);
            }
        }
    }

    public static final class GetDeviceTime
            extends
            P2PAction<DeviceIdAndPasswordInfo, GetDeviceTime.ActionResponse> {
        public static final class ActionResponse {
            public String time;

            public ActionResponse(String time) {
                this.time = time;
            }

            public String getTime() {
                return this.time;
            }
        }

        public GetDeviceTime(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                             P2PAction.ActionCallback callback) {
            super(deviceIdAndPasswordInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            P2PHandler.getInstance().getDeviceTime(
                    actionInfo.getActionInfo().getDeviceId().getValue(),
                    actionInfo.getActionInfo().getPassword().getEncryptedPassword(),
                    0
            );
        }
    }

    public static final class GetDeviceVersion
            extends
            P2PAction<DeviceIdAndPasswordInfo, GetDeviceVersion.ActionResponse> {
        public static final class ActionResponse {
            public int build;
            public int major;
            public int minor;
            public String version;

            public ActionResponse(String version, int major, int minor, int build) {
                this.version = version;
                this.major = major;
                this.minor = minor;
                this.build = build;
            }

            public String getVersion() {
                return this.version;
            }
        }

        public GetDeviceVersion(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                                P2PAction.ActionCallback callback) {
            super(deviceIdAndPasswordInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            P2PHandler.getInstance().getDeviceVersion(
                    actionInfo.getActionInfo().getDeviceId().getValue(),
                    actionInfo.getActionInfo().getPassword().getEncryptedPassword(),
                    0
            );
        }
    }

    public static final class GetFriendStatus
            extends
            P2PAction<GetFriendStatus.ActionInfo, GetFriendStatus.ActionResponse> {
        public static final class ActionInfo {
            public List deviceIds;

            public ActionInfo(List deviceIds) {
                this.deviceIds = deviceIds;
            }

            public String[] getDeviceIdStrings() {
                String[] deviceIdStrings = new String[this.deviceIds.size()];
                for (int i = 0; i < this.deviceIds.size(); i++) {
                    deviceIdStrings[i] = ((DeviceId) this.deviceIds.get(i)).getValue();
                }
                return deviceIdStrings;
            }
        }

        public static final class ActionResponse {
            public int[] activeStates;
            public short[] codes;
            public int[] flags;
            public String[] friendIds;
            public transient int[][] levels;
            public transient int[][] maxLevels;
            public int[] onlineStates;
            public int[] pirStates;
            public int[] ringStates;
            public byte signal;
            public int status;
            public long[] timestamps;
            public int[] wakeStates;

            public ActionResponse(int status, String[] friendIds, int[] onlineStates,
                                  int[] activeStates,
                                  int[] wakeStates, int[] pirStates, int[] ringStates, byte signal,
                                  long[] timestamps,
                                  int[][] levels, int[][] maxLevels, int[] flags, short[] codes) {
                this.status = status;
                this.friendIds = friendIds;
                this.onlineStates = onlineStates;
                this.activeStates = activeStates;
                this.wakeStates = wakeStates;
                this.pirStates = pirStates;
                this.ringStates = ringStates;
                this.signal = signal;
                this.timestamps = timestamps;
                this.levels = levels;
                this.maxLevels = maxLevels;
                this.flags = flags;
                this.codes = codes;
            }
            public String[] getFriendIds() {
                return this.friendIds;
            }

            public int getStatus() {
                return this.status;
            }

            public int[] getActiveStates() {
                return this.activeStates;
            }
        }

        public GetFriendStatus(GetFriendStatus.ActionInfo actionInfo,
                               P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            GetFriendStatus.ActionInfo info = getIActionInfo().getActionInfo();
            synchronized (this) {
                P2PHandler.getInstance().getFriendStatus(info.getDeviceIdStrings(), 2);
            }
        }
    }

    public static final class GetRecordFiles
            extends
            P2PAction<GetRecordFiles.ActionInfo, GetRecordFiles.ActionResponse> {
        public static final class ActionInfo extends DeviceIdAndPasswordInfo {
            public Date endTime;
            public Date startTime;

            public ActionInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, Date startTime,
                              Date endTime) {
                super(deviceIdAndPasswordInfo.getDeviceId(),
                        deviceIdAndPasswordInfo.getPassword());
                this.startTime = startTime;
                this.endTime = endTime;
            }

            public Date getEndTime() {
                return this.endTime;
            }

            public Date getStartTime() {
                return this.startTime;
            }
        }

        public static final class ActionResponse {
            public String[] fileNames;
            public List files;
            public byte mode;
            public byte type;

            public ActionResponse(String[] fileNames, byte type, byte mode) {
                Debug.logVerbose("技威相關__");
                this.fileNames = fileNames;
                this.type = type;
                this.mode = mode;
                this.files = parseFiles(this.fileNames);
            }
            public static List parseFiles(String[] fileNames) {
                List files = new ArrayList();
                if (fileNames != null) {
                    for (int i = 0; i < fileNames.length; i++) {
                        FileInfo fileInfo = FileInfo.parse(fileNames[i], i);
                        if (fileInfo != null) {
                            files.add(fileInfo);
                        }
                    }
                }
                return files;
            }

            public List<FileInfo> getFiles() {
                return this.files;
            }

            public byte getType() {
                return this.type;
            }

            public byte getMode() {
                return this.mode;
            }

            public static class FileInfo {
                public int index;
                public long fileId;
                public String channelPrefix;
                public String fileName;
                public int eventType;
                public Date startDate;
                public String tag;

                public FileInfo(String fileName, int index, String channelPrefix, Date startDate,
                                int eventType, String tag, long fileId) {
                    this.fileName = fileName;
                    this.index = index;
                    this.channelPrefix = channelPrefix;
                    this.startDate = startDate;
                    this.eventType = eventType;
                    this.tag = tag;
                    this.fileId = fileId;
                }

                // Parses a record file name: prefix, "yyyy-MM-dd_HH:mm:ss" date, event code (_A/_M/_S), tag and id.
                public static FileInfo parse(String fileName, int index) {
                    if (fileName == null) {
                        return null;
                    }
                    try {
                        String channelPrefix = fileName.substring(0, 5);
                        Date date = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss",
                                Locale.US).parse(fileName.substring(6, 25));
                        if (date == null) {
                            Debug.invalidPrecondition();
                            return null;
                        }
                        String typeCode = fileName.substring(25, 27);
                        char c = 65535;
                        switch (typeCode.hashCode()) {
                            case 3010:
                                if (typeCode.equals("_A")) {
                                    c = '\u0000';
                                    break;
                                }
                                break;
                            case 3022:
                                if (typeCode.equals("_M")) {
                                    c = '\u0001';
                                    break;
                                }
                                break;
                            case 3028:
                                if (typeCode.equals("_S")) {
                                    c = '\u0002';
                                    break;
                                }
                                break;
                        }
                        int eventType = 0;
                        switch (c) {
                            case '\u0000':
                                eventType = 1;
                                break;
                            case '\u0001':
                                eventType = 2;
                                break;
                            case '\u0002':
                                eventType = 3;
                                break;
                        }
                        String tag = fileName.substring(27, 30);
                        long fileId = Long.parseLong(fileName.substring(32, fileName.length() - 2));
                        return new FileInfo(fileName, index, channelPrefix, date, eventType, tag,
                                fileId);
                    } catch (Exception e) {
                        Debug.logError(e.getMessage());
                        return null;
                    }
                }

                public int getEventType() {
                    return this.eventType;
                }

                public String getFileName() {
                    return this.fileName;
                }

                public int getIndex() {
                    return this.index;
                }

                public Date getDate() {
                    return this.startDate;
                }

                public void setIndex(int index) {
                    this.index = index;
                }
            }
        }

        public GetRecordFiles(ActionInfo actionInfo,
                              P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            GetRecordFiles.ActionInfo info = getIActionInfo().getActionInfo();
            synchronized (this) {
                Debug.logVerbose("技威相關__发送命令：獲取回放列表(执行结果:vRetGetRecordFiles)");
                P2PHandler.getInstance().getRecordFiles(info.getDeviceId().getValue(),
                        info.getPassword().getEncryptedPassword(),
                        info.getStartTime(),
                        info.getEndTime(), 0);
            }
        }
    }

    public static final class GetWifiList extends
            WifiList<DeviceIdAndPasswordInfo> {

        public GetWifiList(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                           P2PAction.ActionCallback callback) {
            super(deviceIdAndPasswordInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            synchronized (this) {
                P2PHandler.getInstance().getWifiList(getIActionInfo().getActionInfo().getDeviceId().getValue(),
                        getIActionInfo().getActionInfo().getPassword().getEncryptedPassword(), 0);
            }
        }
    }

    public static abstract class BindAlarmId<ActionInfo>
            extends
            P2PAction<ActionInfo, BindAlarmId.ActionResponse> {

        public BindAlarmId(Object actionInfo, P2PAction.ActionCallback actionCallback) {
            super(actionInfo, actionCallback);
        }

        public static final class ActionResponse {
            public int count;
            public int maxCount;
            public int status;
            public String[] userIds;

            public ActionResponse(int status, int count, int maxCount, String[] userIds) {
                this.status = status;
                this.count = count;
                this.maxCount = maxCount;
                this.userIds = userIds;
            }

            public String[] getUserIds() {
                return this.userIds;
            }

            public int getMaxCount() {
                return this.maxCount;
            }
        }
    }

    public static final class SetBindAlarmId
            extends
            BindAlarmId<SetBindAlarmId.ActionInfo> {
        public SetBindAlarmId(ActionInfo actionInfo,
                              P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        // Puts the current user first, then the bound ids that were selected, then the rest, capped at maxCount.
        public static String[] mergeAlarmUserIds(LoginResult loginResult, String[] userIds,
                                                 BindAlarmId.ActionResponse bindAlarmIdInfo) {
            if (containsUserId(loginResult, bindAlarmIdInfo)) {
                return bindAlarmIdInfo.getUserIds();
            }
            int maxCount = bindAlarmIdInfo.getMaxCount();
            List mergedIds = new ArrayList();
            mergedIds.add(loginResult.getUserID());
            Map selectedIds = new HashMap();
            for (String str : userIds) {
                selectedIds.put(str, str);
            }
            if (bindAlarmIdInfo.getUserIds() != null) {
                List otherIds = new ArrayList();
                for (String str : bindAlarmIdInfo.getUserIds()) {
                    if (selectedIds.containsKey(str)) {
                        mergedIds.add(str);
                    } else {
                        otherIds.add(str);
                    }
                }
                mergedIds.addAll(otherIds);
            }
            return mergedIds.size() > maxCount ? (String[]) mergedIds.subList(0, maxCount).toArray(
                    new String[0]) : (String[]) mergedIds.toArray(new String[0]);
        }

        public static boolean containsUserId(LoginResult loginResult,
                                             BindAlarmId.ActionResponse bindAlarmIdInfo) {
            String userID = loginResult.getUserID();
            String[] userIds = bindAlarmIdInfo.getUserIds();
            if (userIds != null) {
                for (String str : userIds) {
                    if (str.equals(userID)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public static final class ActionInfoDefault extends ActionInfo {
            public boolean bindToMe;
            public String[] userIds;

            public ActionInfoDefault(DeviceId deviceId, DevicePassword devicePassword,
                                     LoginResult loginResult, String[] userIds,
                                     BindAlarmId.ActionResponse bindAlarmIdInfo) {
                super(deviceId, devicePassword, loginResult, bindAlarmIdInfo);
                this.bindToMe = SetBindAlarmId.containsUserId(loginResult, response);
                this.userIds = userIds;
            }

            @Override
            public String[] getUserIds() {
                return SetBindAlarmId.mergeAlarmUserIds(getLoginResult(), this.userIds,
                        response);
            }

            @Override
            public boolean isUnchanged() {
                return this.bindToMe;
            }
        }

        public static abstract class ActionInfo extends
                DeviceAccountAndIdAndPasswordInfo {
            public BindAlarmId.ActionResponse response;

            public abstract String[] getUserIds();

            public abstract boolean isUnchanged();

            public ActionInfo(DeviceId deviceId, DevicePassword devicePassword,
                              LoginResult loginResult, BindAlarmId.ActionResponse bindAlarmIdInfo) {
                super(deviceId, devicePassword, loginResult);
                this.response = bindAlarmIdInfo;
            }
        }

        public static final class ActionInfoSpecific extends
                ActionInfo {
            public String[] userIds;
            public boolean unchanged;

            public ActionInfoSpecific(DeviceId deviceId, DevicePassword devicePassword,
                                      LoginResult loginResult, String[] userIds, boolean addHost,
                                      BindAlarmId.ActionResponse bindAlarmIdInfo) {
                super(deviceId, devicePassword, loginResult, bindAlarmIdInfo);
                if (addHost) {
                    ArrayList ids = new ArrayList();
                    ids.add(loginResult.getUserID());
                    for (String str : userIds) {
                        if (!str.equals(loginResult.getUserID())) {
                            ids.add(str);
                        }
                    }
                    this.userIds = (String[]) ids.toArray(new String[ids.size()]);
                } else {
                    this.userIds = userIds;
                }
                this.unchanged = sameIds(this.userIds, bindAlarmIdInfo.getUserIds());
            }

            @Override
            public String[] getUserIds() {
                return this.userIds;
            }

            @Override
            public boolean isUnchanged() {
                return this.unchanged;
            }

            // True when both arrays hold the same ids, in any order.
            public final boolean sameIds(String[] userIds, String[] boundIds) {
                if (userIds == null || boundIds == null) {
                    return false;
                }
                if (!(userIds.length == boundIds.length)) {
                    return false;
                }
                Map boundIdMap = new HashMap();
                for (String str : boundIds) {
                    boundIdMap.put(str, str);
                }
                for (String str : userIds) {
                    if (!boundIdMap.containsKey(str)) {
                        return false;
                    }
                }
                return true;
            }
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            ActionInfo actionInfo  = getIActionInfo().getActionInfo();
            String[] userIds = actionInfo.getUserIds();
            synchronized (this) {
                P2PHandler.getInstance().setBindAlarmId(getIActionInfo().getActionInfo().getDeviceId().getValue(),
                        getIActionInfo().getActionInfo().getPassword().getEncryptedPassword(),
                        userIds.length, userIds, 0);
            }
        }
    }

    public static abstract class WifiList<ActionInfo>
            extends
            P2PAction<ActionInfo, WifiList.ActionResponse> {
        public WifiList(Object actionInfo, P2PAction.ActionCallback actionCallback) {
            super(actionInfo, actionCallback);
        }

        @Override
        public long getMsTimeout() {
            return 60000;
        }

        public static final class ActionResponse {
            public int count;
            public int currentIndex;
            public int mode;
            public int[] qualities;
            public int[] signals;
            public String[] ssids;

            public ActionResponse(int mode, int currentIndex, int count, int[] qualities,
                                  int[] signals,
                                  String[] ssids) {
                this.mode = mode;
                this.count = count;
                this.currentIndex = currentIndex;
                this.qualities = qualities;
                this.signals = signals;
                this.ssids = ssids;
            }

            public int getCurrentIndex() {
                return this.currentIndex;
            }

            public int getCount() {
                return this.count;
            }

            public String[] getSsids() {
                return this.ssids;
            }

            public int[] getSignals() {
                return this.signals;
            }

            public int[] getQualities() {
                return this.qualities;
            }
        }
    }


    public static final class SetMotion
            extends
            P2PAction<SetMotion.ActionInfo, Void> {

        public static final class ActionInfo extends DeviceIdAndPasswordInfo {
            public boolean enabled;

            public ActionInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, boolean enabled) {
                super(deviceIdAndPasswordInfo.getDeviceId(),
                        deviceIdAndPasswordInfo.getPassword());
                this.enabled = enabled;
            }

            public boolean isEnabled() {
                return this.enabled;
            }
        }

        public SetMotion(ActionInfo actionInfo, P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            ActionInfo actionInfo = getIActionInfo().getActionInfo();
            synchronized (this) {
                Debug.logVerbose("技威相關__開始設定移動偵測__P2PHandler");
                P2PHandler.getInstance().setMotion(actionInfo.getDeviceId().getValue(),
                        actionInfo.getPassword().getEncryptedPassword(), actionInfo.isEnabled() ? 1 : 0, 0);
            }
        }
    }

    public static final class SetMotionSens
            extends
            P2PAction<SetMotionSens.ActionInfo, Void> {

        public static final class ActionInfo extends DeviceIdAndPasswordInfo {
            public int sensitivity;

            public ActionInfo(DeviceId deviceId, DevicePassword devicePassword, int sensitivity) {
                super(deviceId, devicePassword);
                this.sensitivity = sensitivity;
            }

            public int getSensitivity() {
                return this.sensitivity;
            }
        }

        public SetMotionSens(ActionInfo actionInfo, P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            ActionInfo actionInfo = getIActionInfo().getActionInfo();
            synchronized (this) {
                P2PHandler.getInstance().setMotionSens(actionInfo.getDeviceId().getValue(),
                        actionInfo.getPassword().getEncryptedPassword(), actionInfo.getSensitivity()
                        , 0);
            }
        }
    }

    public static final class SetDeviceTime
            extends
            P2PAction<SetDeviceTime.ActionInfo, Void> {

        public static final class ActionInfo extends DeviceIdAndPasswordInfo {
            public String time;

            public String getTime() {
                return this.time;
            }

            protected ActionInfo() {
                super(null, null);
            }
        }

        public SetDeviceTime(ActionInfo actionInfo, P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            P2PHandler.getInstance().setDeviceTime(
                    actionInfo.getActionInfo().getDeviceId().getValue(),
                    actionInfo.getActionInfo().getPassword().getEncryptedPassword(),
                    actionInfo.getActionInfo().getTime(),
                    0
            );
        }
    }

    public static final class SetWifi
            extends
            WifiList<SetWifi.ActionInfo> {

        public static final class ActionInfo extends DeviceIdAndPasswordInfo {
            public int encryptType;
            public String ssid;
            public String password;

            public ActionInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, String ssid,
                              String password) {
                super(deviceIdAndPasswordInfo.getDeviceId(),
                        deviceIdAndPasswordInfo.getPassword());
                setWifiCredentials(ssid, password);
            }
            public int getEncryptType() {
                return this.encryptType;
            }
            public String getWifiPassword() {
                return this.password;
            }
            public String getSsid() {
                return this.ssid;
            }
            // An empty password selects an open network, sent as "0" with encrypt type 0.
            public final void setWifiCredentials(String ssid, String password) {
                this.ssid = ssid;
                if (password == null || password.isEmpty()) {
                    this.encryptType = 0;
                    this.password = "0";
                    return;
                }
                this.encryptType = 2;
                this.password = password;
            }
        }

        public SetWifi(ActionInfo actionInfo, P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            ActionInfo actionInfo  = getIActionInfo().getActionInfo();
            synchronized (this) {
                P2PHandler.getInstance().setWifi(actionInfo.getDeviceId().getValue(),
                        actionInfo.getPassword().getEncryptedPassword(), actionInfo.getEncryptType(),
                        actionInfo.getSsid(), actionInfo.getWifiPassword(), 0);
            }
        }
    }
    public static final class PlaybackConnect extends
            P2PViewStreamConnect<PlaybackConnect.ActionInfo> {

        public static final class ActionInfo extends DeviceIdAndPasswordInfo {
            public String fileName;
            public int channel;

            public ActionInfo(DeviceId deviceId, DevicePassword devicePassword, String fileName, int channel) {
                super(deviceId, devicePassword);
                this.fileName = fileName;
                this.channel = channel;
            }

            public String getFileName() {
                return this.fileName;
            }

            public int getChannel() {
                return this.channel;
            }
        }

        public PlaybackConnect(ActionInfo actionInfo,
                               P2PViewStreamConnect.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            PlaybackConnect.ActionInfo actionInfo = getIActionInfo().getActionInfo();
            synchronized (this) {
                P2PHandler.getInstance().playbackConnect(actionInfo.getDeviceId().getValue(),
                        actionInfo.getDeviceId().getValue(),
                        actionInfo.getPassword().getEncryptedPassword(), actionInfo.getFileName(),
                        actionInfo.getChannel(), 0, 0, 0, 0, 0, 0, 0);
            }
        }
    }

    public static final class SetDevicePassword
            extends
            P2PAction<SetDevicePassword.ActionInfo, Void> {

        public static final class ActionInfo extends DeviceIdInfo {
            public DevicePassword newPassword;
            public DevicePassword oldPassword;

            public ActionInfo(DeviceId deviceId, DevicePassword oldPassword,
                              DevicePassword newPassword) {
                super(deviceId);
                this.oldPassword = oldPassword;
                this.newPassword = newPassword;
            }

            public DevicePassword getNewPassword() {
                return this.newPassword;
            }

            public DevicePassword getOldPassword() {
                return this.oldPassword;
            }
        }

        public SetDevicePassword(ActionInfo actionInfo, P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            final ActionInfo actionInfo = (ActionInfo) getIActionInfo().getActionInfo();
            synchronized (this) {
                P2PHandler.getInstance().setDevicePassword(actionInfo.getDeviceId().getValue(),
                        actionInfo.getOldPassword().getEncryptedPassword(),
                        actionInfo.getNewPassword().getEncryptedPassword(),
                        actionInfo.getNewPassword().getEncryptedPassword(),
                        actionInfo.getNewPassword().getEncryptedPassword(), 0);
            }
        }
    }

    public static final class DeviceExtUnlock extends
            P2PAction<DeviceIdAndPasswordInfo, Void> {
        public DeviceExtUnlock(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo,
                               P2PAction.ActionCallback callback) {
            super(deviceIdAndPasswordInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            synchronized (this) {
                P2PHandler.getInstance().sendCustomCmd(getIActionInfo().getActionInfo().getDeviceId().getValue(),
                        getIActionInfo().getActionInfo().getPassword().getEncryptedPassword(),
                        "IPC1anerfa:unlock", 0);
                P2PHandler.getInstance().setGPIO1_0(getIActionInfo().getActionInfo().getDeviceId().getValue(),
                        getIActionInfo().getActionInfo().getPassword().getEncryptedPassword(), 0);
            }
        }
    }

    public static final class SetDeviceTimeZone extends
            P2PAction<SetDeviceTimeZone.ActionInfo, Void> {

        public static final class ActionInfo extends DeviceIdAndPasswordInfo {
            public int timeZone;

            public ActionInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, int timeZone) {
                super(deviceIdAndPasswordInfo.getDeviceId(),
                        deviceIdAndPasswordInfo.getPassword());
                this.timeZone = timeZone;
            }

            public int getTimeZone() {
                return this.timeZone;
            }
        }

        public SetDeviceTimeZone(ActionInfo actionInfo,
                                 P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            P2PHandler.getInstance().setTimeZone(
                    actionInfo.getActionInfo().getDeviceId().getValue(),
                    actionInfo.getActionInfo().getPassword().getEncryptedPassword(),
                    actionInfo.getActionInfo().getTimeZone(),
                    0
            );
        }
    }

    public static final class SetInitPassword extends
            P2PAction<SetInitPassword.ActionInfo, Void> {

        public static final class ActionInfo extends DeviceIdInfo {
            public DevicePassword password;
            public String newPassword;

            public ActionInfo(DeviceId deviceId, DevicePassword password, String newPassword) {
                super(deviceId);
                this.password = password;
                this.newPassword = newPassword;
            }
            public String getNewPasswordText() {
                return this.newPassword;
            }
            public DevicePassword getPassword() {
                return this.password;
            }
        }

        public SetInitPassword(ActionInfo actionInfo, P2PAction.ActionCallback callback) {
            super(actionInfo, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] elements) {
            ActionInfo actionInfo = (ActionInfo) getIActionInfo().getActionInfo();
            synchronized (this) {
                P2PHandler.getInstance().setInitPassword(
                        actionInfo.getDeviceId().getValue(),
                        actionInfo.getPassword().getEncryptedPassword(),
                        actionInfo.getPassword().getEncryptedPassword(),
                        actionInfo.getPassword().getEncryptedPassword(),
                        getInstance().getLocalAreaIp(actionInfo.getNewPasswordText())
                );
            }
        }

    }

}
