/*
 * Holds process-wide login, P2P and push-bind state and runs the login-then-connect step that
 * device actions depend on. A started GWellGroupAction calls checkLoginAndConnectP2P. That call
 * answers at once if P2P is connected and a login is cached. Otherwise it queues the caller on the
 * static pendingCallbacks list, so only one LoginAndConnectP2PService runs. That service reuses a
 * cached successful login or logs in over HTTP, then connects P2P and fans its result out to every
 * queued caller. GWellP2PAction counts consecutive failures and clears the cached login after
 * three in a row.
 */
package tw.solbelio.wrapper;

import com.cydara.entity.HttpResult;
import com.cydara.entity.LoginResult;
import com.cydara.subscribers.SubscriberListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.solbelio.wrapper.action.GroupActionWithoutTimeout;
import tw.solbelio.wrapper.action.data.DeviceIdInfo;
import tw.lanmeto.action.ActionWithTimer;
import tw.lanmeto.action.callback.SimpleStateAndCustomResponseCallback;
import tw.lanmeto.action.data.ActionStateCode;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.action.data.IActionState;
import tw.lanmeto.log.Debug;

public class BaseDevService {

    public static final String TAG = GWellDoorBellLib.logTag;

    /**
     * Maps a device id string to its Integer count of consecutive failures; emptied on any reset
     * and on each successful P2P connect.
     */
    public Map deviceCounts = new HashMap<>();
    /**
     * Consecutive-failure count for P2P actions whose info carries no device id.
     */
    public int failCount;
    /**
     * True only after a bind reply with error code "0"; set false whenever a new bind is sent.
     */
    public boolean thirdPushBound;
    /**
     * Set while a bind request is outstanding so that a second call does not send another.
     */
    public boolean bindingInProgress = false;
    /**
     * Time of the last successful bind; a forced rebind within 300000 ms (five minutes) of it is
     * skipped.
     */
    public Date lastBindTime;
    /**
     * Static, so it outlives release(); holds callers waiting on the one running login and is
     * guarded by synchronizing on the list itself.
     */
    public static final List pendingCallbacks = new ArrayList();


    public static BaseDevService instance;

    /**
     * Created lazily; after release() the next call builds a fresh instance with empty counters
     * and push state unbound.
     */
    public static BaseDevService getInstance() {
        if (instance == null) {
            instance = new BaseDevService();
        }
        return instance;
    }

    /**
     * Static setters and getters on a given instance; each setter returns the value it stored.
     */
    public static boolean setThirdPushBoundOf(BaseDevService service, boolean thirdPushBound) {
        service.thirdPushBound = thirdPushBound;
        return thirdPushBound;
    }

    public static Date setLastBindTimeOf(BaseDevService service, Date lastBindTime) {
        service.lastBindTime = lastBindTime;
        return lastBindTime;
    }

    public static Map getDeviceCountsOf(BaseDevService service) {
        return service.deviceCounts;
    }

    public static int getFailCountOf(BaseDevService service) {
        return service.failCount;
    }

    public static int setFailCountOf(BaseDevService service, int failCount) {
        service.failCount = failCount;
        return failCount;
    }

    public Map getDeviceCounts() {
        return this.deviceCounts;
    }

    public boolean isThirdPushBound() {
        return this.thirdPushBound;
    }

    public boolean isP2PConnected() {
        return WrapperP2PHandler.getInstance().isConnected();
    }

    /**
     * Makes the next unforced bindThirdPush send a request again instead of returning false.
     */
    public void clearThirdPushBound() {
        this.thirdPushBound = false;
    }

    public void disconnectP2P() {
        WrapperP2PHandler.getInstance().disconnect();
    }

    /**
     * Drops only the singleton reference; pendingCallbacks and running actions are untouched, and
     * later getInstance calls see a new instance.
     */
    public void release() {
        Debug.logWithTagAndMessage(TAG, "releaseResource");
        instance = null;
    }

    /**
     * Base for device actions that need a login: starting one first ensures login and a P2P
     * connection, and onLoginResult runs only on success.
     */
    public abstract static class GWellGroupAction<ActionInfo, ActionState, Response> extends GroupActionWithoutTimeout<ActionInfo, ActionState, Response> {

        public GWellGroupAction(ActionInfo info, ActionCallback<ActionInfo, ActionState, Response> callback) {
            super(info, callback);
        }

