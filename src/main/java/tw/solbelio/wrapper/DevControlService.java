/*
 * Exposes device control operations as asynchronous actions that run through the WrapperP2PHandler
 * singleton. The operations cover calls, playback, Wi-Fi, passwords, time, motion detection and
 * alarm images. Each action factory builds one nested action from request info and a callback,
 * starts it, and returns it so the caller keeps a handle. Every concrete nested action waits for
 * its onLoginResult hook, sends a handler request, registers that request with setTimer, and turns
 * the handler's reply or failure into setActionResult. SetMotion chains two requests instead of
 * one, and a lazily created static instance is shared until release clears it.
 */
package tw.solbelio.wrapper;

import com.cydara.entity.LoginResult;

import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

/**
 * Keeps no per-request fields of its own: all request state lives in the action objects the
 * factories create and return.
 */
public class DevControlService extends BaseDevService {

    /**
     * Shared instance, created by the first getInstance2 call and set back to null by release. It
     * is public and static, so any code can also read or overwrite it directly.
     */
    public static DevControlService instance2;

    public DevControlService() {
    }

    /**
     * Returns the shared instance and builds one only when the field is null. After release, the
     * next call therefore returns a fresh service rather than the released one.
     */
    public static DevControlService getInstance2() {
        if (instance2 == null) {
            instance2 = new DevControlService();
        }
        return instance2;
    }

    /**
     * The channel is not used here. It is stored on the Call action and read only once login
     * reports back, when it goes into the handler request together with the login result.
     */
    public DevControlService.Call call(DeviceIdAndPasswordInfo info, int channel, GWellActionCallback callback) {
        DevControlService.Call call = new DevControlService.Call(info, channel, callback);
        call.start();
        return call;
    }

    /**
     * As with every factory below, start is called before the action is returned. The returned
     * reference is for tracking or holding the action, not for starting it.
     */
    public DevControlService.CheckPassword checkPassword(DeviceIdAndPasswordInfo info, GWellActionCallback callback) {
        DevControlService.CheckPassword action = new DevControlService.CheckPassword(info, callback);
        action.start();
        return action;
    }

    public DevControlService.DeviceExtUnlock deviceExtUnlock(DeviceIdAndPasswordInfo info, GWellActionCallback callback) {
        DevControlService.DeviceExtUnlock action = new DevControlService.DeviceExtUnlock(info, callback);
        action.start();
        return action;
    }

    /**
     * This factory and those for record files, friend status, playback, device password, time
     * zone, init password, motion and Wi-Fi take the handler's own ActionInfo types rather than
     * DeviceIdAndPasswordInfo. Callers must build those request objects themselves.
     */
    public DevControlService.GetAlarmImage getAlarmImage(WrapperP2PHandler.GetAlarmImage.ActionInfo info, GWellActionCallback callback) {
        DevControlService.GetAlarmImage action = new DevControlService.GetAlarmImage(info, callback);
        action.start();
        return action;
    }

    public DevControlService.GetDeviceTime getDeviceTime(DeviceIdAndPasswordInfo info, GWellActionCallback callback) {
        DevControlService.GetDeviceTime action = new DevControlService.GetDeviceTime(info, callback);
        action.start();
        return action;
    }

    public DevControlService.GetDeviceVersion getDeviceVersion(DeviceIdAndPasswordInfo info, GWellActionCallback callback) {
        DevControlService.GetDeviceVersion action = new DevControlService.GetDeviceVersion(info, callback);
        action.start();
        return action;
    }

    public DevControlService.GetFriendStatus getFriendStatus(WrapperP2PHandler.GetFriendStatus.ActionInfo info, GWellActionCallback callback) {
        DevControlService.GetFriendStatus action = new DevControlService.GetFriendStatus(info, callback);
        action.start();
        return action;
    }

    public DevControlService.GetRecordFiles getRecordFiles(WrapperP2PHandler.GetRecordFiles.ActionInfo info, GWellActionCallback callback) {
        DevControlService.GetRecordFiles action = new DevControlService.GetRecordFiles(info, callback);
        action.start();
        return action;
    }

