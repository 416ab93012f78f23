/*
 * Connects the app's runtime data and the SharedPreferencesDatabase singleton to the inherited AWS
 * SNS notify queue and handles its results. The helpers enqueue subscribe or unsubscribe requests
 * for a device list or one device, with onSubscribeDone or onUnsubscribeDone as the callback. Each
 * callback first clears the target-met and running bits of the app-level notification state. When
 * the HTTP response checks out it sets target-met again. It then updates each known device in the
 * request's uid list and saves it through PKApplication.updateDevice.
 */
package tw.evvedor.model.wrapper;

import java.util.List;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.backend.RequestAwsNotify;
import tw.selvitro.model.backend.ResponseAwsNotify;
import tw.selvitro.model.http.BackendRestCmdModel.AwsNotifySubscribeCallbackEvent;
import tw.selvitro.model.http.BackendRestCmdModel.AwsNotifyUnsubscribeCallbackEvent;
import tw.selvitro.model.http.HttpURLConnectionModel;
import tw.selvitro.model.http.TpnsRestCmdModel;
import tw.selvitro.model.utils.EnableState;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.lanmeto.log.Debug;

public class AwsSnsCmdModel extends tw.selvitro.model.notify.AwsSnsCmdModel {
    public static void subscribeUids(List<BasicDevice> uids) {
        enqueueSubscribeNotify(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), uids, AwsSnsCmdModel::onSubscribeDone);
    }
    public static void unsubscribeUids(List<BasicDevice> uids) {
        enqueueUnsubscribeNotify(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), uids, AwsSnsCmdModel::onUnsubscribeDone);
    }
    public static void unsubscribeDevice(BasicDevice device) {
        enqueueUnsubscribeNotify(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), device, AwsSnsCmdModel::onUnsubscribeDone);
    }

    /**
     * Both bits are cleared first so the app-level state ends up not running even when the request
     * failed. Only the success branch sets target-met back.
     */
    public static void onSubscribeDone(AwsNotifySubscribeCallbackEvent event) {
        SharedPreferencesDatabase.getInstance().setWithSaveAppNotificationEnableState(new EnableState.Builder(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState())
                .setEnableStateMeetTargetBit(false)
                .setEnableStateRunningBit(false)
                .build().getEnableStateValue());

        RequestAwsNotify request = event.getRequestAwsNotify();
        // The body is null when the event carries no response. The success branch also requires a
        // body, so a missing body takes the failure path.
        ResponseAwsNotify response = event.getResponse() != null ? (ResponseAwsNotify) event.getResponse().body() : null;
        if(HttpURLConnectionModel.checkHttpCmdResponse(event, 0, true, null, null) && response != null) {
            SharedPreferencesDatabase.getInstance().setWithSaveAppNotificationEnableState(EnableState.setEnableStateMeetTargetBit(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState(), true));
            for(String uid: request.getUuidList()) {
                PKDevice device = PKApplication.getDevice(uid);
                if(device == null) {
                    // A uid with no local device is logged and skipped; the rest of the list is
                    // still processed.
                    Debug.logMessage("Invalid device, uid = " + uid);
                    continue;
                }
                // A device counts as subscribed only when the response has an error dictionary
                // that lacks its uid. With no error dictionary every device is marked not met.
                // E.g. errorDict {A} with uids [A, B] gives A false and B true.
                boolean enable = response.getErrorDict() != null ? !response.getErrorDict().containsKey(uid) : false;
                device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState())
                        .setEnableStateMeetTargetBit(enable)
                        .setEnableStateRunningBit(false)
                        .build().getEnableStateValue());
                // The current FCM and JPush tokens are copied onto the device only when its
                // subscription succeeded.
                if(enable) {
                    device.setRegistrationFcmToken(TpnsRestCmdModel.getFcmToken());
                    device.setRegistrationJpushToken(TpnsRestCmdModel.getJpushToken());
                }
                PKApplication.getInstance().updateDevice(device);
            }
        } else {
            // On failure each known device in the request is marked not met and not running, and
            // its tokens are left unchanged.
            for(String uid: request.getUuidList()) {
                PKDevice device = PKApplication.getDevice(uid);
                if(device == null) {
                    Debug.logMessage("Invalid device, uid = " + uid);
                    continue;
                }

                device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState())
                        .setEnableStateMeetTargetBit(false)
                        .setEnableStateRunningBit(false)
                        .build().getEnableStateValue());
                PKApplication.getInstance().updateDevice(device);
            }
        }
    }
    /**
     * Same flow as onSubscribeDone, except success does not require a response body.
     */
    public static void onUnsubscribeDone(AwsNotifyUnsubscribeCallbackEvent event) {
        SharedPreferencesDatabase.getInstance().setWithSaveAppNotificationEnableState(new EnableState.Builder(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState())
                .setEnableStateMeetTargetBit(false)
                .setEnableStateRunningBit(false)
                .build().getEnableStateValue());

        RequestAwsNotify request = event.getRequestAwsNotify();
        ResponseAwsNotify response = event.getResponse() != null ? (ResponseAwsNotify) event.getResponse().body() : null;
        if(HttpURLConnectionModel.checkHttpCmdResponse(event, 0, true, null, null)) {
            SharedPreferencesDatabase.getInstance().setWithSaveAppNotificationEnableState(EnableState.setEnableStateMeetTargetBit(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState(), true));
            for(String uid: request.getUuidList()) {
                PKDevice device = PKApplication.getDevice(uid);
                if(device == null) {
                    Debug.logMessage("Invalid device, uid = " + uid);
                    continue;
                }
                // Unlike subscribe, a missing body or missing error dictionary counts as success
                // for every uid. Only a uid listed in the error dictionary is marked not met.
                boolean allEnabled = response == null || response.getErrorDict() == null || !response.getErrorDict().containsKey(uid);
                device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState())
                        .setEnableStateMeetTargetBit(allEnabled)
                        .setEnableStateRunningBit(false)
                        .build().getEnableStateValue());
                PKApplication.getInstance().updateDevice(device);
            }
        } else {
            for(String uid: request.getUuidList()) {
                PKDevice device = PKApplication.getDevice(uid);
                if(device == null) {
                    Debug.logMessage("Invalid device, uid = " + uid);
                    continue;
                }
                device.setDeviceNotificationEnableState(new EnableState.Builder(device.getDeviceNotificationEnableState())
                        .setEnableStateMeetTargetBit(false)
                        .setEnableStateRunningBit(false)
                        .build().getEnableStateValue());
                PKApplication.getInstance().updateDevice(device);
            }
        }
    }
}
