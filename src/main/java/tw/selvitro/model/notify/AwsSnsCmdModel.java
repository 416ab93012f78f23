/*
 * Subscribes or unsubscribes the current Firebase messaging token for per-device push notices, and
 * parses incoming notice payloads. The list methods read the token from TpnsRestCmdModel, mark
 * each device's notification enable state as running toward its new target, and enqueue one
 * batched request through BackendRestCmdModel. The single-device overloads wrap their device in a
 * one-element list and delegate. AwsSNSNotifyResponse pulls uid, src and alert out of a message's
 * data map.
 */
package tw.selvitro.model.notify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.backend.RequestAwsNotify;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.TpnsRestCmdModel;
import tw.selvitro.model.utils.EnableState;
import tw.lanmeto.log.Debug;

public class AwsSnsCmdModel {

    /**
     * Returns early when the account-level state is initialized with its target off; an
     * uninitialized state still lets the subscribe go through. Example: three devices, one
     * registered under an older token, give one unsubscribe request for that device with its old
     * token, then one subscribe request carrying all three UUIDs with the current token.
     */
    public static void enqueueSubscribeNotify(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase,
                                              @NonNull List<BasicDevice> basicDeviceList, @Nullable BackendRestCmdModel.IAwsNotifySubscribeCallbackHandleInUIThread iAwsNotifySubscribeCallbackHandleInUIThread) {
        // 檢查帳號訂閱狀態 是否開啟
        EnableState accountEnableState = new EnableState(sharedPreferencesDatabase.getWithLoadAppNotificationEnableState());
        if (accountEnableState.isInitialized() && !accountEnableState.isTargetIsEnable()) {
            return;
        }

        // Without a token no request can name a recipient, so the method stops before any device
        // state is changed.
        String token = TpnsRestCmdModel.getFcmToken(); // 取得Firebase Token
        if (token == null) {
            Debug.n("fcmToken null");
            return;
        }

        List<String> devicesUUIDList = new ArrayList<>();
        for (BasicDevice device : basicDeviceList) {
            EnableState deviceEnableState = new EnableState(device.getDeviceNotificationEnableState());

            // WBT connections are only logged; they are still added to the subscribe batch below.
            if (device.getConnection() instanceof Wbt01Connection || device.getConnection() instanceof BtWbt01Connection) {
                Debug.w("AWS_SubscribeNotify 是WBT設備");
            }
            devicesUUIDList.add(device.getUuid());
            // Target on, meet-target off and running on mark a subscribe that has not been
            // confirmed yet; this is set before the request is even enqueued.
            device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState())
                    .setEnableStateTargetBit(true)
                    .setEnableStateMeetTargetBit(false)
                    .setEnableStateRunningBit(true).build().getEnableStateValue());
            String registrationFcmToken = device.getRegistrationFcmToken();
            // A device remembered under a different token has its old subscription removed first,
            // one device per request and with no callback; a null or matching token needs no
            // cleanup.
            if (registrationFcmToken != null) {
                if (!registrationFcmToken.equals(token)) {
                    BackendRestCmdModel.enqueueCmdAwsNotifyUnsubscribe(backendDatabase, sharedPreferencesDatabase, new RequestAwsNotify(new ArrayList<>(Collections.singletonList(device.getUuid())), registrationFcmToken), null);
                }
            }
        }
        // An empty input list sends no request and never invokes the callback.
        if (devicesUUIDList.size() > 0) {
            BackendRestCmdModel.enqueueCmdAwsNotifySubscribe(backendDatabase, sharedPreferencesDatabase, new RequestAwsNotify(devicesUUIDList, token), iAwsNotifySubscribeCallbackHandleInUIThread);
        }
    }

    /**
     * Unlike subscribing, this ignores the account-level setting, and no size check guards the
     * request, so an empty list still sends one.
     */
    public static void enqueueUnsubscribeNotify(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase,
                                                @NonNull List<BasicDevice> basicDeviceList, @Nullable BackendRestCmdModel.IAwsNotifyUnsubscribeCallbackHandleInUIThread iAwsNotifyUnsubscribeCallbackHandleInUIThread) {
        String token = TpnsRestCmdModel.getFcmToken(); // 取得Firebase Token
        if (token == null) {
            Debug.n("fcmToken null");
            return;
        }

        List<String> devicesUUIDList = new ArrayList<>();
        for (BasicDevice device : basicDeviceList) {
            devicesUUIDList.add(device.getUuid());
            // Same bits as subscribing but with the target off, recording a pending unsubscribe.
            device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState())
                    .setEnableStateTargetBit(false)
                    .setEnableStateMeetTargetBit(false)
                    .setEnableStateRunningBit(true).build().getEnableStateValue());
        }
        BackendRestCmdModel.enqueueCmdAwsNotifyUnsubscribe(backendDatabase, sharedPreferencesDatabase, new RequestAwsNotify(devicesUUIDList, token), iAwsNotifyUnsubscribeCallbackHandleInUIThread);
    }

    public static void enqueueUnsubscribeNotify(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase,
                                                @NonNull BasicDevice basicDevice, @Nullable BackendRestCmdModel.IAwsNotifyUnsubscribeCallbackHandleInUIThread iAwsNotifyUnsubscribeCallbackHandleInUIThread) {
        List<BasicDevice> basicDeviceList = new ArrayList<>();
        basicDeviceList.add(basicDevice);
        enqueueUnsubscribeNotify(backendDatabase, sharedPreferencesDatabase, basicDeviceList, iAwsNotifyUnsubscribeCallbackHandleInUIThread);
    }

    public static void enqueueSubscribeNotify(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase,
                                              @NonNull BasicDevice basicDevice, @Nullable BackendRestCmdModel.IAwsNotifySubscribeCallbackHandleInUIThread iAwsNotifySubscribeCallbackHandleInUIThread) {
        List<BasicDevice> basicDeviceList = new ArrayList<>();
        basicDeviceList.add(basicDevice);
        enqueueSubscribeNotify(backendDatabase, sharedPreferencesDatabase, basicDeviceList, iAwsNotifySubscribeCallbackHandleInUIThread);
    }


    public static class AwsSNSNotifyResponse {
        private String uid;
        private String src;
        private String alert;

        /**
         * Returns null when the map has no "default" entry, or that entry lacks uid, src or
         * message, or message lacks alert, because get throws JSONException on a missing key.
         * Message carries its own JSON and is parsed again; for example
         * {"uid":"U1","src":"S","message":"{\"alert\":\"Door open\"}"} gives alert Door open.
         */
        @Nullable
        public static AwsSNSNotifyResponse newInstance(Map<String, String> stringStringMap) {
            try {
                AwsSNSNotifyResponse response = new AwsSNSNotifyResponse();
                String defaultJson = stringStringMap.get("default");
                if (defaultJson == null) {
                    return null;
                }
                // toString() turns non-string values such as numbers into their text form.
                response.uid = new JSONObject(defaultJson).get("uid").toString();
                response.src = new JSONObject(defaultJson).get("src").toString();
                response.alert = new JSONObject(new JSONObject(defaultJson).get("message").toString()).get("alert").toString();
                return response;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getUid() {
            return uid;
        }

        public String getSrc() {
            return src;
        }

        public String getAlert() {
            return alert;
        }
    }
}