        @Override
        public final void onStartAction(StackTraceElement[] empty) {
            BaseDevService.getInstance().checkLoginAndConnectP2P(new LoginAndConnectP2PService.ActoinCallback() {
                @Override
                public void onResponse(IActionInfo iActionInfo, IActionResponse iActionResponse, int actionResult) {
                    // A login answer that arrives once this action is no longer running is
                    // ignored.
                    if (!isRunning()) {
                        return;
                    }
                    // Result 1 is success; any other login result code becomes this action's
                    // result unchanged.
                    if (actionResult != 1) {
                        setActionResult(actionResult, null);
                        return;
                    }
                    // On success a response is required; without one the broken precondition is
                    // logged and no result is set here.
                    if (iActionResponse == null) {
                        Debug.invalidPrecondition();
                        return;
                    }

                    onLoginResult((LoginResult) iActionResponse.getResponse());
                }

                @Override
                public void onFailure(IActionInfo iActionInfo, Throwable throwable) {
                    setActionResult(throwable);
                }
            });
        }

        public abstract void onLoginResult(LoginResult loginResult);

        @Override
        public int getActionResultLogLevel(int result) {
            // A stopped action is logged at info level; every other result uses the base level.
            if (result == RESULT_ACTION_STOPTED) {
                return ACTION_LOG_LEVEL_INFO;
            } else {
                return super.getActionResultLogLevel(result);
            }
        }

        @Override
        public String convertActionResultStr(int result) {
            // Tries the P2P ack table, then the view-stream table, then the HTTP table; the first
            // non-null text wins, so a code found in several tables gets the P2P text.
            String errorMsg = WrapperP2PHandler.P2PAction.getAckErrorText(result);
            if (errorMsg != null) {
                return errorMsg;
            }

            errorMsg = WrapperP2PHandler.P2PViewStreamConnect.getAckErrorText(result);
            if (errorMsg != null) {
                return errorMsg;
            }

            errorMsg = WrapperHttpSend.HttpAction.getErrorMessage(result);
            if (errorMsg != null) {
                return errorMsg;
            }

            return super.convertActionResultStr(result);
        }

        @Override
        public String getActionName() {
            // Prefixes the device id when the info has one, e.g. "[abc] " before the base name, so
            // log lines show which device ran.
            if (getIActionInfo().getActionInfo() instanceof DeviceIdInfo) {
                return "[" + ((DeviceIdInfo) getIActionInfo().getActionInfo()).getDeviceId().getValue() + "] " + super.getActionName();
            } else {
                return super.getActionName();
            }
        }

        /**
         * Redeclares onResponse as abstract so that every subclass must handle the response.
         */
        public abstract static class ActionCallback<ActionInfo, ActionState, Response> extends SimpleStateAndCustomResponseCallback<ActionInfo, ActionState, Response> {
            @Override
            public abstract void onResponse(IActionInfo<ActionInfo> actionInfo, IActionResponse<Response> actionResponse, int actionResult);
        }

    }

    /**
     * Device action that also counts failures after each logged result, to drop a stale login.
     */
    public abstract static class GWellP2PAction<ActionInfo, ActionState, Response> extends GWellGroupAction<ActionInfo, ActionState, Response> {

        public GWellP2PAction(ActionInfo info, ActionCallback<ActionInfo, ActionState, Response> callback) {
            super(info, callback);
        }

        @Override
        public void onLogActionResult(int result, IActionResponse response, String actionName, String resultStr, StackTraceElement[] stackTrace) {
            // Runs after base logging; uses the per-device count when the info has a device id,
            // else the shared failCount.
            super.onLogActionResult(result, response, actionName, resultStr, stackTrace);
            Integer failCount;
            if (actionInfo instanceof DeviceIdInfo) {
                final String deviceId = ((DeviceIdInfo) actionInfo).getDeviceId().getValue();
                Integer count = (Integer) BaseDevService.getDeviceCountsOf(BaseDevService.getInstance()).get(deviceId);
                if (count == null) {
                    count = 0;
                }
                count = nextFailCount(count, result);
                BaseDevService.getDeviceCountsOf(BaseDevService.getInstance()).put(deviceId, count);
                failCount = count;
            } else {
                Integer count = BaseDevService.getFailCountOf(BaseDevService.getInstance());
                count = nextFailCount(count, result);
                BaseDevService.setFailCountOf(BaseDevService.getInstance(), count);
                failCount = count;
            }
            // A count of 0 means success, an uncounted code, or the third failure in a row. Any of
            // these resets every device's count and the shared count, e.g. a success on one device
            // also clears another device's count of 2.
            if (failCount <= 0) {
                BaseDevService.getDeviceCountsOf(BaseDevService.getInstance()).clear();
                BaseDevService.setFailCountOf(BaseDevService.getInstance(), 0);
            }
        }

