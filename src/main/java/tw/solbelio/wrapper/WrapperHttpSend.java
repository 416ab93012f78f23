/*
 * Wraps a shared HttpSend client for login, push binding, logout and device management against a
 * remote service. The singleton holds the last LoginResult and login time, while static fields
 * hold the login id and push settings that setLoginInfo fills. postThirdLogin and
 * postBindThirdPush return early when those are null, so setLoginInfo must run first.
 * postThirdLogin, postBindThirdPush and postExitApplication queue their calls on the Android main
 * thread; login stores its result and logout clears it. Add, bind-master, lock and delete run as
 * start-callback actions whose server reply goes through HttpAction.handleHttpResult, which turns
 * the error code into the action result.
 */
package tw.solbelio.wrapper;

import android.os.Handler;
import android.os.Looper;

import com.cydara.entity.DeviceBindMasterResult;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.entity.LoginResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.request.MasterDeviceSync;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PSpecial.HttpSend;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import tw.solbelio.entity.Contact;
import tw.solbelio.utils.Util;
import tw.solbelio.wrapper.action.data.DeviceAccountAndIdAndPasswordAndNameInfo;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.solbelio.wrapper.action.data.DeviceIdInfo;
import tw.lanmeto.action.ActionWithStartCallback;
import tw.lanmeto.action.callback.SimpleStartAndCustomResponseCallback;
import tw.lanmeto.log.Debug;

public final class WrapperHttpSend {

    /**
     * Shared log tag; HttpAction also returns it as its logging interceptor tag, so every log line
     * from this file carries the same tag.
     */
    public static final String tag = GWellDoorBellLib.logTag;

    public static String getTag() {
        return tag;
    }

    /**
     * Built lazily by getInstance and dropped by releaseResource. A fresh instance starts with no
     * loginResult, loginTime or loginResultCallback, but the static loginActionInfo and
     * bindThirdPushInfo carry over.
     */
    public static WrapperHttpSend instance = null;
    /**
     * Null means not logged in. It is set on login success, and cleared on login error, after
     * exitApplication succeeds, and when setLoginInfo switches to a different login id.
     */
    public LoginResult loginResult;
    /**
     * Static, so it outlives releaseResource; only clearLoginInfo and setLoginInfo change it.
     */
    public static LoginActionInfo loginActionInfo = null;
    public static BindThirdPushInfo bindThirdPushInfo = null;

    public interface ILoginResultCallback{
        void onLoginResult(LoginResult loginResult);
    }

    /**
     * Fired only when the first ThirdLogin reply is not the already-stored code; a result from the
     * single retry reaches the listener but not this callback.
     */
    public ILoginResultCallback loginResultCallback;

    public void setLoginResultCallback(ILoginResultCallback loginResultCallback) {
        this.loginResultCallback = loginResultCallback;
    }

    /**
     * Set just before each ThirdLogin request, the retry included, so it holds the time of the
     * latest attempt rather than of a successful login.
     */
    public Date loginTime;

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public Date getLoginTime() {
        return this.loginTime;
    }

    /**
     * Creates the instance on first use or after releaseResource has set it to null.
     */
    public static WrapperHttpSend getInstance() {
        if (instance == null) {
            instance = new WrapperHttpSend();
        }
        return instance;
    }

    /**
     * Only logs when push info is missing and still returns null, so callers must check, as
     * startBindThirdPush does.
     */
    public BindThirdPushInfo getBindThirdPushInfo() {
        if (bindThirdPushInfo == null) {
            Debug.logError("WrapperHttpSend not yet init.");
        }
        return bindThirdPushInfo;
    }

    /**
     * Same null contract as getBindThirdPushInfo; startThirdLogin returns without a request when
     * this is null.
     */
    public LoginActionInfo getLoginActionInfo() {
        if (loginActionInfo == null) {
            Debug.logError("WrapperHttpSend not yet init.");
        }
        return loginActionInfo;
    }

    public LoginResult getLoginResult() {
        if (loginResult == null) {
            Debug.logMessage("Not yet Login GWell Service.");
        }
        return loginResult;
    }