    public DevControlService.GetWifiList getWifiList(DeviceIdAndPasswordInfo info, GWellActionCallback callback) {
        DevControlService.GetWifiList action = new DevControlService.GetWifiList(info, callback);
        action.start();
        return action;
    }

    public DevControlService.PlaybackConnect playbackConnect(WrapperP2PHandler.PlaybackConnect.ActionInfo info, GWellActionCallback callback) {
        DevControlService.PlaybackConnect action = new DevControlService.PlaybackConnect(info, callback);
        action.start();
        return action;
    }

    public DevControlService.SetDevicePassword setDevicePassword(WrapperP2PHandler.SetDevicePassword.ActionInfo info, GWellActionCallback callback) {
        DevControlService.SetDevicePassword action = new DevControlService.SetDevicePassword(info, callback);
        action.start();
        return action;
    }

    public DevControlService.SetDeviceTimeZone setDeviceTimeZone(WrapperP2PHandler.SetDeviceTimeZone.ActionInfo info, GWellActionCallback callback) {
        DevControlService.SetDeviceTimeZone action = new DevControlService.SetDeviceTimeZone(info, callback);
        action.start();
        return action;
    }

    public DevControlService.SetInitPassword setInitPassword(WrapperP2PHandler.SetInitPassword.ActionInfo info, GWellActionCallback callback) {
        DevControlService.SetInitPassword action = new DevControlService.SetInitPassword(info, callback);
        action.start();
        return action;
    }

    /**
     * The sensitivity is not part of the SetMotion request info. It is kept on the action and sent
     * in a second request only after the first one returns a result of 1. A warning-level log line
     * marks the start.
     */
    public DevControlService.SetMotion setMotion(WrapperP2PHandler.SetMotion.ActionInfo info, int sensitivity, GWellActionCallback callback) {
        Debug.w("技威相關__開始設定移動偵測__ControlService");
        DevControlService.SetMotion action = new DevControlService.SetMotion(info, sensitivity, callback);
        action.start();
        return action;
    }

    public DevControlService.SetWifi setWifi(WrapperP2PHandler.SetWifi.ActionInfo info, GWellActionCallback callback) {
        DevControlService.SetWifi action = new DevControlService.SetWifi(info, callback);
        action.start();
        return action;
    }

    /**
     * The base release runs first. Clearing the static field afterwards means that a later
     * getInstance2 call never hands back this released service.
     */
    @Override
    public void release() {
        super.release();
        instance2 = null;
    }

    /**
     * Abstract base for the two stream-connecting actions, Call and PlaybackConnect. It adds no
     * behaviour and only forwards info and callback to the base action. Subclass constructors hand
     * it a GWellActionCallback, so that type has to be assignable to
     * GWellGroupAction.ActionCallback for this to compile.
     */
    public static abstract class GWellP2PViewStreamConnect<ActionInfo, ActionState, Response> extends BaseDevService.GWellP2PAction<ActionInfo, ActionState, Response> {
        public GWellP2PViewStreamConnect(ActionInfo range, GWellGroupAction.ActionCallback callback) {
            super(range, callback);
        }

    }

    /**
     * Live stream call on one channel. Its request info is a plain device id and password pair,
     * which is widened with the channel and the login result when the handler request is built.
     */
    public static class Call extends DevControlService.GWellP2PViewStreamConnect<DeviceIdAndPasswordInfo, Void, WrapperP2PHandler.P2PViewStreamConnect.ActionResponse> {
        /**
         * Channel chosen by the caller. The field is public and not final, and it is read only in
         * onLoginResult, so a change made before login reports back changes which channel is
         * requested.
         */
        public int channel;

        public Call(DeviceIdAndPasswordInfo devInfo, int channel, GWellActionCallback callback) {
            super(devInfo, callback);
            this.channel = channel;
        }