        // Counts consecutive failures with result 4 or 9998; after more than two the cached login is cleared
        public final int nextFailCount(int failCount, int result) {
            // Trace: results 4, 4 give 1 then 2; a third 4 gives 3, which exceeds 2, so the login
            // is cleared and 0 is returned.
            if (result != 4 && result != 9998) {
                failCount = 0;
            } else {
                failCount += 1;
                if (failCount > 2) {
                    failCount = 0;
                    WrapperHttpSend.getInstance().clearLoginResult();
                }
            }
            return failCount;
        }

    }

    /**
     * Group action that yields a LoginResult: it reuses a cached successful login or logs in over
     * HTTP, then starts the P2P connect service, moving state to LOGGING_IN and then CONNECTING.
     */
    public static final class LoginAndConnectP2PService extends GroupActionWithoutTimeout<WrapperHttpSend.LoginActionInfo, LoginAndConnectP2PService.ActionState, LoginResult> {

        public abstract static class ActoinCallback extends SimpleStateAndCustomResponseCallback<WrapperHttpSend.LoginActionInfo, LoginAndConnectP2PService.ActionState, LoginResult> {
        }

        public static class ActionState extends ActionStateCode {

            /**
             * Single-bit state codes, 2 and 4.
             */
            public static int STATE_LOGGING_IN = (1 << 1);
            public static int STATE_CONNECTING = (1 << 2);

            public ActionState(int stateCode) {
                super(stateCode);
            }
        }

        public LoginAndConnectP2PService(WrapperHttpSend.LoginActionInfo actionInfo, ActoinCallback callback) {
            super(actionInfo, callback);
        }

        public static void connectP2POf(LoginAndConnectP2PService service, LoginResult loginResult, boolean autoLogin) {
            service.connectP2P(loginResult, autoLogin);
        }

        @Override
        public String convertActionResultStr(int result) {
            String errorMsg = WrapperHttpSend.HttpAction.getErrorMessage(result);
            if (errorMsg != null) {
                return errorMsg;
            }
            return super.convertActionResultStr(result);
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTrace) {
            // A cached result with error code "0" skips HTTP and reconnects with autoLogin true;
            // otherwise any live P2P connection is dropped before a fresh login.
            LoginResult lastLoginResult = WrapperHttpSend.getInstance().getLoginResult();
            if (lastLoginResult != null && lastLoginResult.getError_code().equals("0")) {
                connectP2P(lastLoginResult, true);
            } else {
                if (BaseDevService.getInstance().isP2PConnected()) {
                    WrapperP2PHandler.getInstance().disconnect();
                }
                loginOverHttp();
            }
        }

        public final void connectP2P(final LoginResult loginResult, boolean autoLogin) {
            if (loginResult == null) {
                // A missing login result is reported as result 2 with no response.
                setActionResult(2, null);
                return;
            }

            setActionState(new ActionState(ActionState.STATE_CONNECTING));
            WrapperP2PHandler.getInstance().startConnectService(loginResult, autoLogin, new WrapperP2PHandler.P2PAction.ActionCallback<LoginResult, Void>() {
                @Override
                public void onResponse(IActionInfo iActionInfo, IActionResponse iActionResponse, int actionResult) {
                    // The connect service's own code is not kept: every non-1 result becomes 2.
                    if (actionResult != 1) {
                        setActionResult(2, null);
                    } else {
                        // A successful connect resets all per-device failure counts before the
                        // login result is handed out.
                        BaseDevService.getInstance().getDeviceCounts().clear();
                        setActionResult(loginResult);
                    }
                }

                @Override
                public void onFailure(IActionInfo iActionInfo, Throwable throwable) {
                    setActionResult(throwable);
                }
            });
        }