    /**
     * Push info is always replaced. Login info is rebuilt only when none exists or the id differs,
     * and only then is loginResult dropped. Example: setLoginInfo("a", p) then setLoginInfo("a",
     * q) keeps the current loginResult; setLoginInfo("b", q) clears it, so a new login is needed.
     */
    public void setLoginInfo(String loginId, BindThirdPushInfo bindThirdPushInfo) {
        this.bindThirdPushInfo = bindThirdPushInfo;
        if (this.loginActionInfo == null || this.loginActionInfo.getLoginId().equals(loginId) == false) {
            this.loginActionInfo = new LoginActionInfo(loginId);
            this.loginResult = null;
        }
    }

    public boolean hasLoginActionInfo() {
        return loginActionInfo != null;
    }

    /**
     * Only a successful reply (onNext) clears the stored LoginResult, and it does so before the
     * caller's listener runs; on error the login state is kept.
     */
    private void callExitApplication(SubscriberListener<Object> listener) {
        HttpSend.getInstance().exit_application(new SubscriberListener<Object>() {

            @Override
            public void onStart() {
                if (listener != null) listener.onStart();
            }

            @Override
            public void onError(String error_code, Throwable error) {
                if (listener != null) listener.onError(error_code, error);
            }

            @Override
            public void onNext(Object result) {
                getInstance().assignLoginResult(null);
                if (listener != null) listener.onNext(result);
            }
        });
    }

    /**
     * Fire and forget: no listener, so the caller learns nothing of the outcome.
     */
    public void exitApplication() {
        postExitApplication(null);
    }

