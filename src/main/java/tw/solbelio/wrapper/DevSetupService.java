/*
 * Wraps device setup work as actions that are created, started and returned, so the caller holds
 * the running action while states and the final code go to the GWellActionCallback. AddDevice,
 * DeleteDevice, BindDeviceMaster and BindOnlineAlarm do their work in onLoginResult. There they
 * chain one or two HTTP or P2P requests and pass each request object to setTimer. In the chained
 * actions a step's result code 1 leads to the next step, and any other code ends the action with
 * that code. PairWifiViaApMode instead runs UDP AP-mode pairing, then loops on new threads, first
 * waiting for login and P2P connection, then checking the device password.
 */
package tw.solbelio.wrapper;

import android.content.Context;

import com.cydara.entity.DeviceBindMasterResult;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.entity.LoginResult;
import com.cydara.entity.OptionDeviceResult;

import tw.solbelio.wrapper.action.GroupActionWithoutTimeout;
import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceAccountAndIdAndPasswordAndNameInfo;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordAndNameInfo;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.solbelio.wrapper.action.data.DeviceIdInfo;
import tw.solbelio.wrapper.action.data.DevicePassword;
import tw.lanmeto.action.callback.SimpleStateAndCustomResponseCallback;
import tw.lanmeto.action.data.ActionStateCode;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.action.data.IActionState;
import tw.lanmeto.log.Debug;

/**
 * 處理裝置相關的service
 */
public class DevSetupService extends BaseDevService {
    /**
     * 裝置新增或設定相關的wrapper
     */

    public static DevSetupService instance4s;

    /**
     * Creates the shared instance lazily on first call; because release() clears the field, the
     * next call after a release builds a fresh service.
     */
    public static DevSetupService getInstance4() {
        if (instance4s == null) {
            instance4s = new DevSetupService();
        }
        return instance4s;
    }

    /**
     * Runs the base release first, then drops the cached instance so getInstance4 makes a new one.
     */
    @Override
    public void release() {
        super.release();
        instance4s = null;
    }

    /**
     * 偵測lan裝置
     */
    public WrapperUDPLib.ScanLanDevice scanLanDevice(WrapperUDPLib.ScanLanDevice.ActionInfo actionInfo, GWellActionCallback callback) {
        // No action of this class wraps the scan; the object returned by the UDP library is handed
        // back unchanged.
        return WrapperUDPLib.getInstance().startScanLanDevice(actionInfo, callback);
    }

    /**
     * 透過AP模式設定裝置wifi
     */
    public PairWifiViaApMode pairWifiViaAp(Context context, WrapperUDPLib.PairWifiViaApMode.ActionInfo actionInfo, GWellActionCallback callback) {
        // The Context is kept on the action and only used later, when onStartAction starts the UDP
        // pairing.
        PairWifiViaApMode pairWifiViaApMode = new PairWifiViaApMode(context, actionInfo, callback);
        pairWifiViaApMode.start();
        return pairWifiViaApMode;
    }

    /**
     * 直接刪除裝置
     */
    public DeleteDevice deleteDevice(DeviceIdInfo actionInfo, GWellActionCallback callback) {
        // The HTTP delete is sent from DeleteDevice.onLoginResult, so nothing goes out until the
        // login result arrives.
        DeleteDevice deleteDevice = new DeleteDevice(actionInfo, callback);
        deleteDevice.start();
        return deleteDevice;
    }

    /**
     * 新增裝置
     */
    public AddDevice addDevice(DeviceIdAndPasswordAndNameInfo actionInfo, GWellActionCallback callback) {
        // The add request is only built once onLoginResult receives a LoginResult, since the
        // request needs that account.
        AddDevice addDevice = new AddDevice(actionInfo, callback);
        addDevice.start();
        return addDevice;
    }

    // ========================================================================
    // action
    /**
     * 添加裝置
     */
    public static class AddDevice extends GWellGroupAction<DeviceIdAndPasswordAndNameInfo, AddDevice.ActionState, Void> {

        public AddDevice(DeviceIdAndPasswordAndNameInfo actionInfo, GWellActionCallback callback) {
            super(actionInfo, callback);
        }