        /**
         * Every action in this class follows the same shape: once login reports back, it builds
         * the handler request and hands it to setTimer. A handler failure becomes
         * setActionResult(e), and a response becomes setActionResult(sdkResult, aResponse).
         */
        @Override
        public void onLoginResult(LoginResult result) {
            // Unlike the other actions in this class, this one passes the LoginResult on to the
            // handler, wrapped with the device info and channel in a new Call.ActionInfo. The
            // reply callback is typed for the stream-connect response shared with PlaybackConnect.
            setTimer(WrapperP2PHandler.getInstance().startCall(new WrapperP2PHandler.Call.ActionInfo(getIActionInfo().getActionInfo(), result, channel), new WrapperP2PHandler.P2PViewStreamConnect.ActionCallback<WrapperP2PHandler.Call.ActionInfo, WrapperP2PHandler.P2PViewStreamConnect.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    // The qualified Call.this is needed because a plain this here is the anonymous
                    // callback, not the action; every callback below uses the same form.
                    Call.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    Call.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Sends an external unlock request for a device. The action's response type is Void, but the
     * reply object from the handler is still passed on with the result code.
     */
    public static class DeviceExtUnlock extends BaseDevService.GWellP2PAction<DeviceIdAndPasswordInfo, Void, Void> {
        public DeviceExtUnlock(DeviceIdAndPasswordInfo info, BaseDevService.GWellGroupAction.ActionCallback callback) {
            super(info, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().deviceExtUnlock(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<DeviceIdAndPasswordInfo, Void>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    DeviceExtUnlock.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    DeviceExtUnlock.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Reads the device's Wi-Fi list with only the id and password pair. The reply is typed as
     * WifiList.ActionResponse.
     */
    public static class GetWifiList extends BaseDevService.GWellP2PAction<DeviceIdAndPasswordInfo, Void, WrapperP2PHandler.WifiList.ActionResponse> {
        public GetWifiList(DeviceIdAndPasswordInfo info, BaseDevService.GWellGroupAction.ActionCallback callback) {
            super(info, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().getWifiList(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<DeviceIdAndPasswordInfo, WrapperP2PHandler.WifiList.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    GetWifiList.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    GetWifiList.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Applies a Wi-Fi setting from the handler's SetWifi request info. Its reply uses the same
     * WifiList.ActionResponse type as GetWifiList, so both actions deliver the same response
     * shape.
     */
    public static class SetWifi extends BaseDevService.GWellP2PAction<WrapperP2PHandler.SetWifi.ActionInfo, Void, WrapperP2PHandler.WifiList.ActionResponse> {

        public SetWifi(WrapperP2PHandler.SetWifi.ActionInfo info, BaseDevService.GWellGroupAction.ActionCallback callback) {
            super(info, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().setWifi(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.SetWifi.ActionInfo, WrapperP2PHandler.WifiList.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    SetWifi.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    SetWifi.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Lists recorded files, using the handler's GetRecordFiles request info and response types.
     */
    public static class GetRecordFiles extends BaseDevService.GWellP2PAction<WrapperP2PHandler.GetRecordFiles.ActionInfo, Void, WrapperP2PHandler.GetRecordFiles.ActionResponse> {
        public GetRecordFiles(WrapperP2PHandler.GetRecordFiles.ActionInfo info, GWellActionCallback callback) {
            super(info, callback);
        }

        /**
         * A result of 4 maps to log level 2 instead of the base level. Every other result, for
         * example 3, keeps the base mapping. GetAlarmImage has the same override.
         */
        @Override
        public int getActionResultLogLevel(int result) {
            return result == 4 ? 2 : super.getActionResultLogLevel(result);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().getRecordFiles(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.GetRecordFiles.ActionInfo, WrapperP2PHandler.GetRecordFiles.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    GetRecordFiles.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    GetRecordFiles.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Sets motion detection and then its sensitivity as two handler requests in a row on one
     * action. The caller receives a single final result, which comes from whichever step ends the
     * chain.
     */
    public static class SetMotion extends BaseDevService.GWellP2PAction<WrapperP2PHandler.SetMotion.ActionInfo, Void, Void> {
        /**
         * Value passed unchanged into the SetMotionSens request. It is read when the first reply
         * arrives, not when the action is built, so it can still be changed until then.
         */
        public int sensitivity;

        public SetMotion(WrapperP2PHandler.SetMotion.ActionInfo info, int sensitivity, GWellActionCallback callback) {
            super(info, callback);
            this.sensitivity = sensitivity;
        }

        @Override
        public void onLoginResult(LoginResult result) {
            // The first request carries only the SetMotion info. The sensitivity is held back
            // until this request's reply shows a result of 1.
            setTimer(WrapperP2PHandler.getInstance().setMotion(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.SetMotion.ActionInfo, Void>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    SetMotion.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    // Only a result of 1 leads on to the second request. Any other value, for
                    // example 0, is reported at once with the first reply, and no sensitivity
                    // request is sent. The second request reuses the device id and password read
                    // back from this action's info, which is cast to SetMotion.ActionInfo.
                    if (sdkResult != 1) {
                        SetMotion.this.setActionResult(sdkResult, aResponse);
                    } else {
                        // Motion setting applied; follow up by setting the motion sensitivity.
                        WrapperP2PHandler.SetMotionSens motionSens = WrapperP2PHandler.getInstance().setMotionSens(new WrapperP2PHandler.SetMotionSens.ActionInfo(((WrapperP2PHandler.SetMotion.ActionInfo) SetMotion.this.getIActionInfo().getActionInfo()).getDeviceId(), ((WrapperP2PHandler.SetMotion.ActionInfo) SetMotion.this.getIActionInfo().getActionInfo()).getPassword(), sensitivity), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.SetMotionSens.ActionInfo, Void>() {
                            @Override
                            public void onFailure(IActionInfo response, Throwable e) {
                                // A failure of the sensitivity request ends the action in the same
                                // way as a failure of the first request, so the caller cannot tell
                                // from this path which step failed.
                                SetMotion.this.setActionResult(e);
                            }

                            @Override
                            public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                                // The result reported here is the second reply's code and
                                // response. After a first result of 1, the caller therefore sees
                                // the sensitivity outcome and not the code of the first step.
                                SetMotion.this.setActionResult(sdkResult, aResponse);
                            }
                        });
                        // The sensitivity request goes through setTimer just like the
                        // first request. It is not sent straight to the handler.
                        SetMotion.this.setTimer(motionSens);
                    }

                }
            }));
        }
    }

    /**
     * Requests friend status with the handler's GetFriendStatus info. The explicit this.setTimer
     * is the same call that the other actions make without the qualifier.
     */
    public static class GetFriendStatus extends BaseDevService.GWellP2PAction<WrapperP2PHandler.GetFriendStatus.ActionInfo, Void, WrapperP2PHandler.GetFriendStatus.ActionResponse> {
        public GetFriendStatus(WrapperP2PHandler.GetFriendStatus.ActionInfo range, BaseDevService.GWellGroupAction.ActionCallback callback) {
            super(range, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            this.setTimer(WrapperP2PHandler.getInstance().getFriendStatus(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.GetFriendStatus.ActionInfo, WrapperP2PHandler.GetFriendStatus.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    GetFriendStatus.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    GetFriendStatus.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Checks a device password using only the id and password pair. The response type is Void,
     * though the reply object is still forwarded.
     */
    public static class CheckPassword extends BaseDevService.GWellP2PAction<DeviceIdAndPasswordInfo, Void, Void> {
        public CheckPassword(DeviceIdAndPasswordInfo devInfo, GWellActionCallback callback) {
            super(devInfo, callback);
        }

        /**
         * A result of 9999 is logged at info level rather than at the base level. Every other result
         * keeps the base mapping.
         */
        @Override
        public int getActionResultLogLevel(int result) {
            return result == 9999 ? ACTION_LOG_LEVEL_INFO : super.getActionResultLogLevel(result);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            // The reply code is passed through unchanged, so a 9999 result reaches the callback as
            // it is. Only its log level differs from the base behaviour.
            setTimer(WrapperP2PHandler.getInstance().checkPassword(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<DeviceIdAndPasswordInfo, Void>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    CheckPassword.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    CheckPassword.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Changes the device password using the handler's SetDevicePassword request info.
     */
    public static class SetDevicePassword extends BaseDevService.GWellP2PAction<WrapperP2PHandler.SetDevicePassword.ActionInfo, Void, Void> {
        public SetDevicePassword(WrapperP2PHandler.SetDevicePassword.ActionInfo info, GWellActionCallback callback) {
            super(info, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().setDevicePassword(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.SetDevicePassword.ActionInfo, Void>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    SetDevicePassword.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    // Only the result code is kept. Null is passed in place of the reply, so the
                    // callback gets no response object even when the handler supplied one.
                    // SetInitPassword and SetBindAlarmId do the same.
                    SetDevicePassword.this.setActionResult(sdkResult, null);
                }
            }));
        }
    }

    /**
     * Sets an initial device password using the handler's SetInitPassword request info.
     */
    public static class SetInitPassword extends BaseDevService.GWellP2PAction<WrapperP2PHandler.SetInitPassword.ActionInfo, Void, Void> {
        public SetInitPassword(WrapperP2PHandler.SetInitPassword.ActionInfo info, GWellActionCallback callback) {
            super(info, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().setInitPassword(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.SetInitPassword.ActionInfo, Void>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    SetInitPassword.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    // As in SetDevicePassword, the reply object is replaced by null and only
                    // sdkResult reaches setActionResult.
                    SetInitPassword.this.setActionResult(sdkResult, null);
                }
            }));
        }
    }

    /**
     * Connects to recorded playback. It shares the stream-connect base and response type with
     * Call, but it sends only its own request info and does not pass the login result on.
     */
    public static class PlaybackConnect extends DevControlService.GWellP2PViewStreamConnect<WrapperP2PHandler.PlaybackConnect.ActionInfo, Void, WrapperP2PHandler.P2PViewStreamConnect.ActionResponse> {
        public PlaybackConnect(WrapperP2PHandler.PlaybackConnect.ActionInfo info, GWellActionCallback callback) {
            super(info, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().startPlayback(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PViewStreamConnect.ActionCallback<WrapperP2PHandler.PlaybackConnect.ActionInfo, WrapperP2PHandler.P2PViewStreamConnect.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    PlaybackConnect.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    PlaybackConnect.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Reads the device time with only the id and password pair, and returns it in
     * GetDeviceTime.ActionResponse.
     */
    public static class GetDeviceTime extends BaseDevService.GWellP2PAction<DeviceIdAndPasswordInfo, Void, WrapperP2PHandler.GetDeviceTime.ActionResponse> {
        public GetDeviceTime(DeviceIdAndPasswordInfo info, BaseDevService.GWellGroupAction.ActionCallback callback) {
            super(info, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().getDeviceTime(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<DeviceIdAndPasswordInfo, WrapperP2PHandler.GetDeviceTime.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    GetDeviceTime.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    GetDeviceTime.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Sets the device time from the handler's SetDeviceTime info. The action can be created only
     * through the protected constructor below.
     */
    public static class SetDeviceTime extends BaseDevService.GWellP2PAction<WrapperP2PHandler.SetDeviceTime.ActionInfo, Void, Void> {
        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().setDeviceTime(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.SetDeviceTime.ActionInfo, Void>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    SetDeviceTime.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    SetDeviceTime.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }

        /**
         * Because the constructor is protected, only subclasses and classes in this package can
         * create the action. Both the request info and the callback reach the base constructor as
         * null.
         */
        protected SetDeviceTime() {
            super(null, null);
        }
    }

    /**
     * Sends a getBindAlarmId request with the id and password pair. Its reply type,
     * BindAlarmId.ActionResponse, is shared with SetBindAlarmId.
     */
    public static class GetBindAlarmId extends BaseDevService.GWellP2PAction<DeviceIdAndPasswordInfo, Void, WrapperP2PHandler.BindAlarmId.ActionResponse> {
        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().getBindAlarmId(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<DeviceIdAndPasswordInfo, WrapperP2PHandler.BindAlarmId.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    GetBindAlarmId.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    GetBindAlarmId.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }

        /**
         * As with SetDeviceTime, this protected constructor passes null for both the request info
         * and the callback.
         */
        protected GetBindAlarmId() {
            super(null, null);
        }
    }

    /**
     * Sends a setBindAlarmId request from the handler's SetBindAlarmId info. It declares the
     * BindAlarmId response type, but it forwards no reply object.
     */
    public static class SetBindAlarmId extends BaseDevService.GWellP2PAction<WrapperP2PHandler.SetBindAlarmId.ActionInfo, Void, WrapperP2PHandler.BindAlarmId.ActionResponse> {
        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().setBindAlarmId(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.SetBindAlarmId.ActionInfo, WrapperP2PHandler.BindAlarmId.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    SetBindAlarmId.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    // The reply is dropped in favour of null, so this action reports only the
                    // result code despite its declared response type.
                    SetBindAlarmId.this.setActionResult(sdkResult, null);
                }
            }));
        }

        /**
         * This protected constructor passes null info and a null callback to the base, the same as
         * in the other two actions built this way.
         */
        protected SetBindAlarmId() {
            super(null, null);
        }
    }

    /**
     * Fetches an alarm image using the handler's GetAlarmImage request info and response types.
     */
    public static class GetAlarmImage extends BaseDevService.GWellP2PAction<WrapperP2PHandler.GetAlarmImage.ActionInfo, Void, WrapperP2PHandler.GetAlarmImage.ActionResponse> {
        public GetAlarmImage(WrapperP2PHandler.GetAlarmImage.ActionInfo devInfo, GWellActionCallback callback) {
            super(devInfo, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().getAlarmImage(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.GetAlarmImage.ActionInfo, WrapperP2PHandler.GetAlarmImage.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    GetAlarmImage.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    GetAlarmImage.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }

        /**
         * Same mapping as GetRecordFiles: result 4 is logged at level 2, and any other result
         * defers to the base.
         */
        @Override
        public int getActionResultLogLevel(int result) {
            return result == 4 ? 2 : super.getActionResultLogLevel(result);
        }
    }

    /**
     * Sets the device time zone. Although the response type is Void, the reply object is still
     * passed on, unlike SetDevicePassword and SetInitPassword.
     */
    public static class SetDeviceTimeZone extends BaseDevService.GWellP2PAction<WrapperP2PHandler.SetDeviceTimeZone.ActionInfo, Void, Void> {
        public SetDeviceTimeZone(WrapperP2PHandler.SetDeviceTimeZone.ActionInfo info, BaseDevService.GWellGroupAction.ActionCallback callback) {
            super(info, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().setDeviceTimeZone(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<WrapperP2PHandler.SetDeviceTimeZone.ActionInfo, Void>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    SetDeviceTimeZone.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    SetDeviceTimeZone.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }
    }

    /**
     * Reads device version data into GetDeviceVersion.ActionResponse, using only the id and
     * password pair as the request.
     */
    public static class GetDeviceVersion extends BaseDevService.GWellP2PAction<DeviceIdAndPasswordInfo, Void, WrapperP2PHandler.GetDeviceVersion.ActionResponse> {
        public GetDeviceVersion(DeviceIdAndPasswordInfo info, BaseDevService.GWellGroupAction.ActionCallback callback) {
            super(info, callback);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            setTimer(WrapperP2PHandler.getInstance().getDeviceVersion(getIActionInfo().getActionInfo(), new WrapperP2PHandler.P2PAction.ActionCallback<DeviceIdAndPasswordInfo, WrapperP2PHandler.GetDeviceVersion.ActionResponse>() {
                @Override
                public void onFailure(IActionInfo response, Throwable e) {
                    GetDeviceVersion.this.setActionResult(e);
                }

                @Override
                public void onResponse(IActionInfo response, IActionResponse aResponse, int sdkResult) {
                    GetDeviceVersion.this.setActionResult(sdkResult, aResponse);
                }
            }));
        }


    }
}