    public void postExitApplication(SubscriberListener<Object> listener) {
        // A new main-looper Handler posts the call, so it runs later on the main thread even when
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callExitApplication(listener));
    }

    /**
     * Clears only the static login id and push info; loginResult stays until clearLoginResult or a
     * failed or exited login.
     */
    public void clearLoginInfo() {
        bindThirdPushInfo = null;
        loginActionInfo = null;
    }

    /**
     * Drops only the singleton reference; the static login id and push info are untouched, and any
     * pending callbacks still refer to the old instance.
     */
    public void releaseResource() {
        Debug.logWithTagAndMessage(getTag(), "releaseResource");
        instance = null;
    }
    public void clearLoginResult() {
        this.loginResult = null;
    }

    /**
     * Returns the value just stored, so a caller can assign and use it in one expression.
     */
    private LoginResult assignLoginResult(LoginResult loginResult) {
        return this.loginResult = loginResult;
    }

    /**
     * Reads the static push info and silently skips the request when setLoginInfo has not supplied
     * it. The listener is passed straight through, and loginResult is not touched by binding.
     */
    private void startBindThirdPush(SubscriberListener listener) {
        BindThirdPushInfo bindThirdPushInfo = getBindThirdPushInfo();
        if (bindThirdPushInfo == null) return;

        Debug.logWithTagAndMessage(getTag(), "startBindThirdPush");

        // enabled is sent as "1" or "0" and pushType as its decimal string, e.g. true with type 5
        // becomes "1" and "5"; the other positional arguments are null.
        HttpSend.getInstance().bindThirdPush(
                bindThirdPushInfo.isEnabled() ? "1" : "0",
                null,
                null,
                null,
                String.valueOf(bindThirdPushInfo.getPushType()),
                null,
                null,
                bindThirdPushInfo.getPushToken(),
                bindThirdPushInfo.getPushAccount(),
                listener
        );
    }

    /**
     * Checked exceptions from ThirdLogin are only logged, so in that case the listener gets no
     * callback at all.
     */
    private void startThirdLogin(final SubscriberListener<LoginResult> listener) {
        try {
            final LoginActionInfo info = getLoginActionInfo();
            if (info == null) return;

            // Records the attempt time before the request is sent, not when the reply arrives.
            getInstance().setLoginTime(new Date());

            HttpSend.getInstance().ThirdLogin(
                    "3",
                    info.getLoginId(),
                    "",
                    "",
                    "0",
                    "2",
                    "",
                    new LogSubscriberListener<>("startThirdLogin", new SubscriberListener<LoginResult>() {
                        @Override
                        public void onStart() {
                            if (listener != null) listener.onStart();
                        }

                        @Override
                        public void onError(String error_code, Throwable error) {
                            // A failed login clears the stored result, so getLoginResult reports
                            // not logged in.
                            getInstance().assignLoginResult(null);
                            if (listener != null) listener.onError(error_code, error);
                        }

                        @Override
                        public void onNext(LoginResult result) {
                            //The thirdid had already been stored
                            if (result.getError_code().equals(HttpAction.RESULT_loginThirdIdHasAlreadyBeenStored)/*error code = 10902002*/) {
                                try {
                                    // if 10902002 is returned, log in again once
                                    getInstance().setLoginTime(new Date());
                                    // Exactly one retry with the same arguments; the nested
                                    // listener does not check the code again, so a second
                                    // already-stored reply is stored and forwarded rather than
                                    // looping.
                                    HttpSend.getInstance().ThirdLogin(
                                            "3",
                                            info.getLoginId(),
                                            "",
                                            "",
                                            "0",
                                            "2",
                                            "",
                                            new LogSubscriberListener<>("startThirdLogin", new SubscriberListener<LoginResult>() {

                                                // Left empty so the caller's listener sees onStart
                                                // only once, from the first request.
                                                @Override
                                                public void onStart() {
                                                }

                                                @Override
                                                public void onError(String error_code, Throwable error) {
                                                    getInstance().assignLoginResult(null);
                                                    if (listener != null) listener.onError(error_code, error);
                                                }

                                                @Override
                                                public void onNext(LoginResult result) {
                                                    // The retry's result is stored and passed on, but
                                                    // loginResultCallback is not invoked on this path.
                                                    getInstance().assignLoginResult(result);
                                                    if (listener != null) listener.onNext(result);
                                                }

                                            })
                                    );

                                } catch (UnsupportedEncodingException e) {
                                    // If the retry cannot be sent, the exception is only logged,
                                    // and the caller's listener never gets onNext or onError for
                                    // this login.
                                    Debug.logError(e.toString());
                                } catch (NoSuchAlgorithmException e) {
                                    Debug.logError(e.toString());
                                }
                            } else {
                                getInstance().assignLoginResult(result);
                                if (listener != null) listener.onNext(result);

                                // WrapperHttpSend.this is the instance that started the login,
                                // which can differ from getInstance() if releaseResource ran in
                                // between.
                                if(null != WrapperHttpSend.this.loginResultCallback) {
                                    WrapperHttpSend.this.loginResultCallback.onLoginResult(result);
                                }
                            }
                        }
                    })
            );

        } catch (UnsupportedEncodingException e) {
            Debug.logError(e.toString());

        } catch (NoSuchAlgorithmException e) {
            Debug.logError(e.toString());

        }
    }

    /**
     * loginResult must be non-null, since its user id becomes nickName. The second string goes
     * into both contactPassword and userPassword, and contactName is that last argument with a
     * leading dash, e.g. "Door" gives "-Door". Type is fixed at 271, and the timestamp is whole
     * seconds: 1234567 ms gives "1234".
     */
    public static Contact createContact(LoginResult loginResult, DeviceId deviceId, String UserName, String MessageCode) {
        Contact contact = new Contact();
        contact.contactId = deviceId.getValue();
        contact.contactPassword = UserName;
        contact.contactName = "-" + MessageCode;
        contact.userPassword = UserName;

        String contactId = loginResult.getUserID();
        contact.setType(271);
        contact.nickName = contactId;

        contact.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000L));
        return contact;
    }

    /**
     * Http Action
     */

    public static abstract class HttpAction<ActionInfo, Response> extends ActionWithStartCallback<ActionInfo, Response> {

        /**
         * The same callback object serves as both the start callback and the response callback of
         * the base action.
         */
        public HttpAction(ActionInfo actionInfo, SimpleStartAndCustomResponseCallback<ActionInfo, Response> startAndCustomResponseCallback) {
            super(actionInfo, startAndCustomResponseCallback, startAndCustomResponseCallback);
        }

        /**
         * Marker subclass so callers can name the callback type through HttpAction.ActionCallback.
         */
        public static abstract class ActionCallback<ActionInfo, Response> extends SimpleStartAndCustomResponseCallback<ActionInfo, Response> {
        }

        @Override
        public long getMsTimeout() {
            // Every action in this file returns 0 here; what 0 means is up to
            // ActionWithStartCallback.
            return 0;
        }

        @Override
        public void onStartToSetActionStart() {
        }

        @Override
        public String getLoggingInterceptorTag() {
            return WrapperHttpSend.getTag();
        }

        @Override
        public String convertActionResultStr(int actionResult) {
            // Known server codes get fixed text, e.g. 10905004 gives "device already locked"; any
            // other code falls back to the base class conversion.
            String errorMessage = getErrorMessage(actionResult);
            if (errorMessage != null) return errorMessage;
            else return super.convertActionResultStr(actionResult);
        }

        /**
         * Server codes are compared as strings against HttpResult.getError_code().
         */
        public static final String RESULT_ok /* = 0*/ = "0";
        public static final String RESULT_invalidDeviceIdOrInvalidSessionNeedReLogin = "10902012";
        public static final String RESULT_loginFailedPleaseTryAgainLater = "10902015";
        public static final String RESULT_loginThirdIdHasAlreadyBeenStored = "10902002";
        public static final String RESULT_alreadyLocked /* = 10905004*/ = "10905004";
        public static final String RESULT_deviceAlreadyBindMaster /* = 10905001*/ = "10905001";

        /**
         * null becomes result 2 with no payload, and code "0" becomes result 1 with the reply as
         * payload. Any other code is logged and then parsed into the action result itself, e.g.
         * "10905001" becomes 10905001, which convertActionResultStr turns into "device already
         * bind master".
         */
        public void handleHttpResult(HttpResult httpResult) {
            if (httpResult == null) {
                setActionResult(2 /*fail*/, null);

            } else if (httpResult.getError_code().equals(RESULT_ok)) {
                // The payload is handed over as a supplier and cast without a check, so Response
                // must be the runtime type of the reply the subclass receives.
                setActionResult(1 /*success*/, () -> (Response) getSuccessResult(httpResult));

            } else {
                switch (httpResult.getError_code()) {
                    case RESULT_invalidDeviceIdOrInvalidSessionNeedReLogin:
                        Debug.logError(getActionName() + " Fail, invalid device id (or invalid session need re-login?), error = " + httpResult.getError());
                        break;

                    case RESULT_loginFailedPleaseTryAgainLater:
                        Debug.logError(getActionName() + " Fail, login failed, please try again later, error = " + httpResult.getError());
                        break;

                    case RESULT_deviceAlreadyBindMaster:
                        Debug.logError(getActionName() + " Fail, device already bind master, error = " + httpResult.getError());
                        break;

                    case RESULT_alreadyLocked:
                        Debug.logError(getActionName() + " Fail, device already locked, error = " + httpResult.getError());
                        break;

                    default:
                        Debug.logError(getActionName() + " Fail, error code = " + httpResult.getError_code() + ", error = " + httpResult.getError());
                        break;
                }
                int resultCode;
                try {
                    resultCode = Integer.parseInt(httpResult.getError_code());
                } catch (Exception e) {
                    resultCode = 2 /*fail*/;
                }
                setActionResult(resultCode, () -> (Response) getErrorResult(httpResult));
            }
        }

        /**
         * Identity: the failed reply itself is the payload, so callers can read its code and
         * message.
         */
        public static Object getErrorResult(HttpResult httpResult) {
            return httpResult;
        }

        /**
         * Identity: the successful reply itself is the payload that handleHttpResult casts to
         * Response.
         */
        public static Object getSuccessResult(HttpResult httpResult) {
            return httpResult;
        }

        /**
         * Covers the same four codes as the RESULT_ constants except "0" and the already-stored
         * login code; null tells convertActionResultStr to fall back.
         */
        public static String getErrorMessage(int errorCode) {
            switch (errorCode) {
                case 10902012:
                    return "invalid device id"; // invalid device id (or invalid session need re-login?)

                case 10905001:
                    return "device already bind master";

                case 10905004:
                    return "device already locked";

                case 10902015:
                    return "login failed, please try again later";

                default:
                    return null;
            }
        }
    }

    /**
     * Logs each callback under the class tag with its own label, then forwards it to the delegate
     * when one is set. The type parameter named HttpResult is only a type variable, not the
     * HttpResult entity, and onNext takes Object.
     */
    public static class LogSubscriberListener<HttpResult> implements SubscriberListener<HttpResult> {

        public String tag;
        public SubscriberListener delegate;

        public LogSubscriberListener(String tag, SubscriberListener delegate) {
            this.tag = tag;
            this.delegate = delegate;
        }

        @Override
        public void onStart() {
            // onStart is logged at verbose level, while errors and results use the normal log
            // call.
            Debug.logVerboseWithTagAndMessage(getTag(), tag);
            if (delegate != null) delegate.onStart();
        }

        @Override
        public void onError(String error_code, Throwable error) {
            Debug.logWithTagAndMessage(getTag(), tag + ", " + error.getMessage());
            if (delegate != null) delegate.onError(error_code, error);
        }

        @Override
        public void onNext(Object result) {
            Debug.logWithTagAndMessage(getTag(), tag + ", " + result.toString());
            if (delegate != null) delegate.onNext(result);
        }
    }

    /**
     * Add Device
     */

    public static class AddDevice extends HttpAction<DeviceAccountAndIdAndPasswordAndNameInfo, OptionDeviceResult> {

        public AddDevice(DeviceAccountAndIdAndPasswordAndNameInfo deviceAccountAndIdAndPasswordInfo, ActionCallback<DeviceAccountAndIdAndPasswordAndNameInfo, OptionDeviceResult> startAndCustomResponseCallback) {
            super(deviceAccountAndIdAndPasswordInfo, startAndCustomResponseCallback);
        }

        /**
         * Static helper so the anonymous HttpSend listener can mark this action started when the
         * request begins.
         */
        public static void markActionStart(AddDevice dispose) {
            dispose.setActionStart();
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTraceAncestors) {

            // The action info must carry a non-null LoginResult; its user id feeds both
            // createContact and buildDeviceSync.
            LoginResult loginResult = getIActionInfo().getActionInfo().getLoginResult();
            Contact addDeviceContact = createContact(loginResult,
                    getIActionInfo().getActionInfo().getDeviceId(),
                    getIActionInfo().getActionInfo().getPassword().plainPassword,
                    getIActionInfo().getActionInfo().getDeviceName());

            DeviceSync deviceSync = Util.buildDeviceSync(addDeviceContact, loginResult.getUserID());

            // Transport errors end the action with the throwable; server replies go through
            // handleHttpResult, so a non-zero code still ends as a failure.
            HttpSend.getInstance().addDevice(deviceSync, new SubscriberListener<OptionDeviceResult>() {
                @Override
                public void onStart() {
                    markActionStart(AddDevice.this);
                }

                @Override
                public void onError(String error_code, Throwable error) {
                    setActionResult(error);
                }

                @Override
                public void onNext(OptionDeviceResult result) {
                    handleHttpResult(result);
                }
            });
        }
    }

    /**
     * Bind Device Master
     */

    public static class DeviceBindMaster extends HttpAction<DeviceAccountAndIdAndPasswordAndNameInfo, DeviceBindMasterResult> {

        public DeviceBindMaster(DeviceAccountAndIdAndPasswordAndNameInfo deviceAccountAndIdAndPasswordAndNameInfo, ActionCallback<DeviceAccountAndIdAndPasswordAndNameInfo, DeviceBindMasterResult> startAndCustomResponseCallback) {
            super(deviceAccountAndIdAndPasswordAndNameInfo, startAndCustomResponseCallback);
        }

        public static void markActionStart(DeviceBindMaster dispose) {
            dispose.setActionStart();
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTraceAncestors) {
            // Builds the same Contact and DeviceSync as AddDevice, then wraps them with the
            // encrypted value and the contact's control and view passwords.
            LoginResult loginResult = getIActionInfo().getActionInfo().getLoginResult();
            Contact contact = createContact(loginResult,
                    getIActionInfo().getActionInfo().getDeviceId(),
                    getIActionInfo().getActionInfo().getPassword().plainPassword,
                    getIActionInfo().getActionInfo().getDeviceName());
            DeviceSync deviceSync = Util.buildDeviceSync(contact, loginResult.getUserID());

            // HTTPEncrypt takes the user id, the contact id (the device id) and 128; its output is
            // only passed into MasterDeviceSync.
            String encodeByDeviceId = P2PHandler.getInstance().HTTPEncrypt(loginResult.getUserID(), contact.getContactId(), 128);
            MasterDeviceSync masterDeviceSync = new MasterDeviceSync(
                    encodeByDeviceId,
                    deviceSync,
                    contact.getControlPassword(),
                    contact.getViewPassword());
            // Without a DeviceSync the request is never sent, and the action gets no result from
            // this method.
            if (masterDeviceSync.getDeviceSync() == null) {
                Debug.invalidPrecondition();
                return;
            }
            // The 0 argument is passed to deviceBindMaster as is; replies are handled like the
            // other actions.
            HttpSend.getInstance().deviceBindMaster(masterDeviceSync, 0, new SubscriberListener<DeviceBindMasterResult>() {

                @Override
                public void onStart() {
                    markActionStart(DeviceBindMaster.this);
                }

                @Override
                public void onError(String error_code, Throwable error) {
                    setActionResult(error);
                }

                @Override
                public void onNext(DeviceBindMasterResult result) {
                    handleHttpResult(result);
                }

            });
        }
    }

    /**
     * Lock Device Bind Master
     */

    public static class LockDeviceBindMaster extends HttpAction<DeviceIdInfo, LockDeviceBindMasterResult> {

        public LockDeviceBindMaster(DeviceIdInfo deviceIdInfo, ActionCallback<DeviceIdInfo, LockDeviceBindMasterResult> startAndCustomResponseCallback) {
            super(deviceIdInfo, startAndCustomResponseCallback);
        }

        public static void markActionStart(LockDeviceBindMaster dispose) {
            dispose.setActionStart();
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTraceAncestors) {
            // Needs only the device id value; no LoginResult is read for locking.
            HttpSend.getInstance().lockDeviceBindMaster(getIActionInfo().getActionInfo().getDeviceId().getValue(), new SubscriberListener<LockDeviceBindMasterResult>() {

                @Override
                public void onStart() {
                    markActionStart(LockDeviceBindMaster.this);
                }

                @Override
                public void onError(String error_code, Throwable error) {
                    setActionResult(error);
                }

                @Override
                public void onNext(LockDeviceBindMasterResult result) {
                    handleHttpResult(result);
                }
            });
        }
    }

    /**
     * Holds the id that ThirdLogin sends and that setLoginInfo compares to decide whether the
     * stored login still applies.
     */
    public static class LoginActionInfo {

        public String loginId;

        public LoginActionInfo(String loginId) {
            this.loginId = loginId;
        }

        public String getLoginId() {
            return loginId;
        }

    }

    public static class DeleteDevice extends HttpAction<DeviceIdInfo, OptionDeviceResult> {

        public DeleteDevice(DeviceIdInfo deleteDeviceParameter, ActionCallback<DeviceIdInfo, OptionDeviceResult> startAndCustomResponseCallback) {
            super(deleteDeviceParameter, startAndCustomResponseCallback);
        }

        public static void markActionStart(DeleteDevice dispose) {
            dispose.setActionStart();
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTraceAncestors) {

            // Seconds since the epoch as a decimal string, e.g. 1234567 ms gives "1234".
            long timeStamp = new Date().getTime() / 1000;
            String currentTimeString = "" + timeStamp;
            HttpSend.getInstance().deleteDevice(getIActionInfo().getActionInfo().getDeviceId().getValue(), currentTimeString, new SubscriberListener<OptionDeviceResult>() {

                @Override
                public void onStart() {
                    markActionStart(DeleteDevice.this);
                }

                @Override
                public void onError(String error_code, Throwable error) {
                    setActionResult(error);
                }

                @Override
                public void onNext(OptionDeviceResult result) {
                    handleHttpResult(result);
                }
            });
        }
    }

    /**
     * Push settings read by startBindThirdPush; fields are public and mutable after setLoginInfo
     * stores the object.
     */
    public static class BindThirdPushInfo {

        public boolean enabled;

        public int pushType;

        public String pushToken;

        public String pushAccount;

        public BindThirdPushInfo(boolean enabled, int pushType, String pushToken, String pushAccount) {
            this.enabled = enabled;
            this.pushType = pushType;
            this.pushToken = pushToken;
            this.pushAccount = pushAccount;
        }

        public int getPushType() {
            return pushType;
        }

        public String getPushAccount() {
            return pushAccount;
        }

        public String getPushToken() {
            return pushToken;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Also calls BaseDevService.clearThirdPushBound, which setPushToken does not do.
         */
        public void setPushAccount(String pushAccount) {
            this.pushAccount = pushAccount;
            BaseDevService.getInstance().clearThirdPushBound();
        }

        public void setPushToken(String pushToken) {
            this.pushToken = pushToken;
        }
    }

    /**
     * Queues startThirdLogin on the main thread; it does nothing if setLoginInfo has not run.
     */
    public void postThirdLogin(final SubscriberListener<LoginResult> listener) {

        new Handler(Looper.getMainLooper()).post(() -> startThirdLogin(listener));
    }

    /**
     * Queues startBindThirdPush on the main thread; it does nothing when no push info is stored.
     */
    public void postBindThirdPush(final SubscriberListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> startBindThirdPush(listener));
    }

    /**
     * Each factory builds the action, starts it at once, and returns it so the caller can keep a
     * handle.
     */
    public AddDevice addDevice2(DeviceAccountAndIdAndPasswordAndNameInfo deviceAccountAndIdAndPasswordAndNameInfo, HttpAction.ActionCallback<DeviceAccountAndIdAndPasswordAndNameInfo, OptionDeviceResult> addDeviceActionCallback) {
        AddDevice addDevice = new AddDevice(deviceAccountAndIdAndPasswordAndNameInfo, addDeviceActionCallback);
        addDevice.start();
        return addDevice;
    }

    public DeviceBindMaster bindDeviceMaster(DeviceAccountAndIdAndPasswordAndNameInfo deviceAccountAndIdAndPasswordAndNameInfo, HttpAction.ActionCallback<DeviceAccountAndIdAndPasswordAndNameInfo, DeviceBindMasterResult> deviceBindMasterCallback) {
        DeviceBindMaster deviceBindMaster = new DeviceBindMaster(deviceAccountAndIdAndPasswordAndNameInfo, deviceBindMasterCallback);
        deviceBindMaster.start();
        return deviceBindMaster;
    }

    public LockDeviceBindMaster lockDeviceBindMaster2(DeviceIdInfo lockDeviceIdInfo, LockDeviceBindMaster.ActionCallback<DeviceIdInfo, LockDeviceBindMasterResult> lockDeviceIdInfoCallback) {
        LockDeviceBindMaster lockDeviceBindMaster = new LockDeviceBindMaster(lockDeviceIdInfo, lockDeviceIdInfoCallback);
        lockDeviceBindMaster.start();
        return lockDeviceBindMaster;
    }

    public DeleteDevice deleteDevice2(DeviceIdInfo deleteDeviceIdInfo, DeleteDevice.ActionCallback<DeviceIdInfo, OptionDeviceResult> deleteDeviceCallback) {
        DeleteDevice deleteDevice = new DeleteDevice(deleteDeviceIdInfo, deleteDeviceCallback);
        deleteDevice.start();
        return deleteDevice;
    }
}