        /**
         * 狀態
         */
        public static class ActionState extends ActionStateCode {
            /**
             * Only code 1 is used, set when the add request starts.
             */
            public ActionState(int stateCode) {
                super(stateCode);
            }
        }

        /**
         * Merges the requested id, password and name with the LoginResult into one request for
         * addDevice2. State 1 is set when the request starts, and the HTTP responseCode becomes
         * the action result unchanged, with no payload.
         */
        @Override
        public void onLoginResult(final LoginResult loginResult) {
            setTimer(WrapperHttpSend.getInstance().addDevice2(new DeviceAccountAndIdAndPasswordAndNameInfo(getIActionInfo().getActionInfo(), loginResult), new WrapperHttpSend.HttpAction.ActionCallback<DeviceAccountAndIdAndPasswordAndNameInfo, OptionDeviceResult>() {
                @Override
                public void onFailure(IActionInfo info, Throwable e) {
                    // A transport failure ends the action with the Throwable instead of a code.
                    AddDevice.this.setActionResult(e);
                }

                @Override
                public void onStart(IActionInfo info) {
                    super.onStart(info);
                    setActionState(new ActionState(1));
                }

                @Override
                public void onResponse(IActionInfo info, IActionResponse response, int responseCode) {
                    // Every responseCode, failures included, ends the action here; there is no
                    // step after state 1.
                    AddDevice.this.setActionResult(responseCode, null);
                }
            }));
        }
    }

    /**
     * 刪除設備
     */
    public static class DeleteDevice extends GWellGroupAction<DeviceIdInfo, DeleteDevice.ActionState, Void> {

        public DeleteDevice(DeviceIdInfo actionInfo, GWellActionCallback callback) {
            super(actionInfo, callback);
        }

        /**
         * 狀態
         */
        public static class ActionState extends ActionStateCode {
            /**
             * Only code 1 is used, set when the delete request starts.
             */
            public ActionState(int stateCode) {
                super(stateCode);
            }
        }

        /**
         * Unlike AddDevice, the LoginResult is not put into the request; the DeviceIdInfo goes to
         * deleteDevice2 as given. State 1 is set on start, and the result code is forwarded
         * unchanged.
         */
        @Override
        public void onLoginResult(LoginResult loginResult) {
            setTimer(WrapperHttpSend.getInstance().deleteDevice2(getIActionInfo().getActionInfo(), new WrapperHttpSend.HttpAction.ActionCallback<DeviceIdInfo, OptionDeviceResult>() {
                @Override
                public void onFailure(IActionInfo iaction, Throwable thr) {
                    setActionResult(thr);
                }

                @Override
                public void onStart(IActionInfo iaction) {
                    super.onStart(iaction);
                    setActionState(new ActionState(1));
                }

                @Override
                public void onResponse(IActionInfo iinfo, IActionResponse iresponse, int resultCode) {
                    setActionResult(resultCode, null);
                }
            }));
        }
    }

    /**
     * 先鎖定裝置主人，成功後再綁定裝置主人
     */
    public static class BindDeviceMaster extends GWellGroupAction<DeviceIdAndPasswordAndNameInfo, BindDeviceMaster.ActionState, Void> {

