/*
 * Keeps the static state for push-notification registration and device subscription, and turns
 * each request into an asynchronous Retrofit call whose result is written back into persisted and
 * per-device EnableState bits. initTpnsNotification must run first. It makes sure the FCM and
 * JPush UUIDs exist, builds the TpnsRestCmd client for the chosen push type and, for FCM, fetches
 * the token and passes it to PKNotificationSubscriber. Before each call, the registration and
 * subscription methods mark the target state and set the running bit. In the callback they clear
 * that bit, set the met bit when the response check passes and call an optional handler. The token
 * listeners, both clients, the cached tokens and the last registration status are shared statics
 * that wipeData resets.
 */
package tw.selvitro.model.http;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.thingclips.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.notify.PKNotificationSubscriber;
import tw.selvitro.model.notify.TpnsRestCmd;
import tw.selvitro.model.utils.EnableState;
import tw.calrinor.TuyaLib;
import tw.lanmeto.log.Debug;

public class TpnsRestCmdModel {
    public static final int REGISTER_TOKEN_TYPE_FCM = 1;
    public static final int REGISTER_TOKEN_TYPE_JPUSH = 2;
    public static int mRegisterTokenType;

    /**
     * Event carried through a token registration call. It holds the token that was sent and, once
     * a response arrives without a transport error, the full request URL.
     */
    public static final class RegistrationTokenCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        @NonNull
        private String mToken;
        @NonNull
        private String mFullApiURL;

        public RegistrationTokenCallbackEvent(@NonNull String token) {
            super("RegistrationToken");

            mToken = token;
        }

        @NonNull
        public String getToken() {
            return mToken;
        }

        public void setApiURL(String fullApiURL) {
            mFullApiURL = fullApiURL;
        }