        public final void loginOverHttp() {
            WrapperHttpSend.getInstance().postThirdLogin(new SubscriberListener<LoginResult>() {
                @Override
                public void onStart() {
                    setActionState(new ActionState(ActionState.STATE_LOGGING_IN));
                }

                @Override
                public void onNext(final LoginResult loginResult) {
                    // Code "10902015" is passed through as its own result and any other non-"0"
                    // code becomes 2, both with the LoginResult attached; "0" goes on to connect
                    // with autoLogin false.
                    if (loginResult.getError_code().equals("10902015")) {
                        setActionResult(10902015, () -> loginResult);
                    } else if (!loginResult.getError_code().equals("0")) {
                        setActionResult(2, () -> loginResult);
                    } else {
                        connectP2P(loginResult, false);
                    }
                }

                @Override
                public void onError(String errorMessage, Throwable throwable) {
                    setActionResult(throwable);
                }
            });
        }

        /**
         * Returns null when no login info is stored, so callers must check before start().
         */
        public static LoginAndConnectP2PService create(ActoinCallback callback) {
            WrapperHttpSend.LoginActionInfo loginActionInfo = WrapperHttpSend.getInstance().getLoginActionInfo();
            if (loginActionInfo == null) {
                return null;
            }
            return new LoginAndConnectP2PService(loginActionInfo, callback);
        }
    }

    public static List getPendingCallbacks() {
        return pendingCallbacks;
    }

    /**
     * With no login info the callback gets onFailure. Each call also tries an unforced push bind,
     * which returns at once after a successful bind.
     */
    public void checkLoginAndConnectP2P(final LoginAndConnectP2PService.ActoinCallback callback) {
        final WrapperHttpSend.LoginActionInfo loginActionInfo = WrapperHttpSend.getInstance().getLoginActionInfo();
        if (loginActionInfo == null) {
            callback.onFailure(null, new IllegalStateException("No login info available"));
            return;
        }
        bindThirdPush(false, null);
        // A connected P2P link plus any cached result answers synchronously with result 1 and a
        // stub info whose action is null; the cached result's error code is not checked here.
        final LoginResult lastResult = WrapperHttpSend.getInstance().getLoginResult();
        if (isP2PConnected() && lastResult != null) {
            callback.onResponse(new IActionInfo<WrapperHttpSend.LoginActionInfo>() {
                @Override
                public WrapperHttpSend.LoginActionInfo getActionInfo() {
                    return loginActionInfo;
                }

                @Override
                public ActionWithTimer getAction() {
                    return null;
                }

                @Override
                public String getActionName() {
                    return "startCheckLoginAndConnectP2PService";
                }
            }, () -> lastResult, 1);
        } else {
            loginAndConnectP2P(callback);
        }
    }

    // Only the first queued callback starts a login; later ones wait and are notified with it
    public void loginAndConnectP2P(LoginAndConnectP2PService.ActoinCallback callback) {
        // Adding and the size check share one lock, so only the caller that finds the list empty
        // starts the login; the others return after queuing.
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
            if (pendingCallbacks.size() > 1) {
                Debug.logMessage("Please wait while logging in, size = " + pendingCallbacks.size());
                return;
            }
        }