        /**
         * Two-step chain: lockDeviceBindMaster2 first (state 1), then bindDeviceMaster with the
         * account merged from loginResult, sent only when the lock answers 1. Any other lock code
         * ends the action with that code, so the bind is never sent.
         */
        @Override
        public void onLoginResult(final LoginResult loginResult) {
            setTimer(WrapperHttpSend.getInstance().lockDeviceBindMaster2(getIActionInfo().getActionInfo(), new WrapperHttpSend.HttpAction.ActionCallback<DeviceIdInfo, LockDeviceBindMasterResult>() {
                @Override
                public void onFailure(IActionInfo info, Throwable e) {
                    BindDeviceMaster.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo info, IActionResponse response, int resultCode) {
                    // A lock response can arrive after the action stopped; returning here keeps a
                    // stopped action from sending the bind request or setting a result.
                    if (!BindDeviceMaster.this.isRunning()) {
                        return;
                    }
                    if (resultCode != 1) {
                        BindDeviceMaster.this.setActionResult(resultCode, null);
                        return;
                    }
                    // State 2 marks the lock as done before the bind request is built; state 3
                    // follows from that request's onStart.
                    BindDeviceMaster.this.setActionState(new ActionState(2));
                    WrapperHttpSend.DeviceBindMaster deviceBindMaster = WrapperHttpSend.getInstance().bindDeviceMaster(new DeviceAccountAndIdAndPasswordAndNameInfo(BindDeviceMaster.this.getIActionInfo().getActionInfo(), loginResult), new WrapperHttpSend.HttpAction.ActionCallback<DeviceAccountAndIdAndPasswordAndNameInfo, DeviceBindMasterResult>() {
                        @Override
                        public void onFailure(IActionInfo iaction, Throwable thr) {
                            BindDeviceMaster.this.setActionResult(thr);
                        }

                        @Override
                        public void onResponse(IActionInfo iinfo, IActionResponse iresponse, int bindResultCode) {
                            BindDeviceMaster.this.setActionResult(bindResultCode, null);
                        }

                        @Override
                        public void onStart(IActionInfo iaction) {
                            super.onStart(iaction);
                            BindDeviceMaster.this.setActionState(new ActionState(3));
                        }
                    });
                    // The bind request is passed to setTimer as the lock request was, so setTimer
                    // is handed the request of the step now in flight.
                    BindDeviceMaster.this.setTimer(deviceBindMaster);
                }

                @Override
                public void onStart(IActionInfo info) {
                    super.onStart(info);
                    BindDeviceMaster.this.setActionState(new ActionState(1));
                }
            }));
        }

        /**
         * Being protected, this constructor is reachable only from subclasses or the same package.
         */
        protected BindDeviceMaster() {
            super(null, null);
        }

        /**
         * 狀態
         */
        public static class ActionState extends ActionStateCode {
            /**
             * Codes used: 1 lock request started, 2 lock answered 1, 3 bind request started.
             */
            public ActionState(int stateCode) {
                super(stateCode);
            }
        }
    }

    /**
     * 綁定讓APP開啟裝置告警(EXT1.設備id, 2. 密碼)
     */
    public BindOnlineAlarm bindOnlineAlarmDefault(BindOnlineAlarm.ActionInfoDefault actionInfo, GWellActionCallback callback) {
        // Default form carries alarm ids only; no enabled flag reaches SetBindAlarmId.
        BindOnlineAlarm bindOnlineAlarm = new BindOnlineAlarm(actionInfo, callback);
        bindOnlineAlarm.start();
        return bindOnlineAlarm;
    }

    /**
     * 綁定讓APP開啟裝置告警(EXT2.設別id, 2. 密碼)
     */
    public BindOnlineAlarm bindOnlineAlarmSpecific(BindOnlineAlarm.ActionInfoSpecific actionInfo, GWellActionCallback callback) {
        // Specific form also carries an alarmEnabled flag, passed through to
        // SetBindAlarmId.ActionInfoSpecific.
        BindOnlineAlarm bindOnlineAlarm = new BindOnlineAlarm(actionInfo, callback);
        bindOnlineAlarm.start();
        return bindOnlineAlarm;
    }

    /**綁定讓APP開啟裝置告警
     *
     */
    public static class BindOnlineAlarm extends GWellP2PAction<DeviceIdAndPasswordInfo, BindOnlineAlarm.ActionState, Void> {

        /**
         * The concrete info type chosen by these two constructors is checked with instanceof in
         * getBindAlarmId to pick which SetBindAlarmId info to build.
         */
        public BindOnlineAlarm(ActionInfoDefault actionInfo, GWellActionCallback callback) {
            super(actionInfo, callback);
        }

        public BindOnlineAlarm(ActionInfoSpecific actionInfo, GWellActionCallback callback) {
            super(actionInfo, callback);
        }

        /**
         * 狀態
         */
        public static class ActionState extends ActionStateCode {
            /**
             * Codes used: 1 read of bound alarm ids started, 2 write started.
             */
            public ActionState(int stateCode) {
                super(stateCode);
            }
        }