        public String getFullApiURL() {
            return mFullApiURL;
        }
    }

    public interface IRegistrationTokenCallbackHandleInUIThread {  // 將handle的method放在UI thread裡
        void onFinished(@NonNull RegistrationTokenCallbackEvent event);
    }

    /**
     * Event for a subscribe-map call. It keeps both device lists so the callback can update
     * exactly the devices that were changed before the request went out.
     */
    public static final class SetSubscribeMapCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        @NonNull
        private List<BasicDevice> subsDeviceList;
        @NonNull
        private List<BasicDevice> unsubsDeviceList;

        public SetSubscribeMapCallbackEvent(@NonNull List<BasicDevice> subsDeviceList, @NonNull List<BasicDevice> unsubsDeviceList) {
            super("SetSubscribeMap");

            this.subsDeviceList = subsDeviceList;
            this.unsubsDeviceList = unsubsDeviceList;
        }

        /**
         * Builds two comma-joined UUID strings, each with a trailing separator. Subscribed [A, B]
         * and none unsubscribed gives "subsUidsStr = A, B, , unsubsUidsStr = ". An empty list
         * gives an empty string.
         */
        @Override
        public String exportDetailEventInfoForLog() {
            StringBuilder subsUidsStr = new StringBuilder();
            StringBuilder unsubsUidsStr = new StringBuilder();

            for (BasicDevice subsDevice : subsDeviceList) {
                subsUidsStr.append(subsDevice.getUuid());
                subsUidsStr.append(", ");
            }
            for (BasicDevice unsubsDevice : unsubsDeviceList) {
                unsubsUidsStr.append(unsubsDevice.getUuid());
                unsubsUidsStr.append(", ");
            }

            return super.exportDetailEventInfoForLog() + ", subsUidsStr = " + subsUidsStr + ", unsubsUidsStr = " + unsubsUidsStr;
        }

        @NonNull
        public List<BasicDevice> getSubsDeviceList() {
            return subsDeviceList;
        }

        @NonNull
        public List<BasicDevice> getUnsubsDeviceList() {
            return unsubsDeviceList;
        }
    }

    public interface ISetSubscribeMapCallbackHandleInUIThread {  // 將handle的method放在UI thread裡
        void onFinished(@NonNull SetSubscribeMapCallbackEvent event);
    }

    /**
     * Shared base for the per-device subscribe and unsubscribe events. Each subclass only fixes
     * the command name passed up with the device UUID.
     */
    public static abstract class ChangeNotifySubscriptionCallbackEvent extends BackendRestCmdModel.TutkDeviceCallbackEvent<Void> {
        public ChangeNotifySubscriptionCallbackEvent(@NonNull String commandName, @NonNull String uid) {
            super(commandName, uid);
        }
    }

    public static final class SubscribeNotifyCallbackEvent extends ChangeNotifySubscriptionCallbackEvent {
        public SubscribeNotifyCallbackEvent(@NonNull String uid) {
            super("SubscribeNotify", uid);
        }
    }

    public interface ISubscribeNotifyCallbackHandleInUIThread {  // 將handle的method放在UI thread裡
        void onFinished(@NonNull SubscribeNotifyCallbackEvent event);
    }

    public static final class UnsubscribeNotifyCallbackEvent extends ChangeNotifySubscriptionCallbackEvent {
        public UnsubscribeNotifyCallbackEvent(@NonNull String uid) {
            super("UnsubscribeNotify", uid);
        }
    }

    public interface IUnsubscribeNotifyCallbackHandleInUIThread {  // 將handle的method放在UI thread裡
        void onFinished(@NonNull UnsubscribeNotifyCallbackEvent event);
    }

    public interface ITokenChangeListener {
        void onFcmTokenChanged(String token);
        void onJPushTokenChanged(String token);
    }

    /**
     * Listeners are called in insertion order on each FCM token fetch and each JPush registration.
     * Adding the same listener twice makes it fire twice, and remove drops only one entry.
     */
    @NonNull
    private static List<ITokenChangeListener> tokenChangeListenerList = new ArrayList<>();
    /**
     * Client for the FCM path, created once by initTpnsNotification when pushType is 1. The
     * subscribe methods prefer it over the JPush client whenever it is non-null.
     */
    private static TpnsRestCmd mTpnsRestCmd;
    /**
     * Client for the JPush path, created by initTpnsNotification when pushType is 2. It is used
     * for subscriptions only while mTpnsRestCmd is null.
     */
    private static TpnsRestCmd mTpnsJpushRestCmd;
    @Nullable
    private static String jpushToken;

    @Nullable
    private static String fcmToken;

    /**
     * Clearing both clients makes every registration and subscription call return false until
     * initTpnsNotification builds a client again. The listener list is emptied too, so callers
     * must register their listeners again.
     */
    public static void wipeData() {
        mTpnsRestCmd = null;
        mTpnsJpushRestCmd = null;
        jpushToken = null;
        fcmToken = null;
        tokenChangeListenerList.clear();
        mNotifyRegisteredStatus = 0;
        mNotifyRegisteredStatusStr = "";
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available. Any other status, such as Play services
     * missing or needing an update, yields false.
     */
    private static boolean isGooglePlayServicesAvailable(@NonNull Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return(status == ConnectionResult.SUCCESS);
    }

    public static void addTokenChangeListener(@NonNull ITokenChangeListener tokenChangeListener) {
        tokenChangeListenerList.add(tokenChangeListener);
    }

    public static void removeTokenChangeListener(@NonNull ITokenChangeListener tokenChangeListener) {
        tokenChangeListenerList.remove(tokenChangeListener);
    }

    @Nullable
    public static String getFcmToken() {
        return fcmToken;
    }

    @Nullable
    public static String getJpushToken() {
        return jpushToken;
    }

    /**
     * Restores the cached FCM token from preferences, for example before initTpnsNotification's
     * asynchronous fetch has completed.
     */
    public static void loadLatestFcmToken(@NonNull SharedPreferencesDatabase sharedPreferencesDatabase) {
        fcmToken = sharedPreferencesDatabase.getWithLoadLatestRegisteredFcmToken();
    }

    /**
     * Returns whether setup or the PKNotificationSubscriber hand-off went ahead. A pushType of 1
     * or 2 matches the REGISTER_TOKEN_TYPE constants, and any other value returns false with only
     * the UUIDs prepared. Both UUIDs are ensured whatever the push type.
     */
    public static boolean initTpnsNotification(@NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull Context ctx, int pushType, @NonNull String fcmTpnsApiHost, @NonNull String jpushTpnsApiHost) {
        // get UUID.
        String fcmTpnsUuid = sharedPreferencesDatabase.loadUdidForTpnsFcm();
        // Migration order: use the current key, else take the value from the deprecated prefs and
        // clear it there, else generate a random UUID. In all three cases the result is saved
        // under the current key, so later calls find it directly.
        if (null == fcmTpnsUuid) {
            fcmTpnsUuid = sharedPreferencesDatabase.loadTpnsUuidFromDeprecatedPrefs();
            if (null != fcmTpnsUuid) {
                sharedPreferencesDatabase.clearTpnsUuidToDeprecatedPrefs();
            }
            else {
                fcmTpnsUuid = UUID.randomUUID().toString();
            }
            sharedPreferencesDatabase.saveUdidForTpnsFcm(fcmTpnsUuid);
        }

        // Same migration as the FCM UUID, applied to the JPush UUID.
        String jpushTpnsUuid = sharedPreferencesDatabase.loadUdidForTpnsJpush();
        if (jpushTpnsUuid == null) {
            jpushTpnsUuid = sharedPreferencesDatabase.loadTpnsJpushUuidFromDeprecatedPrefs();
            if (jpushTpnsUuid != null) {
                sharedPreferencesDatabase.clearTpnsJpushUuidToDeprecatedPrefs();
            }
            else {
                jpushTpnsUuid = UUID.randomUUID().toString();
            }

            sharedPreferencesDatabase.saveUdidForTpnsJpush(jpushTpnsUuid);
        }

        if (pushType == 1) {
            // Availability is checked and persisted on each call, so the stored flag follows the
            // device's current Play services state.
            sharedPreferencesDatabase.saveGoogleService(isGooglePlayServicesAvailable(ctx));
            if (sharedPreferencesDatabase.loadGoogleService()) {
                // Only the first call creates the client and starts the token fetch. Later calls
                // skip the fetch and reuse the cached fcmToken, which may still be null if the
                // fetch has not completed.
                if (mTpnsRestCmd == null) {
                    mTpnsRestCmd = new TpnsRestCmd(fcmTpnsApiHost, fcmTpnsUuid, true);
                    // The fetch is asynchronous, so true is returned before a token exists. The
                    // token is cached, persisted, sent to the listeners and then to
                    // PKNotificationSubscriber only when the task succeeds with a non-null result.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(task -> {
                                if (!task.isSuccessful() || task.getResult() == null) {
                                    Debug.logError("getInstanceId failed");
                                    return;
                                }
                                // Get new Instance ID token.
                                fcmToken = task.getResult().getToken();
                                sharedPreferencesDatabase.setWithSaveLatestRegisteredFcmToken(fcmToken);
                                Debug.logSimple("get FCM Token = " + fcmToken);
                                for (ITokenChangeListener tokenChangeListener : tokenChangeListenerList) {
                                    tokenChangeListener.onFcmTokenChanged(fcmToken);
                                }

                                PKNotificationSubscriber.onFCMTokenChanged(sharedPreferencesDatabase, ctx, pushType, fcmToken,null);

                            });
                    return true;
                }
                else {
                    return PKNotificationSubscriber.onFCMTokenChanged(sharedPreferencesDatabase, ctx, pushType, fcmToken,null);
                }
            }
            else {
                return false;
            }
        }
        else if (pushType == 2) {
            if (mTpnsJpushRestCmd == null) {
                // The third constructor argument is false here and true on the FCM path. The call
                // to PKNotificationSubscriber is the same whether or not the client was just
                // created.
                mTpnsJpushRestCmd = new TpnsRestCmd(jpushTpnsApiHost, jpushTpnsUuid, false);
                return PKNotificationSubscriber.onFCMTokenChanged(sharedPreferencesDatabase, ctx, pushType, fcmToken,null);
            }
            else {
                return PKNotificationSubscriber.onFCMTokenChanged(sharedPreferencesDatabase, ctx, pushType, fcmToken,null);
            }
        }
        else {
            return false;
        }
    }

    /**
     * Result of the last registration call: -1 on a transport failure, otherwise the HTTP status
     * code. Both fields are back at 0 and empty after wipeData.
     */
    public static Integer mNotifyRegisteredStatus = 0;
    public static String mNotifyRegisteredStatusStr = "";

    /**
     * Returns false without sending anything when the matching client is missing, the token is
     * empty, the push type is unknown or no Call is built. A true result only means the request
     * was enqueued.
     */
    public static boolean enqueueCmdRegistrationToken(@NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull Context ctx, int pushType, @Nullable String fcmToken, @Nullable TpnsRestCmdModel.IRegistrationTokenCallbackHandleInUIThread callbackInUIThread) {
        Call call;
        String fullApiUrl = "";
        if (pushType == REGISTER_TOKEN_TYPE_FCM) {
            if (mTpnsRestCmd == null) {
                return false;
            }
            // A null argument falls back to the stored refresh token, and a non-null one replaces
            // the stored value. A later call with null therefore re-sends the last token given.
            if (fcmToken == null) {
                fcmToken = sharedPreferencesDatabase.loadTpnsRefreshToken();
            } else {
                sharedPreferencesDatabase.saveTpnsRefreshToken(fcmToken);
            }
            if (fcmToken == null || fcmToken.isEmpty()) {
                return false;
            }
            call = mTpnsRestCmd.registrationFcmToken(fcmToken);
            fullApiUrl = call.request().url().toString();
        }
        else if (pushType == REGISTER_TOKEN_TYPE_JPUSH) {
            if (mTpnsJpushRestCmd == null) {
                return false;
            }

            // The JPush token comes from the SDK, not from the argument. Listeners hear about it
            // only when it is non-empty.
            jpushToken = JPushInterface.getRegistrationID(ctx);
            Debug.logSimple("get Jpush Token = " + jpushToken);

            if (jpushToken == null || jpushToken.isEmpty()) {
                return false;
            }

            for (ITokenChangeListener tokenChangeListener : tokenChangeListenerList) {
                tokenChangeListener.onJPushTokenChanged(jpushToken);
            }

            call = mTpnsJpushRestCmd.registrationJpushToken(jpushToken);
            fullApiUrl = call.request().url().toString();
            // From here on the local variable holds the JPush ID. The TuyaLib registration and the
            // callback event therefore carry the JPush token on this path.
            fcmToken = jpushToken;
        }
        else {
            return false;
        }

        if (call == null) {
            return false;
        }

        // The builder and the check read the same stored value. Defaults are written only when the
        // state has never been initialized, which leaves a user's earlier choice untouched.
        EnableState.Builder notificationEnableStateBuilder = new EnableState.Builder(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState());
        EnableState notificationEnableState = new EnableState(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState());
        if (!notificationEnableState.isInitialized()) {
            notificationEnableStateBuilder.setEnableStateTargetBit(true);
            notificationEnableStateBuilder.setEnableStateMeetTargetBit(false);
            notificationEnableStateBuilder.setEnableStateRunningBit(true);
            sharedPreferencesDatabase.setWithSaveAppNotificationEnableState(notificationEnableStateBuilder.build().getEnableStateValue());
        }
        Debug.logSimple(" TpnsRestCmdModel_註冊Tuya推播Token = " + fcmToken);
        // The TuyaLib registration runs alongside the enqueued call. Its outcome is only logged,
        // so it does not affect the return value or the EnableState bits.
        if (sharedPreferencesDatabase.getIsSupportTuyaDevice()) {
            TuyaLib.registerPushDevice(fcmToken, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Debug.logVerbose("TpnsRestCmdModel_註冊Tuya推播Token_失敗 = " + code + "  ____ = " + error);

                }

                @Override
                public void onSuccess() {
                    Debug.logVerbose("TpnsRestCmdModel_註冊Tuya推播Token_成功");
                }
            });
        }
        // An effectively final copy is needed because the lambda below captures the URL.
        String finalFullApiUrl = fullApiUrl;
        call.enqueue(new EventBusHttpCallback<Void>(new RegistrationTokenCallbackEvent(fcmToken), (EventBusHttpCallback.CallbackEvent event) -> {
            if (!(event instanceof RegistrationTokenCallbackEvent)) {
                Debug.invalidPrecondition();
                return;
            }

            // The running and met bits are cleared on every response first, so a failure leaves
            // met false and only a response that passes the check sets it back to true.
            EnableState.Builder notificationEnableStateBuilder2 = new EnableState.Builder(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState());
            notificationEnableStateBuilder2.setEnableStateMeetTargetBit(false);
            notificationEnableStateBuilder2.setEnableStateRunningBit(false);
            sharedPreferencesDatabase.setWithSaveAppNotificationEnableState(notificationEnableStateBuilder2.build().getEnableStateValue());

            RegistrationTokenCallbackEvent registrationTokenCallbackEvent = (RegistrationTokenCallbackEvent) event;
            // On a transport failure the status becomes -1, callbackInUIThread is invoked and the
            // method returns early.
            if (event.getThrowable() != null) {
                mNotifyRegisteredStatus = -1;
                mNotifyRegisteredStatusStr = registrationTokenCallbackEvent.getThrowable().getMessage();
                Debug.logSimple("RegistrationNotify -> fail: " + mNotifyRegisteredStatusStr);
                if (callbackInUIThread != null) {
                    callbackInUIThread.onFinished(registrationTokenCallbackEvent);
                }
                return;
            } else {
                // The URL is attached to the event before the handler runs, so handlers can read
                // it with getFullApiURL.
                if (finalFullApiUrl != null) {
                    Runnable runnable = () -> {
                        Debug.logVerbose("\u8A3B\u518ATUTK\u63A8\u64AD_URL -> " + finalFullApiUrl);
                    };
                    new Thread(runnable).start();
                    registrationTokenCallbackEvent.setApiURL(finalFullApiUrl);
                }
                // A non-null response is assumed whenever there is no throwable. An HTTP error is
                // recorded here with its code but does not set the met bit.
                mNotifyRegisteredStatus = event.getResponse().code();
                mNotifyRegisteredStatusStr = event.getResponse().message();
                Debug.logSimple("RegistrationNotify -> response code: " + mNotifyRegisteredStatus + ", message: " + mNotifyRegisteredStatusStr + ", body: " + event.getResponse().body());
                if (HttpURLConnectionModel.checkHttpCmdResponse(event)) {
                    sharedPreferencesDatabase.setWithSaveAppNotificationEnableState(EnableState.setEnableStateMeetTargetBit(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState(), true));
                }
            }

            // This handler call happens only on the non-failure path, because the failure branch
            // above has already invoked it and returned.
            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished(registrationTokenCallbackEvent);
            }
        }));

        return true;
    }

    /**
     * Devices in allDeviceList that are missing from subsDeviceList become unsubscribed. For
     * example, all = [A, B, C] and subs = [A] sends a map holding only A, with B and C marked as
     * unsubscribed. Duplicate UUIDs in subsDeviceList each add a map item, but they collapse to
     * one key in subsDeviceMap.
     */
    public static boolean enqueueCmdSetSubscribeMap(@NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull List<BasicDevice> allDeviceList, @NonNull List<BasicDevice> subsDeviceList, @Nullable ISetSubscribeMapCallbackHandleInUIThread callbackInUIThread) {
        List<TpnsRestCmd.SubscribeMapItem> setSubscribeMapItemList = new ArrayList<>();
        for (BasicDevice subsDevice : subsDeviceList) {
            // Every item gets interval 1 and the same fixed format value.
            setSubscribeMapItemList.add(new TpnsRestCmd.SubscribeMapItem.Builder(subsDevice.getUuid()).setInterval(1).setFormat("e21zZ30=").build());
        }

        Call call;
        // The FCM client wins when both clients exist. With neither, false is returned before any
        // device state changes.
        if (mTpnsRestCmd != null) {
            call = mTpnsRestCmd.setFcmSubscribeMap(setSubscribeMapItemList);
        }
        else if (mTpnsJpushRestCmd != null) {
            call = mTpnsJpushRestCmd.setJpushSubscribeMap(setSubscribeMapItemList);
        }
        else {
            return false;
        }

        Map<String, BasicDevice> subsDeviceMap = new HashMap<>();
        for (BasicDevice subsDevice : subsDeviceList) {
            subsDeviceMap.put(subsDevice.getUuid(), subsDevice);

            // Device states are marked with the running bit set before enqueueing, so the UI can
            // show a pending change until the callback clears it.
            subsDevice.setDeviceNotificationEnableState(new EnableState.Builder(subsDevice.getDeviceNotificationEnableState()).setEnableStateTargetBit(true).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(true).build().getEnableStateValue());
        }

        List<BasicDevice> unsubsDeviceList = new ArrayList<>();
        // UUID lookup, not object identity, decides membership, so a different BasicDevice
        // instance with a subscribed UUID is left alone.
        for (BasicDevice device : allDeviceList) {
            if (!subsDeviceMap.containsKey(device.getUuid())) {
                unsubsDeviceList.add(device);

                device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState()).setEnableStateTargetBit(false).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(true).build().getEnableStateValue());
            }
        }

        call.enqueue(new EventBusHttpCallback<Void>(new SetSubscribeMapCallbackEvent(subsDeviceList, unsubsDeviceList), (EventBusHttpCallback.CallbackEvent event) -> {
            if (!(event instanceof SetSubscribeMapCallbackEvent)) {
                Debug.invalidPrecondition();
                return;
            }

            // The app-level state and every touched device drop their running and met bits first.
            // Only the response check below sets met again, for all of them together.
            sharedPreferencesDatabase.setWithSaveAppNotificationEnableState(new EnableState.Builder(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState()).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(false).build().getEnableStateValue());

            SetSubscribeMapCallbackEvent setSubscribeMapCallbackEvent = (SetSubscribeMapCallbackEvent)event;
            for (BasicDevice subsDevice : setSubscribeMapCallbackEvent.getSubsDeviceList()) {
                subsDevice.setDeviceNotificationEnableState(new EnableState.Builder(subsDevice.getDeviceNotificationEnableState()).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(false).build().getEnableStateValue());
            }
            for (BasicDevice unsubsDevice : setSubscribeMapCallbackEvent.getUnsubsDeviceList()) {
                unsubsDevice.setDeviceNotificationEnableState(new EnableState.Builder(unsubsDevice.getDeviceNotificationEnableState()).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(false).build().getEnableStateValue());
            }

            if (HttpURLConnectionModel.checkHttpCmdResponse(event)) {
                sharedPreferencesDatabase.setWithSaveAppNotificationEnableState(EnableState.setEnableStateMeetTargetBit(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState(), true));
                // On success, subscribed devices record the tokens currently cached in this class
                // and unsubscribed devices have both tokens cleared.
                for (BasicDevice subsDevice : setSubscribeMapCallbackEvent.getSubsDeviceList()) {
                    subsDevice.setDeviceNotificationEnableState(EnableState.setEnableStateMeetTargetBit(subsDevice.getDeviceNotificationEnableState(), true));
                    subsDevice.setRegistrationFcmToken(getFcmToken());
                    subsDevice.setRegistrationJpushToken(getJpushToken());
                }
                for (BasicDevice unsubsDevice : setSubscribeMapCallbackEvent.getUnsubsDeviceList()) {
                    unsubsDevice.setDeviceNotificationEnableState(EnableState.setEnableStateMeetTargetBit(unsubsDevice.getDeviceNotificationEnableState(), true));
                    unsubsDevice.setRegistrationFcmToken(null);
                    unsubsDevice.setRegistrationJpushToken(null);
                }
            }

            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished(setSubscribeMapCallbackEvent);
            }
        }));

        return true;
    }

    /**
     * Sets the app target to enabled, then sends every device as subscribed, so the unsubscribe
     * list is empty.
     */
    public static boolean enqueueSubscribeAllNotify(@NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull List<BasicDevice> deviceList, @Nullable ISetSubscribeMapCallbackHandleInUIThread callbackInUIThread) {
        sharedPreferencesDatabase.setWithSaveAppNotificationEnableState(new EnableState.Builder(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState()).setEnableStateTargetBit(true).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(true).build().getEnableStateValue());
        return enqueueCmdSetSubscribeMap(sharedPreferencesDatabase, deviceList, deviceList, callbackInUIThread);
    }

    /**
     * Sets the app target to disabled, then sends an empty subscribe list, so every device in
     * allDeviceList ends up in the unsubscribe list.
     */
    public static boolean enqueueUnsubscribeAllNotify(@NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull List<BasicDevice> allDeviceList, @Nullable ISetSubscribeMapCallbackHandleInUIThread callbackInUIThread) {
        sharedPreferencesDatabase.setWithSaveAppNotificationEnableState(new EnableState.Builder(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState()).setEnableStateTargetBit(false).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(true).build().getEnableStateValue());
        return enqueueCmdSetSubscribeMap(sharedPreferencesDatabase, allDeviceList, new ArrayList<>(), callbackInUIThread);
    }

    /**
     * Skips the request in two cases: the app state is initialized with notifications disabled, or
     * the device is already initialized, targeted as enabled and met. An uninitialized state never
     * blocks the request.
     */
    public static boolean enqueueCmdSubscribeNotify(@NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull BasicDevice device, @Nullable ISubscribeNotifyCallbackHandleInUIThread callbackInUIThread) {
        EnableState notificationEnableState = new EnableState(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState());
        if (notificationEnableState.isInitialized() && !notificationEnableState.isTargetIsEnable()) {
            return false;
        }
        notificationEnableState = new EnableState(device.getDeviceNotificationEnableState());
        if (notificationEnableState.isInitialized() && notificationEnableState.isTargetIsEnable() && notificationEnableState.isMeetTarget()) {
            return false;
        }

        String deviceUuid = device.getUuid();

        Call call;
        // Same client preference as enqueueCmdSetSubscribeMap. Having neither client counts as a
        // broken precondition.
        if (mTpnsRestCmd != null) {
            call = mTpnsRestCmd.subscribeFcmNotify(deviceUuid);
        }
        else if (mTpnsJpushRestCmd != null) {
            call = mTpnsJpushRestCmd.subscribeJpushNotify(deviceUuid);
        }
        else {
            Debug.invalidPrecondition();
            return false;
        }

        device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState()).setEnableStateTargetBit(true).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(true).build().getEnableStateValue());

        call.enqueue(new EventBusHttpCallback<Void>(new SubscribeNotifyCallbackEvent(deviceUuid), (EventBusHttpCallback.CallbackEvent event) -> {
            if (!(event instanceof SubscribeNotifyCallbackEvent)) {
                Debug.invalidPrecondition();
                return;
            }

            // Clears the pending bits whatever the outcome. A failed or rejected call leaves the
            // target as enabled with met false, so a later call is not skipped by the already-met
            // check above.
            device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState()).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(false).build().getEnableStateValue());

            if (HttpURLConnectionModel.checkHttpCmdResponse(event)) {
                device.setDeviceNotificationEnableState(EnableState.setEnableStateMeetTargetBit(device.getDeviceNotificationEnableState(), true));

                device.setRegistrationFcmToken(getFcmToken());
                device.setRegistrationJpushToken(getJpushToken());
            }

            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished((SubscribeNotifyCallbackEvent)event);
            }
        }));

        return true;
    }

    /**
     * Mirror of enqueueCmdSubscribeNotify for a single device. It does not look at the app-level
     * state, and it skips only when the device is already initialized, targeted as disabled and
     * met.
     */
    public static boolean enqueueCmdUnsubscribeNotify(@NonNull BasicDevice device, @Nullable TpnsRestCmdModel.IUnsubscribeNotifyCallbackHandleInUIThread callbackInUIThread) {
        EnableState notificationEnableState = new EnableState(device.getDeviceNotificationEnableState());
        if (notificationEnableState.isInitialized() && !notificationEnableState.isTargetIsEnable() && notificationEnableState.isMeetTarget()) {
            return false;
        }

        String deviceUuid = device.getUuid();

        Call call;
        if (mTpnsRestCmd != null) {
            call = mTpnsRestCmd.unsubscribeFcmNotify(deviceUuid);
        }
        else if (mTpnsJpushRestCmd != null) {
            call = mTpnsJpushRestCmd.unsubscribeJpushNotify(deviceUuid);
        }
        else {
            Debug.invalidPrecondition();
            return false;
        }

        device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState()).setEnableStateTargetBit(false).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(true).build().getEnableStateValue());

        call.enqueue(new EventBusHttpCallback<Void>(new TpnsRestCmdModel.UnsubscribeNotifyCallbackEvent(deviceUuid), (EventBusHttpCallback.CallbackEvent event) -> {
            if (!(event instanceof TpnsRestCmdModel.UnsubscribeNotifyCallbackEvent)) {
                Debug.invalidPrecondition();
                return;
            }

            device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState()).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(false).build().getEnableStateValue());

            // On success both stored tokens are cleared, since the device no longer receives
            // pushes for this registration.
            if (HttpURLConnectionModel.checkHttpCmdResponse(event)) {
                device.setDeviceNotificationEnableState(EnableState.setEnableStateMeetTargetBit(device.getDeviceNotificationEnableState(), true));

                device.setRegistrationFcmToken(null);
                device.setRegistrationJpushToken(null);
            }

            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished((UnsubscribeNotifyCallbackEvent)event);
            }
        }));

        return true;
    }
}