        // Each event of the one login action is forwarded to every queued callback while the list
        // lock is held, so other threads calling in wait until delivery ends.
        final ActionWithTimer loginAndConnectP2PService = LoginAndConnectP2PService.create(new LoginAndConnectP2PService.ActoinCallback() {
            @Override
            public void onResponse(IActionInfo actionInfo, IActionResponse actionResponse, int responseCode) {
                synchronized (pendingCallbacks) {
                    if (pendingCallbacks.size() > 1) {
                        Debug.logWithTagAndMessage(TAG, "More then one callback, size = " + pendingCallbacks.size());
                    } else if (pendingCallbacks.size() <= 0) {
                        Debug.invalidPrecondition();
                    }
                    for (Object callback : pendingCallbacks) {
                        if (callback != null) {
                            ((LoginAndConnectP2PService.ActoinCallback) callback).onResponse(actionInfo, actionResponse, responseCode);
                        }
                    }
                    // The list is emptied only after a final result, so the next call starts a new
                    // login; state changes and onFinished forward without emptying it.
                    pendingCallbacks.clear();
                }
            }

            @Override
            public void onFailure(IActionInfo info, Throwable throwable) {
                synchronized (pendingCallbacks) {
                    if (pendingCallbacks.size() > 1) {
                        Debug.logWithTagAndMessage(TAG, "More then one callback, size = " + pendingCallbacks.size());
                    } else if (pendingCallbacks.size() <= 0) {
                        Debug.invalidPrecondition();
                    }
                    for (Object callback : pendingCallbacks) {
                        if (callback != null) {
                            ((LoginAndConnectP2PService.ActoinCallback) callback).onFailure(info, throwable);
                        }
                    }
                    pendingCallbacks.clear();
                }
            }

            public void onStateChange(IActionInfo actionInfo, IActionState actionState) {
                super.onStateChange(actionInfo, actionState);
                synchronized (pendingCallbacks) {
                    if (pendingCallbacks.size() > 1) {
                        Debug.logWithTagAndMessage(TAG, "More then one callback, size = " + pendingCallbacks.size());
                    } else if (pendingCallbacks.size() <= 0) {
                        Debug.invalidPrecondition();
                    }
                    for (Object callback : pendingCallbacks) {
                        if (callback != null) {
                            ((LoginAndConnectP2PService.ActoinCallback) callback).onStateChange(actionInfo, actionState);
                        }
                    }
                }
            }

            public void onFinished(IActionInfo actionInfo) {
                super.onFinished(actionInfo);
                synchronized (pendingCallbacks) {
                    if (pendingCallbacks.size() > 1) {
                        Debug.logWithTagAndMessage(TAG, "More then one callback, size = " + pendingCallbacks.size());
                    } else if (pendingCallbacks.size() <= 0) {
                        Debug.invalidPrecondition();
                    }
                    for (Object callback : pendingCallbacks) {
                        if (callback != null) {
                            ((LoginAndConnectP2PService.ActoinCallback) callback).onFinished(actionInfo);
                        }
                    }
                }
            }
        });
        // Nothing starts when create finds no login info.
        if (loginAndConnectP2PService == null) {
            return;
        }
        loginAndConnectP2PService.start();
    }

    /**
     * Returns false when the bind is skipped, and true when a request is sent or one is already
     * running.
     */
    public boolean bindThirdPush(boolean force, final SubscriberListener subscriber) {
        // When already bound, only a forced call rebinds, and only if the last bind is at least
        // 300000 ms old: forced two minutes after a bind returns false, and after six minutes it
        // goes on. When unbound, the time check is skipped.
        if (this.thirdPushBound) {
            if (!force) {
                return false;
            }
            if (this.lastBindTime != null && new Date().getTime() - this.lastBindTime.getTime() < 300000) {
                return false;
            }
        }

        // Needs bind info with a push account or a push token.
        final WrapperHttpSend.BindThirdPushInfo info = WrapperHttpSend.getInstance().getBindThirdPushInfo();
        if (info == null) {
            Debug.invalidPrecondition();
            return false;
        } else if (info.getPushAccount() == null && info.getPushToken() == null) {
            Debug.logError("Invalid token");
            return false;
        }

        // Marked unbound before the request, so readers see unbound until a "0" reply arrives.
        this.thirdPushBound = false;
        // A bind already in flight is not repeated; its outcome still updates the flags.
        if (this.bindingInProgress) {
            return true;
        }

        this.bindingInProgress = true;
        WrapperHttpSend.getInstance().postBindThirdPush(new SubscriberListener<HttpResult>() {
            public void onStart() {
                Debug.logVerboseWithTagAndMessage(TAG, "startBindThirdPush");
                // Only the first ten characters of the account or token are logged.
                if (info.getPushAccount() != null) {
                    Debug.recordError("FCM token = " + info.getPushAccount().substring(0, 10) + "....");
                } else if (info.getPushToken() != null) {
                    Debug.recordError("Jpush token = " + info.getPushToken().substring(0, 10) + "....");
                } else {
                    Debug.invalidPrecondition();
                }
                if (subscriber != null) {
                    subscriber.onStart();
                }
            }

            public void onNext(HttpResult httpResult) {
                // Cleared on every reply and error so that the next call can send again.
                bindingInProgress = false;
                // Only error code "0" marks the push as bound and stamps lastBindTime; any reply
                // is then passed on to the caller's subscriber.
                if (httpResult.getError_code().equals("0")) {
                    Debug.logWithTagAndMessage(TAG, "startBindThirdPush, onNext =" + Debug.describe(httpResult));
                    thirdPushBound = true;
                    lastBindTime = new Date();
                } else {
                    Debug.logError("startBindThirdPush, onNext =" + Debug.toJson4(httpResult));
                }
                if (subscriber != null) {
                    subscriber.onNext(httpResult);
                }
            }

            public void onError(String errorMessage, Throwable throwable) {
                bindingInProgress = false;
                Debug.logError(throwable.toString());
                if (subscriber != null) {
                    subscriber.onError(errorMessage, throwable);
                }
            }
        });
        return true;
    }


}