        /**
         * Starts with one retry allowed.
         */
        @Override
        public void onLoginResult(LoginResult loginResult) {
            getBindAlarmId(loginResult, 1);
        }

        /**
         * Reads the device's bound alarm ids over P2P (state 1), builds a SetBindAlarmId info from
         * that response and the requested ids, and writes it (state 2) unless the info reports it
         * unchanged. Code 4 from the read is retried while remainingRetryCount is above zero.
         * Starting at 1, a first 4 retries with 0, and a second 4 falls through and ends the
         * action with code 4.
         */
        public final void getBindAlarmId(final LoginResult loginResult, int remainingRetryCount) {
            setTimer(WrapperP2PHandler.getInstance().getBindAlarmId(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<DeviceIdAndPasswordInfo, WrapperP2PHandler.BindAlarmId.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo info, Throwable e) {
                    setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo info, IActionResponse response, int resultCode) {
                    if (!isRunning()) {
                        return;
                    }
                    // Only code 4 leads to a retry; once the count is 0 it drops to the check
                    // below and becomes the result.
                    if (resultCode == 4) {
                        if (remainingRetryCount > 0) {
                            Debug.logMessage("start retry startStep1GetBindAlarmId, remainingRetryCount = " + remainingRetryCount);
                            retryGetBindAlarmId(BindOnlineAlarm.this, loginResult, (remainingRetryCount - 1));
                            return;
                        }
                    }
                    if (resultCode != 1) {
                        setActionResult(resultCode, null);
                        return;
                    }
                    // A success code without a response leaves nothing to build the write from;
                    // invalidPrecondition is logged and the method returns without setting a
                    // result.
                    if (response == null) {
                        Debug.invalidPrecondition();
                        return;
                    }
                    WrapperP2PHandler.SetBindAlarmId.ActionInfo sbaia;
                    // The branch follows the constructor used: Default passes ids only, Specific
                    // also passes alarmEnabled. Both also receive the loginResult and the read
                    // response.
                    if (getIActionInfo().getActionInfo() instanceof ActionInfoDefault) {
                        sbaia = new WrapperP2PHandler.SetBindAlarmId.ActionInfoDefault(getIActionInfo().getActionInfo().getDeviceId(), getIActionInfo().getActionInfo().getPassword(), loginResult, ((ActionInfoDefault) getIActionInfo().getActionInfo()).getAlarmIds(), (WrapperP2PHandler.BindAlarmId.ActionResponse) response.getResponse());
                    } else if (getIActionInfo().getActionInfo() instanceof ActionInfoSpecific) {
                        sbaia = new WrapperP2PHandler.SetBindAlarmId.ActionInfoSpecific(getIActionInfo().getActionInfo().getDeviceId(), getIActionInfo().getActionInfo().getPassword(), loginResult, ((ActionInfoSpecific) getIActionInfo().getActionInfo()).getAlarmIds(), ((ActionInfoSpecific) getIActionInfo().getActionInfo()).getAlarmEnabled(), (WrapperP2PHandler.BindAlarmId.ActionResponse) response.getResponse());
                    } else {
                        Debug.invalidPrecondition();
                        return;
                    }
                    // When isUnchanged returns true, no write is sent and the action ends with
                    // code 1.
                    if (sbaia.isUnchanged()) {
                        setActionResult(1, null);
                        return;
                    }
                    // The write's result code becomes the action result, and its request object
                    // goes to setTimer after the read request.
                    WrapperP2PHandler.SetBindAlarmId setBindAlarmId = WrapperP2PHandler.getInstance().setBindAlarmId(sbaia, new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.SetBindAlarmId.ActionInfo, WrapperP2PHandler.BindAlarmId.ActionResponse>() {
                        @Override
                        public void onFailure(IActionInfo iaction, Throwable thr) {
                            setActionResult(thr);
                        }

                        @Override
                        public void onStart(IActionInfo iaction) {
                            super.onStart(iaction);
                            setActionState(new ActionState(2));
                        }

                        @Override
                        public void onResponse(IActionInfo iinfo, IActionResponse iresponse, int resultCode) {
                            setActionResult(resultCode, null);
                        }
                    });
                    setTimer(setBindAlarmId);
                }

                @Override
                public void onStart(IActionInfo iaction) {
                    super.onStart(iaction);
                    setActionState(new ActionState(1));
                }
            }));
        }

        /**
         * 重試拿告警ID
         */
        public static void retryGetBindAlarmId(BindOnlineAlarm bindOnlineAlarm, final LoginResult loginResult, int retryCount) {
            // Re-enters getBindAlarmId on the given action with the lowered count, so the retry
            // reuses the same LoginResult and info.
            bindOnlineAlarm.getBindAlarmId(loginResult, retryCount);
        }

        /**
         * 規格1
         */
        public static class ActionInfoDefault extends DeviceIdAndPasswordInfo {

            /**
             * The array reference is kept as passed; the constructor makes no copy.
             */
            public String[] alarmIds;

            public ActionInfoDefault(DeviceId did, DevicePassword pwd, String[] alarmIds) {
                super(did, pwd);
                this.alarmIds = alarmIds;
            }

            public String[] getAlarmIds() {
                return alarmIds;
            }
        }

        /**
         * 規格2
         */
        public static class ActionInfoSpecific extends DeviceIdAndPasswordInfo {

            /**
             * Only this form carries the flag, so only ActionInfoSpecific receives it in the write
             * step.
             */
            public boolean alarmEnabled;
            public String[] alarmIds;

            public ActionInfoSpecific(DeviceId did, DevicePassword pwd, String[] alarmIds, boolean alarmEnabled) {
                super(did, pwd);
                this.alarmIds = alarmIds;
                this.alarmEnabled = alarmEnabled;
            }

            public String[] getAlarmIds() {
                return alarmIds;
            }

            public boolean getAlarmEnabled() {
                return alarmEnabled;
            }
        }
    }

    /**透過AP模式設定裝置wifi的action，裡面有套用PWMA
     */
    public static class PairWifiViaApMode extends GroupActionWithoutTimeout<WrapperUDPLib.PairWifiViaApMode.ActionInfo, PairWifiViaApMode.ActionState, Void> {
        /**
         * 連線上下文
         */
        public Context context;

        /**
         * Keeps the Context for onStartAction. After pairing, progress runs through the wait and
         * bind loops below, which only stop on a set result, a stopped action, or a password-check
         * failure.
         */
        public PairWifiViaApMode(Context context, WrapperUDPLib.PairWifiViaApMode.ActionInfo actionInfo, GWellActionCallback callback) {
            super(actionInfo, callback);
            this.context = context;
        }

        /**等待連接
         *
         * @param pairWifiViaApMode
         */
        public static void scheduleWaitConnect(PairWifiViaApMode pairWifiViaApMode) {
            // Static wrappers let the anonymous callbacks restart a phase on the outer action;
            // each call starts a new thread.
            pairWifiViaApMode.startWaitConnect();
        }

        /**綁定
         *
         * @param pairWifiViaApMode
         */
        public static void scheduleBind(PairWifiViaApMode pairWifiViaApMode) {
            // Each call runs bindP2p on a new thread, including each retry after a password check
            // answers with a code other than 1.
            pairWifiViaApMode.startBind();
        }

        /**等待連接
         *
         */
        public final void startWaitConnect() { (new Thread(() -> waitConnectAndBind())).start(); }

        /**等待連接
         *
         */
        private void waitConnectAndBind() {
            // Polls the pairing info every 100 ms until isValid() returns true; an interrupt is
            // printed and polling goes on.
            while (true) {
                if (getIActionInfo().getActionInfo().isValid()) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException err) {
                    err.printStackTrace();
                }
            }
            try {
                // After the info turns valid, a fixed 5000 ms wait comes before the login check;
                // an action stopped by then exits without calling the service.
                Thread.sleep(5000);
            } catch (InterruptedException err) {
                err.printStackTrace();
            }
            if (!isRunning()) {
                return;
            }
            // A failure or any code other than 1 restarts this whole phase on a new thread: poll,
            // 5 s wait, check again. That spaces retries at least 5 s apart. Code 1 with a
            // response moves on to the bind phase.
            BaseDevService.getInstance().checkLoginAndConnectP2P(new BaseDevService.LoginAndConnectP2PService.ActoinCallback() {
                @Override
                public void onFailure(IActionInfo info, Throwable e) {
                    scheduleWaitConnect(PairWifiViaApMode.this);
                }

                @Override
                public void onResponse(IActionInfo info, IActionResponse response, int resultCode) {
                    if (!isRunning()) {
                        return;
                    }

                    if (resultCode != 1) {
                        scheduleWaitConnect(PairWifiViaApMode.this);
                        return;
                    }
                    if (response == null) {
                        Debug.invalidPrecondition();
                        return;
                    }

                    scheduleBind(PairWifiViaApMode.this);
                }
            });
        }

        /**
         * 綁定
         */
        public final void startBind() {
            (new Thread(() -> bindP2p())).start();
        }

        /**
         * 綁定
         */
        private void bindP2p() {
            // The 5000 ms wait runs before every password check, so repeated checks are at least 5
            // s apart.
            try {
                Thread.sleep(5000);
            } catch (InterruptedException err) {
                err.printStackTrace();
            }

            if (!isRunning()) {
                return;
            }

            // Checks the device password over P2P with the pairing info. Code 1 ends the action
            // with success, any other code starts another bindP2p thread, and a thrown failure
            // ends the action with the Throwable.
            setTimer(WrapperP2PHandler.getInstance().checkPassword(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<DeviceIdAndPasswordInfo, Void>() {
                @Override
                public void onFailure(IActionInfo info, Throwable e) {
                    PairWifiViaApMode.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo info, IActionResponse response, int resultCode) {
                    if (!isRunning()) {
                        return;
                    }

                    if (resultCode == 1) {
                        PairWifiViaApMode.this.setActionResult(1, null);
                    } else {
                        scheduleBind(PairWifiViaApMode.this);
                    }
                }
            }));
        }

        /**
         * Starts the UDP AP-mode pairing and mirrors its states 1 and 2 onto this action. A
         * pairing result of 1 sets state 3 and begins waiting for the connection, while any other
         * code ends the action with that code.
         */
        @Override
        public final void onStartAction(StackTraceElement[] stackTraceElements) {
            WrapperUDPLib.PairWifiViaApMode pwma = WrapperUDPLib.getInstance().startPairWifiViaApMode(context, getIActionInfo().getActionInfo(), new SimpleStateAndCustomResponseCallback<WrapperUDPLib.PairWifiViaApMode.ActionInfo, WrapperUDPLib.PairWifiViaApMode.ActionState, WrapperUDPLib.PairWifiViaApMode.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo info, Throwable e) {
                    PairWifiViaApMode.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo info, IActionResponse response, int resultCode) {
                    if (!isRunning()) {
                        return;
                    }
                    // An exception from setting state or starting the wait thread becomes the
                    // action's failure result.
                    try {
                        if (resultCode != 1) {
                            PairWifiViaApMode.this.setActionResult(resultCode, null);
                            return;
                        }
                        setActionState(new ActionState(3));
                        scheduleWaitConnect(PairWifiViaApMode.this);
                    } catch (Exception err) {
                        PairWifiViaApMode.this.setActionResult(err);
                    }
                }

                @Override
                public void onStateChange(IActionInfo info, IActionState iActionState) {
                    // Reads the code from the library's own ActionState type; the switch has no
                    // default, so codes other than 1 and 2 change nothing here.
                    int stateCode = ((WrapperUDPLib.PairWifiViaApMode.ActionState) iActionState.getState()).getStateCode();
                    switch (stateCode) {
                        case 1:
                            setActionState(new ActionState(1));
                            break;
                        case 2:
                            setActionState(new ActionState(2));
                            break;
                    }
                }
            });
            // When startPairWifiViaApMode returns null, the action ends at once with code 2 and
            // nothing is passed to setTimer.
            if (pwma == null) {
                setActionResult(2, null);
                return;
            }
            setTimer(pwma);
        }

        /**狀態
         *
         */
        public static class ActionState extends ActionStateCode {
            /**
             * Codes used: 1 and 2 mirror the UDP pairing states, and 3 means pairing answered 1
             * and the wait for connection began.
             */
            public ActionState(int stateCode) {
                super(stateCode);
            }
        }
    }
}
